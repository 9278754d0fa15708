/*
 * Extends the time editor so that the time from the latest record event can be copied into this
 * field automatically, at most once per fragment, including across recreation. Whether that
 * happens depends on the add-time setting in the config preferences and on whether the fragment's
 * tag contains start.
 */
package com.rk.meldaro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class EditTimeAutoStartEndFragment extends EditTimeFragment {

    /**
     * Set on the first onAutoApply call, even when nothing gets applied, and kept in the instance
     * state so later events never overwrite the time again.
     */
    public boolean autoStartEndApplied;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state-auto-start-end-applied", autoStartEndApplied);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (null != savedInstanceState) {
            autoStartEndApplied = savedInstanceState.getBoolean("state-auto-start-end-applied");
        }
    }

    @Override
    public final void onAutoApply() {
        if (autoStartEndApplied) {
            return;
        }

        // Marked before the context check, so a call made while detached still uses up the single
        // attempt.
        autoStartEndApplied = true;

        final Context context = getActivity();

        if (null == context) {
            return;
        }

        final long time = pendingMillis;
        final long now = System.currentTimeMillis();
        final boolean isStart = getTag().contains("start");

        /*
        Settings 1 and 3 apply the pending time to the start field, 2 and 5 to the end field.
        1 and 2 only do so when the last activity was added manually less than a minute ago.
         */
        final int setting = Integer.valueOf(context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("pref_add_time_setting",
                Integer.toString(2)));

        // The setting is stored as a string, with 2 as the default, and is parsed here. A missing
        // last-added time reads as 0, so the one-minute check fails. Example: setting 2, a tag
        // such as end_time, and a manual add 30 s ago make apply true. Values other than 1, 2, 3
        // and 5 never apply.
        boolean apply = false;

        switch (setting) {

            case 1:

                if (context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("pref-last-activity-added-manually", false)
                        && 60000l > (now - context.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("pref-last-time-added-activity", 0L))) {
                    apply = isStart;
                }
                break;

            case 3:
                apply = isStart;
                break;

            case 2:

                if (context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("pref-last-activity-added-manually", false)
                        && 60000l > (now - context.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("pref-last-time-added-activity", 0L))) {
                    apply = !isStart;
                }
                break;

            case 5:
                apply = !isStart;
                break;

            default:
                break;
        }

        // Source 1 is passed on to the date listener, the same value the buttons use.
        if (apply) {
            setTimeAndAnimate(1, time);
        }
    }
}
