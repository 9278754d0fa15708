/*
 * Decides whether two locales count as the same, treating the two pseudo-locales as matching only
 * themselves.
 */
package app.locale;

import app.compat.IcuLocaleCompat;

import java.util.Locale;

public abstract class LocaleUtils {
    public static final Locale[] PSEUDO_LOCALES = {new Locale("en", "XA"), new Locale("ar", "XB")};

    public static Locale parseLocale(String tag) {
        return Locale.forLanguageTag(tag);
    }

    public static boolean isSameLocale(Locale first, Locale second) {
        if (first.equals(second)) {
            return true;
        }
        if (!first.getLanguage().equals(second.getLanguage())) {
            return false;
        }
        // For example, en-XA and en-US share a language yet return false at this check.
        for (Locale pseudoLocale : PSEUDO_LOCALES) {
            if (pseudoLocale.equals(first)) {
                return false;
            }
        }
        for (Locale pseudoLocale : PSEUDO_LOCALES) {
            if (pseudoLocale.equals(second)) {
                return false;
            }
        }
        // The result rests on the first locale's likely script. When that script is empty, the
        // first locale matches if it has no country or the same country as the second; otherwise
        // the two scripts must agree. Only the first locale's script is tested for emptiness.
        String firstScript = IcuLocaleCompat.getLikelyScript(first);
        if (firstScript.isEmpty()) {
            String firstCountry = first.getCountry();
            return firstCountry.isEmpty() || firstCountry.equals(second.getCountry());
        }
        return firstScript.equals(IcuLocaleCompat.getLikelyScript(second));
    }
}
