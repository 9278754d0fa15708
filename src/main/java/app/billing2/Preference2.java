/*
 * Immutable key and Long value pair that equals another only when both key and value match through
 * Ensure.equal. The hash is the key's hash times 31 plus the value's hash, with a null value
 * counting as 0, so a null key makes hashCode throw.
 */
package app.billing2;

import lang.Ensure;

public final class Preference2 {
    public final String key;
    public final Long value;

    public Preference2(String key, Long value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Preference2)) {
            return false;
        }
        Preference2 other = (Preference2) o;
        String key = other.key;
        if (!Ensure.equal(this.key, key)) {
            return false;
        }
        if (!Ensure.equal(value, other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = key.hashCode() * 31;
        Long value = this.value;
        return hash + (value == null ? 0 : value.hashCode());
    }

    @Override
    public final String toString() {
        return "Preference(key=" + key + ", value=" + value + ")";
    }
}
