/*
 * Holds styleable attribute id arrays; ColorBarView reads barAttrs at indexes 0 to 3.
 */
package app.colorpicker2;

public abstract class ColorPickerAttrs {
    public static final int[] barAttrs = {2130968677, 2130968678, 2130968679, 2130968680};
    public static final int[] pickerAttrs = {2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887};
}
