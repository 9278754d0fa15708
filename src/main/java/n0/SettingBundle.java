package n0;

import android.os.Bundle;

import java.util.Arrays;

import util.StringUtils;

/**
 * Checks a setting bundle of the Tasker/Locale plug-in (see TaskerSettingPluginActivity).
 */
public final class SettingBundle {

    private SettingBundle() {
    }

    /** True when the bundle's action is one of the action names (codes 1 to 7) of StringUtils. */
    public static boolean isValid(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }
        return Arrays.asList(StringUtils.ACTION_NAMES).contains(bundle.getString("com.rk.meldaro.extra.ACTION"));
    }
}
