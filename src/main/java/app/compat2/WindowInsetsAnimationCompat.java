/*
 * Static wrappers that create WindowInsetsAnimation objects and their bounds, set insets on a
 * builder, and set or clear system bar appearance bits.
 */
package app.compat2;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class WindowInsetsAnimationCompat {

  public static WindowInsetsAnimation.Bounds newBounds(Insets first, Insets second) {
    // The first Insets become the lower bound and the second the upper bound.
    return new WindowInsetsAnimation.Bounds(first, second);
  }

  public static WindowInsetsAnimation newAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
    return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
  }

  public static void noOp() {
  }

  public static void setInsets(WindowInsets.Builder builder, int types, Insets insets) {
    builder.setInsets(types, insets);
  }

  public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
    // setSystemBarsAppearance changes only the bits named in the mask, so (8, 8) sets bit 8 and
    // leaves other appearance bits as they are.
    windowInsetsController.setSystemBarsAppearance(8, 8);
  }

  public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
    // (0, 8) clears the same bit 8 that setLightStatusBars sets.
    windowInsetsController.setSystemBarsAppearance(0, 8);
  }

  public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
    // Sets bit 16 the same way; this class has no method that clears it.
    windowInsetsController.setSystemBarsAppearance(16, 16);
  }
}
