/*
 * Static helper that passes a convex path straight to Outline.setConvexPath.
 */
package app.compat2;

import android.graphics.Outline;
import android.graphics.Path;

public abstract class OutlineConvexPathCompat {

  public static void setConvexPath(Outline outline, Path convexPath) {
    outline.setConvexPath(convexPath);
  }
}
