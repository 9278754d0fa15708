/*
 * Holds an immutable pairing of a name and a boolean; the two constructors differ only in argument
 * order.
 */
package app.billing;

public final class NamedFlag {
    public final String name;
    public final boolean value;

    public NamedFlag(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    public NamedFlag(boolean value, String name) {
        this.value = value;
        this.name = name;
    }
}
