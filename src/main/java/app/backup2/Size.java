/*
 * Width and height pair; the constructor takes x as the width and y as the height.
 */
package app.backup2;

/**
 * Immutable size holder.
 */
public final class Size {
	public final int width;
    public final int height;

    public Size(final int x, final int y) {
        this.width = x;
        this.height = y;
    }
}
