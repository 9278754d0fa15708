package n0;

import android.os.Bundle;

import util.StringUtils;

/**
 * Checks a setting bundle of the Tasker/Locale plug-in (see TaskerSettingPluginActivity).
 */
public final class w_2 {

    private w_2() {
    }

    /** True when the bundle's action is one of the codes 1 to 7 that StringUtils.actionName writes. */
    public static boolean G(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }
        final String action = bundle.getString("com.rk.meldaro.extra.ACTION");
        for (int code = 1; code <= 7; code++) {
            if (StringUtils.actionName(code).equals(action)) {
                return true;
            }
        }
        return false;
    }
}
