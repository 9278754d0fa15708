/*
 * Text paired with a selected index, which is -1 until one is set.
 */
package app.backup2;

public final class SelectableText {
	public CharSequence text;
    public int selectedIndex = -1;
}
