/*
 * Three untyped slots; callers must cast each value back to its real type.
 */
package app.backup2;

public final class ObjectTriple {
	public Object first, second, third;
}
