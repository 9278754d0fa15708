package version;

import android.content.Context;

import app.backup2.TimeRecordUtils;

/**
 * The app's version code, stored in the Tasker plug-in bundles.
 */
public final class AppVersion {

    private AppVersion() {
    }

    public static int getVersionCode(final Context context) {
        return TimeRecordUtils.getAppVersion(context).versionCode;
    }
}
