/*
 * Static helper that passes a path straight to Outline.setPath.
 */
package app.compat2;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class OutlinePathCompat {

  public static void setPath(Outline outline, Path path) {
    outline.setPath(path);
  }
}
