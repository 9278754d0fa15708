/*
 * Holds three public static tables of integer attribute identifiers; the class is abstract and
 * declares nothing beyond them.
 */
package app.attrs;

public abstract class StyleAttrs {

    public static final int[] spacingAttrs = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842905,
            16842906,
            16842907,
    };

    public static final int[] buttonAttrs = {
            2130968717,
            2130968718,
            2130968719,
            2130968720,
            2130968721,
            2130968722,
            2130968723,
            2130968724,
            2130968725,
            2130968726,
    };

    /**
     * Entries ascend but are not consecutive, since two values are absent after the second entry.
     */
    public static final int[] toggleAttrs = {
            2130968950,
            2130968951,
            2130968954,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
    };
}
