/*
 * Thin static bridges to java.util.stream collectors and spliterators and to LocaleList equality.
 */
package app.locale;

import android.os.LocaleList;

import com.google.android.gms.internal.play_billing.n_2;
import com.google.android.gms.internal.play_billing.o_2;
import com.google.android.gms.internal.play_billing.p_2;
import com.google.android.gms.internal.play_billing.q_2;
import com.google.android.gms.internal.play_billing.r_2;

import java.util.Collection;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collector;
import java.util.stream.Stream;

public abstract class CollectorCompat {
    /**
     * Builds a Collector from the four functions and the characteristics but does not return it,
     * so the call has no effect beyond Collector.of's own argument checks; the next method behaves
     * the same way.
     */
    public static void createCollector(n_2 supplier, q_2 accumulator, o_2 combiner, p_2 finisher, Collector.Characteristics[] characteristics) {
        Collector.of(supplier, accumulator, combiner, finisher, characteristics);
    }

    public static void createCollectorWithCharacteristics(n_2 supplier, q_2 accumulator, o_2 combiner, p_2 finisher, Collector.Characteristics[] characteristics) {
        Collector.of(supplier, accumulator, combiner, finisher, characteristics);
    }

    public static Object collect(Stream stream) {
        return stream.collect(r_2.a);
    }

    public static Spliterator toSpliterator(Collection collection) {
        // Spliterator over the collection's iterator with the fixed characteristic flags 1296; it
        // reports the collection's size.
        return Spliterators.spliterator(collection, 1296);
    }

    public static boolean localeListEquals(Object first, LocaleList second) {
        // The argument order is reversed, so the LocaleList decides equality, first may be any
        // object, and a null first yields false.
        return second.equals(first);
    }
}
