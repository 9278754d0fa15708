/*
 * Finds the script a locale most likely uses by first adding likely subtags and then reading the
 * script. From API 24 it goes through LocaleApi24. Below that it calls
 * libcore.icu.ICU.addLikelySubtags by reflection, resolving the method once during class
 * initialization, where a failed lookup throws IllegalStateException.
 */
package app.compat;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public abstract class IcuLocaleCompat {
    public static final Method addLikelySubtagsMethod;

    static {
        if (Build.VERSION.SDK_INT < 24) {
            try {
                addLikelySubtagsMethod = Class.forName("libcore.icu.ICU").getMethod("addLikelySubtags", Locale.class);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else {
            addLikelySubtagsMethod = null;
        }
    }

    public static String getLikelyScript(Locale locale) {
        if (Build.VERSION.SDK_INT >= 24) {
            return LocaleApi24.getScript(LocaleApi24.addLikelySubtags(LocaleApi24.forLocale(locale)));
        }
        try {
            Method method = addLikelySubtagsMethod;
            Object[] args = {locale};
            return LocaleScriptHelper.scriptOf((Locale) method.invoke(null, args));
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.w("ICUCompat", e);
            return LocaleScriptHelper.scriptOf(locale);
        }
    }
}
