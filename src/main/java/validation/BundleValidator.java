package validation;

import android.os.Bundle;

/**
 * Checks a condition bundle of the Tasker/Locale plug-in (see TaskerConditionPluginActivity).
 */
public final class BundleValidator {

    private BundleValidator() {
    }

    /** True when the bundle holds one of the three states the condition screen writes. */
    public static boolean isValid(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }
        final String state = bundle.getString("com.rk.meldaro.extra.STATE");
        return "STARTED_OR_RESUMED".equals(state) || "STOPPED".equals(state) || "PAUSED".equals(state);
    }
}
