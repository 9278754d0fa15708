/*
 * Returns the locale's script subtag through Locale.getScript.
 */
package app.compat;

import java.util.Locale;

public abstract class LocaleScriptHelper {
    public static String scriptOf(Locale locale) {
        return locale.getScript();
    }
}
