/*
 * Holds two values of independent types in final fields set at construction.
 */
package app.backup2;

public final class Pair<F, S> {

	public final F first;
	public final S second;

	public Pair(final F first, final S second) {
		super();
		this.first = first;
		this.second = second;
	}
}
