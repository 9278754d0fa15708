/*
 * Value holder for one payload, compared and hashed by that payload together with the constant
 * Priority.DEFAULT, so events with equal payloads hash alike.
 */
package transport;

public final class Event {
    public Event(Object payload) {
        this.payload = payload;
    }

    public final Object payload;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Event) {
            Event that = (Event) o;
            return this.payload.equals(that.payload) && Priority.DEFAULT.equals(Priority.DEFAULT);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // the event code is always null and contributes no bits
        h *= 1000003;
        h ^= payload.hashCode();
        h *= 1000003;
        h ^= Priority.DEFAULT.hashCode();
        return h;
    }

    @Override
    public String toString() {
        // The printed code is always null and the priority always Priority.DEFAULT, whatever the
        // payload.
        return "Event{"
                + "code=" + null
                + ", payload=" + payload
                + ", priority=" + Priority.DEFAULT
                + "}";
    }
}
