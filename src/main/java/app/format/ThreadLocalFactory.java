/*
 * Supplies one lazily created object per thread, chosen by kind: a date formatter with a fixed
 * pattern, a SpannableStringBuilder, a Random, an empty ArrayList, or a 16-byte ByteBuffer. A
 * thread's first get receives the instance built by initialValue, and its later calls return that
 * same instance, so the mutable formatters and lists are never shared across threads. Only kind 9
 * changes get, clearing its buffer on each call.
 */
package app.format;

import android.text.SpannableStringBuilder;

import java.nio.ByteBuffer;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public final class ThreadLocalFactory extends ThreadLocal<Object> {
    /**
     * Fixed per instance; two instances with the same kind still keep separate per-thread values.
     */
    public final int kind;

    public ThreadLocalFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object initialValue() {
        // Kinds without their own case, 2 among them, fall through to the default yyyyMMdd_HHmmss
        // pattern.
        switch (kind) {
            case 0:
                // No locale or zone is passed, so each thread's first call captures the default
                // locale and time zone at that moment.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
            case 1:
                return new SpannableStringBuilder();
            case 3:
                return new Random();
            case 4:
                // Kinds 4 to 8 each give a separate empty list, and get does not clear them, so
                // callers see whatever earlier use on the same thread left behind.
                return new ArrayList();
            case 5:
                return new ArrayList();
            case 6:
                return new ArrayList();
            case 7:
                return new ArrayList();
            case 8:
                return new ArrayList();
            case 9:
                return ByteBuffer.allocate(16);
            case 10:
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // Pinned to US symbols and UTC so the output does not shift with device settings.
                format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                return format;
            case 11:
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            case 12:
                SimpleDateFormat fullFormat = new SimpleDateFormat("h:mma, EEE, MMM d");
                DateFormatSymbols symbols = fullFormat.getDateFormatSymbols();
                if (symbols == null) {
                    symbols = new DateFormatSymbols();
                    fullFormat.setDateFormatSymbols(symbols);
                }
                // getDateFormatSymbols returns a copy, so the lowercase am/pm strings take effect
                // only through the set call that follows; 14:05 then prints as 2:05pm.
                symbols.setAmPmStrings(new String[] { "am", "pm" });
                fullFormat.setDateFormatSymbols(symbols);
                return fullFormat;
            case 13:
                SimpleDateFormat shortFormat = new SimpleDateFormat("H:mm, EEE, MMM d");
                DateFormatSymbols shortSymbols = shortFormat.getDateFormatSymbols();
                if (shortSymbols == null) {
                    shortSymbols = new DateFormatSymbols();
                    shortFormat.setDateFormatSymbols(shortSymbols);
                }
                shortSymbols.setAmPmStrings(new String[] { "am", "pm" });
                shortFormat.setDateFormatSymbols(shortSymbols);
                return shortFormat;
            case 14:
                SimpleDateFormat narrowFormat = new SimpleDateFormat("h:mm:sa, EEE, MMM d");
                DateFormatSymbols narrowSymbols = narrowFormat.getDateFormatSymbols();
                if (narrowSymbols == null) {
                    narrowSymbols = new DateFormatSymbols();
                    narrowFormat.setDateFormatSymbols(narrowSymbols);
                }
                narrowSymbols.setAmPmStrings(new String[] { "am", "pm" });
                narrowFormat.setDateFormatSymbols(narrowSymbols);
                return narrowFormat;
            case 15:
                // The single s pattern letter leaves seconds unpadded, so 9:05:07 prints as
                // 9:05:7.
                SimpleDateFormat narrowFormat24 = new SimpleDateFormat("H:mm:s, EEE, MMM d");
                DateFormatSymbols narrowSymbols24 = narrowFormat24.getDateFormatSymbols();
                if (narrowSymbols24 == null) {
                    narrowSymbols24 = new DateFormatSymbols();
                    narrowFormat24.setDateFormatSymbols(narrowSymbols24);
                }
                narrowSymbols24.setAmPmStrings(new String[] { "am", "pm" });
                narrowFormat24.setDateFormatSymbols(narrowSymbols24);
                return narrowFormat24;
            case 16:
                return new SimpleDateFormat("M/d/yyyy H:mm:ss");
            default:
                return new SimpleDateFormat("yyyyMMdd_HHmmss");
        }
    }

    @Override
    public Object get() {
        switch (kind) {
            case 9:
                // The shared buffer is handed out cleared on every access.
                Object buffer = super.get();
                ((ByteBuffer) buffer).clear();
                // clear resets position to 0 and limit to 16 without zeroing the bytes, so old
                // contents remain until overwritten.
                return buffer;
            default:
                return super.get();
        }
    }
}
