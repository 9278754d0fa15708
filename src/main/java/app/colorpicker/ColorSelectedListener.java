/*
 * Receives a confirmed pick: the new color, the starting color, and a tag lookup result or 0.
 */
package app.colorpicker;

public interface ColorSelectedListener {

    void onColorSelected( int selectedColor, int preiousColor, int existingTagId );
}
