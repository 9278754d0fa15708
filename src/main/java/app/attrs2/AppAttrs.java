/*
 * Holds two fixed arrays of integer resource ids; styleAttrs is assigned once, in the static
 * initializer, when the class loads.
 */
package app.attrs2;

public abstract class AppAttrs {

    public static final int[] colorAttrs
            = { 2130969224, 2130969611 };

    public static final int[] styleAttrs;

    static {

        styleAttrs = new int[] { 16842931,
            2130969236, 2130969237, 2130969238,
            2130969283, 2130969292,
            2130969293 };
    }
}
