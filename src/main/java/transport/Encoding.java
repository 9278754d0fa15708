/*
 * Value type for an encoding name: a null name is rejected at construction, and equals, hashCode
 * and toString use only the name.
 */
package transport;

public final class Encoding  {

    public Encoding(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    public final String name;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Encoding)) {
            return false;
        }
        Encoding that = (Encoding) obj;
        return (this.name.equals(that.name));
    }

    @Override
    public int hashCode() {
        int h = 1;
        // The hash is 1000003 XOR the name's hash; a name hashing to 97 gives 999970.
        h *= 1000003;
        h ^= this.name.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Encoding{"
                + "name=\"" + name + "\""
                + "}";
    }

}
