/*
 * Configuration screen for a Locale/Tasker condition: the activity hosts a fragment offering three
 * radio choices (start, stop, pause) plus description and tag inputs. The fragment picks its
 * initial selection from saved instance state or from the incoming plug-in bundle, and
 * `updateState` keeps the title text and the visibility of the options block in step with that
 * choice. When the activity finishes without being cancelled, it reads the checked button and the
 * fragment's inputs, builds a result bundle and a length-limited blurb, and returns them with
 * RESULT_OK. `finish` relies on `fragment` having been set in `onCreate`.
 */
package com.rk.meldaro.tasker;

import util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.rk.meldaro.R;

import app.backup2.AnimationUtils2;

import validation.BundleValidator;

import mapping.ActionTypeMapper;

import plugin.PluginActivityBase;
import plugin.PluginFragmentBase;

import version.AppVersion;

public final class TaskerConditionPluginActivity extends PluginActivityBase {

    /**
     * The loaded fragment containing the configuration logic.
     */
    public ConfigFragment fragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_taskercondition);

        // After a configuration change the fragment manager restores the fragment, so the fragment
        // is looked up by tag first; adding unconditionally would stack a second copy in the
        // container.
        if (null == (fragment = (ConfigFragment) getSupportFragmentManager().findFragmentByTag(ConfigFragment.TAG))) {
            fragment = new ConfigFragment();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.hello_world_container, fragment, ConfigFragment.TAG);
            ft.commit();
        }

    }

    public static class ConfigFragment
            extends PluginFragmentBase
            implements View.OnClickListener {
        /**
         * Tag under which the activity finds and reuses this fragment.
         */
        private static final String TAG = "frag-task";
        /**
         * Key for the checked radio button id kept across recreation.
         */
        private static final String KEY_SAVED_VALUE = "radio_id"; //$NON-NLS-1$
        public TextView titleView;
        public View optionsView;

        @Override
        public int getLayoutId() {
            return R.layout.fragment_task;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            final View view = super.onCreateView(inflater, container, savedInstanceState);
            final Intent intent = getActivity().getIntent();
            // Every extra on the launching intent is passed through `clearIfUnreadable` before the
            // nested plug-in bundle is read.
            if (null != intent) {
                AppPreferences.clearIfUnreadable(intent.getExtras());
            }

            final Bundle bundle = getActivity().getIntent().
                    getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            AppPreferences.clearIfUnreadable(bundle);

            titleView = (TextView) view.findViewById(R.id.textview_title);
            optionsView = view.findViewById(R.id.linear_options);

            view.findViewById(R.id.radio_pause).setOnClickListener(this);
            view.findViewById(R.id.radio_start).setOnClickListener(this);
            view.findViewById(R.id.radio_stop).setOnClickListener(this);

            int radioId;

            // On first creation the state comes from the stored plug-in bundle; on recreation it
            // comes from what `onSaveInstanceState` wrote.
            if (null == savedInstanceState) {
                // Start is the default when the bundle is missing or fails validation.
                radioId = R.id.radio_start;

                if (BundleValidator.isValid(bundle)) {
                    // The stored state string is parsed and mapped to an index: 0 selects start, 1
                    // stop and 2 pause. The same index order is used by the receiver's check.
                    switch (ActionTypeMapper.toIndex(StringUtils.parseState(bundle.getString("com.rk.meldaro.extra.STATE")))) {
                        case 0:
                            radioId = R.id.radio_start;
                            break;
                        case 1:
                            radioId = R.id.radio_stop;
                            break;
                        case 2:
                            radioId = R.id.radio_pause;
                            break;
                        default:
                            // Any other index gives -1, so `check(-1)` clears the group and
                            // `updateState` returns without changing the title or options.
                            radioId = -1;
                            break;
                    }

                    setDescriptionAndTag(
                            bundle.getString("com.rk.meldaro.extra.DESCRIPTION"),
                            bundle.getString("com.rk.meldaro.extra.TAG"));
                }
            } else {
                // This can be -1 if no button was checked when the state was saved.
                radioId = savedInstanceState.getInt(KEY_SAVED_VALUE);
            }

            ((RadioGroup) view.findViewById(R.id.radio_group)).check(radioId);
            // No animation here, so the title and options layout are correct on the first frame.
            updateState(radioId, false);

            return view;
        }

        /**
         * Writes `getCheckedRadioButtonId()`, which is -1 when nothing is checked; `onCreateView`
         * reads it back as the radio id.
         */
        @Override
        public void onSaveInstanceState(final Bundle outState) {
            // Save the currently selected radio item
            outState.putInt(KEY_SAVED_VALUE,
                    ((RadioGroup) getView().findViewById(R.id.radio_group))
                            .getCheckedRadioButtonId());
        }

        /**
         * Updates the view to reflect the new action.
         *
         * @param radioId           The ID of the selected radio button.
         * @param shouldAnimateView Boolean indicating if animation should be used to transition this change.
         */
        public final void updateState(final int radioId, final boolean shouldAnimateView) {
            final boolean shouldHideOptions;
            final int titleTextId;
            // Stop hides the description and tag options; start and pause show them. Each choice
            // has its own title string.
            switch (radioId) {
                case R.id.radio_stop:
                    shouldHideOptions = true;
                    titleTextId = R.string.condition_text_stop;
                    break;
                case R.id.radio_start:
                    shouldHideOptions = false;
                    titleTextId = R.string.condition_text_start;
                    break;
                case R.id.radio_pause:
                    shouldHideOptions = false;
                    titleTextId = R.string.condition_text_pause;
                    break;
                default:
                    // Unknown radio button
                    titleTextId = -1;
                    shouldHideOptions = false;
                    break;
            }

            // Ids other than the three buttons leave the title and the options visibility as they
            // were.
            if (-1 == titleTextId) {
                return;
            }

            if (shouldAnimateView) {
                AnimationUtils2.setTextWithAnimation(titleView, titleTextId, getResources());

                // The platform's short animation time is passed to `animateGrid` as the duration,
                // and half of it as the second timing value; for example, 200 ms gives 200 and
                // 100.
                final long animationDuration = getResources().
                        getInteger(android.R.integer.config_shortAnimTime);

                if (shouldHideOptions) {
                    // The hide animation runs only when the options are currently visible, so
                    // repeated clicks on stop do not replay it.
                    if (View.VISIBLE == optionsView.getVisibility()) {
                        final View activeView;

                        // If either input has focus, the soft keyboard is closed before the
                        // options are hidden, so it does not stay open over a hidden field.
                        if (mDescriptionInput.isFocused()) {
                            activeView = mDescriptionInput;
                        } else if (mTagInput.isFocused()) {
                            activeView = mTagInput;
                        } else {
                            activeView = null;
                        }

                        if (null != activeView) {
                            ((InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE)).
                                    hideSoftInputFromWindow(activeView.getWindowToken(), 0);
                        }

                        AnimationUtils2.animateGrid(true, optionsView, getView(), animationDuration, animationDuration / 2);
                    }
                } else {
                    // The show animation likewise runs only when the options are not already
                    // visible.
                    if (View.VISIBLE != optionsView.getVisibility()) {
                        AnimationUtils2.animateGrid(false, optionsView, getView(), animationDuration, animationDuration / 2);
                    }
                }
            } else {
                // The non-animated path sets the text and visibility immediately.
                titleView.setText(titleTextId);
                optionsView.setVisibility((shouldHideOptions) ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Updates the view for the clicked radio button.
         */
        @Override
        public void onClick(final View v) {
            // Only the three radio buttons register this listener, so `v.getId()` is one of the
            // ids that `updateState` handles.
            updateState(v.getId(), true);
        }
    }


    @Override
    public void finish() {
        // When cancelled, no result is set and the activity simply finishes.
        if (!isCancelled) {
            // 1 = started or resumed, 2 = stopped, 3 = paused, 0 = nothing selected
            final int actionType;

            // The fragment's layout sits inside this activity's content view, so the radio group
            // can be found from the activity.
            switch (((RadioGroup) (findViewById(R.id.radio_group))).
                    getCheckedRadioButtonId()) {
                case R.id.radio_stop:
                    actionType = 2;
                    break;
                case R.id.radio_start:
                    actionType = 1;
                    break;
                case R.id.radio_pause:
                    actionType = 3;
                    break;
                default:
                    actionType = 0;
                    break;
            }

            // With no button checked, `setResult` is never called and the host receives no new
            // configuration.
            if (0 != actionType) {
                final Intent resultIntent = new Intent();

                final String description;
                final String tag;

                // Stopping ignores the description and tag, which matches the options being hidden
                // for that choice.
                if (2 != actionType) {
                    final Editable input = fragment.mDescriptionInput.getText();
                    // Empty input becomes null, so the key is left out of the bundle rather than
                    // stored as an empty string.
                    description = TextUtils.isEmpty(input) ? null : input.toString();

                    final Editable tagEditable = fragment.mTagInput.getText();
                    tag = (TextUtils.isEmpty(tagEditable)) ? null : tagEditable.toString();
                } else {
                    description = null;
                    tag = null;
                }

                final Context context = getApplicationContext();

                // Bundle
                {
                    final Bundle b = new Bundle();
                    // The version code is stored with every saved configuration.
                    b.putInt("com.rk.meldaro.extra.INT_VERSION_CODE",
                            AppVersion.getVersionCode(context));


                    // `actionType` is 1, 2 or 3 here because 0 was filtered out above, so the
                    // default branch is unreachable. `throw null` would raise a
                    // NullPointerException.
                    final String targetState;
                    switch (actionType) {
                        case 1:
                            targetState = "STARTED_OR_RESUMED";
                            break;
                        case 3:
                            targetState = "PAUSED";
                            break;
                        case 2:
                            targetState = "STOPPED";
                            break;

                        default:
                            // Can not happen.
                            throw null;
                    }
                    b.putString("com.rk.meldaro.extra.STATE", targetState);

                    if (null != description) {
                        b.putString("com.rk.meldaro.extra.DESCRIPTION", description);
                    }

                    if (null != tag) {
                        b.putString("com.rk.meldaro.extra.TAG", tag);
                    }

                    resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", b);
                }

                // Blurb
                {
                    // The host defines the maximum blurb length as an integer resource.
                    final int maxBlurbLength = context.getResources().
                            getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);

                    String blurb;
                    // The label is chosen by ActionTypeMapper.toIndex, not by the raw actionType
                    // values 1 to 3 used above.
                    switch (ActionTypeMapper.toIndex(actionType)) {
                        case 0:
                            blurb = getString(R.string.condition_blurb_start);
                            break;
                        case 2:
                            blurb = getString(R.string.condition_blurb_pause);
                            break;
                        case 1:
                            blurb = getString(R.string.condition_blurb_stop);
                            break;
                        default:
                            blurb = "error";
                            // Can not happen.
                    }

                    final boolean descriptionEmpty = TextUtils.isEmpty(description);

                    final boolean tagEmpty = TextUtils.isEmpty(tag);

                    // A colon follows the label only when a description or a tag will be appended.
                    if (!(descriptionEmpty && tagEmpty)) {
                        blurb = StringUtils.concat(blurb, ":");
                    }

                    // For example, start with description "Work" and tag "home" gives the start
                    // label, then ":", then "Work" via `StringUtils.concat`, then " #home".
                    if (!descriptionEmpty) {
                        blurb = StringUtils.concat(blurb, description);
                    }

                    if (!tagEmpty) {
                        blurb = blurb + " #" + tag;
                    }

                    // Truncation is by character count and can cut through the description or tag.
                    if (blurb.length() > maxBlurbLength) {
                        blurb = blurb.substring(0, maxBlurbLength);
                    }

                    resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB",
                            blurb);
                }

                // The result must be set before `super.finish()` so that the host receives the
                // bundle and blurb.
                setResult(RESULT_OK, resultIntent);
            }
        }

        super.finish();
    }
}
