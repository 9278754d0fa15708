/*
 * Static wrappers that create WindowInsets.Builder instances, either empty or seeded from existing
 * insets, and set one inset type on them per call. One extra helper binds a service through an
 * Executor.
 */
package app.compat2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Insets;
import android.view.WindowInsets;

import java.util.concurrent.Executor;

public abstract class WindowInsetsBuilderCompat {

  public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setSystemGestureInsets(insets);
  }

  public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setMandatorySystemGestureInsets(insets);
  }

  public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setTappableElementInsets(insets);
  }

  public static WindowInsets.Builder newBuilder() {
    return new WindowInsets.Builder();
  }

  public static WindowInsets.Builder newBuilderFrom(WindowInsets windowInsets) {
    // The builder starts with the values of the given insets, so only the types set afterwards
    // differ.
    return new WindowInsets.Builder(windowInsets);
  }

  public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets systemWindowInsets) {
    builder.setSystemWindowInsets(systemWindowInsets);
  }

  public static boolean bindServiceWithFlags(
      Context context, Intent intent, Executor executor, ServiceConnection serviceConnection) {
    // Binds with a fixed flag value, and connection callbacks run on the given Executor. The
    // platform result is returned, which is false when the binding could not be started.
    return context.bindService(intent, 4225, executor, serviceConnection);
  }

  public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setStableInsets(insets);
  }
}
