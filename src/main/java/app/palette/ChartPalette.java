package app.palette;

/**
 * Hands out chart colors one after another from a fixed palette, starting over after the last.
 */
public class ChartPalette {
	public static final int[] PALETTE = {
			0xffff721a, 0xffaeeb46, 0xff3cb3ff, 0xffff8383,
			0xffffa413, 0xff46eb83, 0xff8790ff, 0xffffa083,
			0xffffda61, 0xff25ffbc, 0xffcd8bff, 0xffffc383,
			0xffd5be73, 0xff25f9ff, 0xffffa8e4, 0xfff3ff6b,
	};

	public int index;

	public int nextColor() {
		final int color = PALETTE[index % PALETTE.length];
		index++;
		return color;
	}

	/**
	 * The next color too; pie chart segments store their color in their index field.
	 */
	public int nextIndex() {
		return nextColor();
	}
}
