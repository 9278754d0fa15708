/*
 * Static one-line wrappers around calls on StaticLayout.Builder, LayerDrawable and
 * MediaDescription.Builder, so callers reach these platform methods through one class. Each setter
 * changes the object passed in and returns nothing, so callers keep using their own builder
 * reference.
 */
package app.compat2;

import android.graphics.drawable.LayerDrawable;
import android.media.MediaDescription;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

public abstract class TextLayoutCompat {

  public static StaticLayout.Builder obtainLayoutBuilder(
      CharSequence charSequence, int length, TextPaint textPaint, int outerWidth) {
    // Start is fixed at 0, so length is the exclusive end. For example, length 5 lays out
    // characters 0 to 4, wrapped to outerWidth pixels.
    return StaticLayout.Builder.obtain(charSequence, 0, length, textPaint, outerWidth);
  }

  public static void centerLayerGravity(LayerDrawable layerDrawable) {
    // Index 1 addresses the second layer, so the drawable must have at least two layers.
    layerDrawable.setLayerGravity(1, Gravity.CENTER);
  }

  public static void sizeLayer(LayerDrawable layerDrawable, int width, int height) {
    // Resizes the same second layer as centerLayerGravity, so the same two-layer requirement
    // applies.
    layerDrawable.setLayerSize(1, width, height);
  }

  public static void setMediaDescriptionUri(MediaDescription.Builder builder, Uri uri) {
    builder.setMediaUri(uri);
  }

  public static void setLineSpacing(StaticLayout.Builder builder, float spacingAdd, float spacingMult) {
    // Arguments keep the platform order: pixels added to each line first, then the height
    // multiplier.
    builder.setLineSpacing(spacingAdd, spacingMult);
  }

  public static void setMaxLines(StaticLayout.Builder builder, int maxLines) {
    builder.setMaxLines(maxLines);
  }

  public static void setAlignment(StaticLayout.Builder builder, Layout.Alignment alignment) {
    builder.setAlignment(alignment);
  }

  public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirection) {
    builder.setTextDirection(textDirection);
  }

  public static void setEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt truncateAt) {
    builder.setEllipsize(truncateAt);
  }

  public static void setIncludePad(StaticLayout.Builder builder, boolean includePad) {
    builder.setIncludePad(includePad);
  }

  public static void setHyphenationFrequency(StaticLayout.Builder builder, int frequency) {
    // The frequency is an int, passed on unchanged to the builder.
    builder.setHyphenationFrequency(frequency);
  }
}
