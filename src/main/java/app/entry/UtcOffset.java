/*
 * Holds an offset in milliseconds together with its signed minute text.
 */
package app.entry;

public final class UtcOffset {
    public long millis;
    public String text;

    public static UtcOffset ofMinutes(long minutes) {
        long utcMillis = minutes * 60000L;
        UtcOffset offsetBean = new UtcOffset();
        offsetBean.millis = utcMillis;
        // Negative values already carry their own sign.
        offsetBean.text = utcMillis < 0L ? "" : "+";
        // Example: 90 minutes gives millis 5400000 and text "+90"; -30 gives "-30".
        offsetBean.text = offsetBean.text + utcMillis / 60L / 1000L;
        return offsetBean;
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
