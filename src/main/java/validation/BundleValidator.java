package validation;

import android.os.Bundle;

import java.util.Arrays;

import util.StringUtils;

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
        return Arrays.asList(StringUtils.STATE_NAMES).contains(bundle.getString("com.rk.meldaro.extra.STATE"));
    }
}
