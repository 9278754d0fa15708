package app.backup2;

/**
 * Holds two untyped values. Both fields are final and set only in the constructor.
 */
public final class Pair {

	public final Object first;
	public final Object second;

	public Pair(final Object first, final Object second) {
		super();
		this.first = first;
		this.second = second;
	}
}
