/*
 * Shows an editable date and time as two labels that open date and time pickers, plus an optional
 * row with now, reset and plus/minus buttons whose grid adds fixed minute offsets. Changes go
 * through setDate or setTimeAndAnimate, which set the committed date and store it in the arguments
 * bundle; setTimeAndAnimate or the caller tells the DateChangeListener found in onAttach. Jumps of
 * more than a minute are animated by moving displayDate step by step. A time delivered by a
 * LatestRecord event on the activity's bus is kept in pendingMillis and applied when reset is
 * pressed, or else handed to onAutoApply. The fragment listens on the bus only between onStart and
 * onStop.
 */
package com.rk.meldaro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import app.backup2.AnimationUtils2;
import app.backup2.TimeRecordUtils;
import app.colorpicker.ChartBaseFragment;
import app.entry.ActivityListener;
import app.entry.AnchorProvider;
import app.entry.DateChangeListener;
import app.entry.ResetTask;
import app.entry.UtcOffset;
import app.eventbus.EventBus;
import app.eventbus.EventBusProvider;
import app.eventbus.EventSubscriber;
import records.LatestRecord;
import app.stats.ui.AttrIds;
import app.stats.ui.LoaderActivity;
import app.tasks.DateSetListener;
import app.timepicker.TimePickerDialog;
import app.timepicker.TimeSetListener;

import com.rk.meldaro.EditTimeRecordActivity;
import com.rk.meldaro.R;
import com.rk.meldaro.util.annotation.AnimationSetterMethod;
import com.rk.meldaro.util.annotation.EventHandlerMethod;
import com.rk.meldaro.widget.XGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EditTimeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, DateSetListener, TimeSetListener, EventSubscriber {

    /**
     * Six forward offsets are followed by the same six backward. With the grid at size/2 = 6
     * columns, the first row adds and the second subtracts, so position 7 is minus 30 minutes.
     */
    public static final ArrayList<UtcOffset> quickOffsets = new ArrayList<UtcOffset>() {

        {
            add(UtcOffset.ofMinutes(60l));
            add(UtcOffset.ofMinutes(30l));
            add(UtcOffset.ofMinutes(15l));
            add(UtcOffset.ofMinutes(10l));
            add(UtcOffset.ofMinutes(5l));
            add(UtcOffset.ofMinutes(1l));

            add(UtcOffset.ofMinutes(-60l));
            add(UtcOffset.ofMinutes(-30l));
            add(UtcOffset.ofMinutes(-15l));
            add(UtcOffset.ofMinutes(-10l));
            add(UtcOffset.ofMinutes(-5l));
            add(UtcOffset.ofMinutes(-1l));
        }
    };

    public TextView dateView, timeView;
    public View timeRow, plusMinusToggle, nowButton, resetButton;
    public XGridView plusMinusGrid;
    public ArrayAdapter offsetAdapter;
    public String prefKeySuffix;
    public AnchorProvider host;
    public DateChangeListener timeListener;
    public ActivityListener activityListener;
    public EventBus busRegistrar;
    /**
     * date is the committed time and displayDate the one on screen, which trails date during an
     * animation; previousDate and millisDelta hold the start and span of the running animation.
     */
    public Date date, displayDate, previousDate;
    public ObjectAnimator timeAnimator;
    /**
     * Scratch calendar for setTimeMillis, created in onViewCreated only when the extra row is
     * enabled.
     */
    public Calendar calendar;
    public long millisDelta;
    public boolean enableExtra = true, enableTime = true;

    /**
     * Last value from a LatestRecord event, with 0 meaning none has arrived. waitingForEvent is
     * set when reset is pressed before a value came, so the next non-zero event is applied.
     */
    public long pendingMillis = 0l;
    public boolean waitingForEvent = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_time, container, false);
    }

    @Override
    public final void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        // Index 0 of the styled attributes turns the extra row on and index 1 the time label. Both
        // default to true, and the arguments read in onViewCreated can override them.
        final TypedArray styledAttributes = activity.obtainStyledAttributes(attrs, AttrIds.cardAttrs);

        this.enableExtra = styledAttributes.getBoolean(0, true);
        this.enableTime = styledAttributes.getBoolean(1, true);

        styledAttributes.recycle();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // After recreation the fragment manager rebuilds a picker without its listener field, so
        // it is reconnected here through the shared dialog tag.
        final FragmentManager manager = getChildFragmentManager();
        final Fragment fragment = manager.findFragmentByTag(getDialogTag());

        if (fragment instanceof ChartBaseFragment) {
            ((ChartBaseFragment) fragment).dateChangeListener = this;

        } else if (fragment instanceof TimePickerDialog) {
            ((TimePickerDialog) fragment).setOnTimeSetListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the committed date is saved; displayDate is rebuilt from it on restore.
        final Date date = this.date;

        if (null != date) {
            outState.putLong("state-date", date.getTime());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        final EventBus busRegistrar = this.busRegistrar;

        // The bus is taken from the activity in onAttach, and events are received only between
        // onStart and onStop.
        if (null != busRegistrar) {
            busRegistrar.registry.register(this, true);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        final EventBus busRegistrar = this.busRegistrar;

        if (null != busRegistrar) {
            busRegistrar.unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();

        if (arguments.containsKey("arg-enable-extra")) {
            enableExtra = arguments.getBoolean("arg-enable-extra");
        }

        if (arguments.containsKey("arg-enable-time")) {
            enableTime = arguments.getBoolean("arg-enable-time");
        }

        if (arguments.containsKey("arg-title")) {
            setTitle(arguments.getInt("arg-title"));
        }

        // A saved date takes precedence over arg-millis. When neither exists, date stays null and
        // the labels are not filled until a date is set.
        if (null != savedInstanceState && savedInstanceState.containsKey("state-date")) {
            date = new Date(savedInstanceState.getLong("state-date"));
            displayDate = date;

        } else if (arguments.containsKey("arg-millis")) {
            date = new Date(arguments.getLong("arg-millis"));
            displayDate = date;
        }

        final ActivityListener activityListener = this.activityListener;

        if (null != activityListener) {
            getTag();

            // Assumes the ActivityListener is an EditTimeRecordActivity.
            final int currentState = ((EditTimeRecordActivity) activityListener).recordState;

            // These record states share one preference key for the start and end time.
            if (1 == currentState
                    || 3 == currentState
                    || 2 == currentState) {

                this.prefKeySuffix = activityListener.getClass().getName() + "_start_or_end_time";
            } else {
                this.prefKeySuffix = null;
            }
        }

        // Fallback used when no listener is attached or the state is another one: the activity's
        // simple name plus the fragment tag. Each tagged field therefore keeps its own plus/minus
        // preference and dialog tag.
        if (null == this.prefKeySuffix) {
            this.prefKeySuffix = getActivity().getClass().getSimpleName() + getTag();
        }

        timeRow = view.findViewById(R.id.calendar_row);
        dateView = view.findViewById(R.id.date_view);
        timeView = view.findViewById(R.id.time_view);

        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);

        if (enableTime) {
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        if(enableExtra) {

            view.findViewById(R.id.beacon_container).setVisibility(View.VISIBLE);
            plusMinusToggle = view.findViewById(R.id.plus_minus_button);
            plusMinusToggle.setOnClickListener(this);

            nowButton = view.findViewById(R.id.now_button);
            nowButton.setOnClickListener(this);

            resetButton = view.findViewById(R.id.reset_button);
            resetButton.setOnClickListener(this);

            final XGridView grid = plusMinusGrid = view.findViewById(R.id.plus_minus_grid);
            grid.setNumColumns(quickOffsets.size() / 2);

            final ArrayAdapter adapter = offsetAdapter = new ArrayAdapter<UtcOffset>(getActivity(), R.layout.item_stats_time_minus_plus, quickOffsets);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);

            this.calendar = Calendar.getInstance();
            final FragmentActivity activity = getActivity();

            // The grid's visibility is restored from a per-suffix preference that defaults to
            // hidden, and the toggle's selected state mirrors it.
            if (AppPreferences.config(activity).getBoolean("edit-time-plus-minus-" +
                    prefKeySuffix, false)) {
                grid.setVisibility(View.VISIBLE);
                plusMinusToggle.setSelected(true);

            } else {
                grid.setVisibility(View.GONE);
                plusMinusToggle.setSelected(false);
            }
        }

        updateLabels();
    }

    /**
     * Hook called from onEvent whenever an event arrives while no reset is waiting; it does
     * nothing here.
     */
    public void onAutoApply() {

    }

    /**
     * The date and time pickers share this tag, so at most one of them is tracked at a time, and
     * opening one replaces the other.
     */
    public final String getDialogTag() {
        return "dialog-tag" + prefKeySuffix;
    }

    /**
     * from is passed to the DateChangeListener as the source of the change, and date must be
     * non-null. Example: date 10:00 and millis 10:15 give a delta of 900000 ms, over a minute, so
     * the labels animate. Millis 10:00:30 gives 30000 ms, and the labels update at once.
     */
    public final void setTimeAndAnimate(final int from, long millis) {

        final Animator animator = this.timeAnimator;

        // Cancelling first keeps an old animation from writing displayDate after the new target is
        // set.
        if (null != animator) {
            animator.cancel();
        }

        previousDate = date;
        millisDelta = millis - previousDate.getTime();
        date = new Date(millis);

        final Bundle arguments = getArguments();
        // Kept in the arguments so a recreated fragment without saved state still starts from the
        // latest time.
        arguments.putLong("arg-millis", millis);

        // The listener hears the final date at once, before any animation finishes.
        if (null != timeListener) {
            timeListener.onDateChanged(this, date, from);
        }

        if (Math.abs(millisDelta) > 60000l) {
            // > 1 minute

            final ObjectAnimator newAnimator = ObjectAnimator.ofFloat(this, "timeMillis", 0f, 1f);
            // The animator drives the timeMillis property by name, which calls setTimeMillis with
            // a progress from 0 to 1 over 200 ms.
            newAnimator.setDuration(200);
            this.timeAnimator = newAnimator;

            newAnimator.addListener(new ResetTask(0, this));
            newAnimator.start();

        } else {
            displayDate = date;
            updateLabels();
        }
    }

    /**
     * Replaces hour and minute on the current date and keeps its day, seconds and milliseconds;
     * the listener gets source 2.
     */
    public final void setTimeOfDay(int hourOfDay, int minute) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        setDate(calendar.getTime());

        if (null != timeListener) {
            timeListener.onDateChanged(this, date, 2);
        }

        updateLabels();
    }

    /**
     * Only the day changes. The time of day of date is kept, and date must be non-null.
     */
    @Override
    public final void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // monthOfYear is zero-based, as Calendar expects.
        calendar.set(year, monthOfYear, dayOfMonth);

        setDate(calendar.getTime());

        if (null != timeListener) {
            timeListener.onDateChanged(this, date, 0);
        }
    }

    /**
     * Sets the committed and displayed date together, without animation and without a listener
     * call, so callers notify the listener themselves. A null date clears both but leaves the last
     * arg-millis in place.
     */
    public final void setDate(Date date) {
        this.date = date;
        displayDate = date;

        if (null != date) {
            final Bundle arguments = getArguments();
            arguments.putLong("arg-millis", date.getTime());
        }

        updateLabels();
    }

    /**
     * Works before the view exists, because the id is kept in the arguments and onViewCreated
     * applies it again.
     */
    public final void setTitle(int resId) {
        final View view = getView();

        if (null != view) {
            ((TextView) view.findViewById(R.id.title)).setText(resId);
        }

        final Bundle arguments = getArguments();
        arguments.putInt("arg-title", resId);
    }

    public final void updateLabels() {

        if (null != displayDate) {
            final long millis = displayDate.getTime();
            final Context context = getActivity();

            // Skips the update while the fragment is detached or has no view; displayDate is still
            // kept for the next call.
            if (isAdded() && null != context && null != getView()) {

                // The date line shows weekday, date and year in abbreviated form, and the time
                // follows the device's 12 or 24 hour setting.
                final String date = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
                final String time = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME);

                dateView.setText(date);
                timeView.setText(time);
            }
        }
    }

    @Override
    public final void onClick(View v) {

        if (v == dateView) {
            final Activity context = getActivity();
            final Date date = this.date;
            final FragmentManager manager = getChildFragmentManager();

            final FragmentTransaction tran = manager.beginTransaction();
            final String tag = getDialogTag();
            Fragment dialogFragment = manager.findFragmentByTag(tag);

            // Any picker already under the shared tag is removed in the same transaction that
            // shows the new one.
            if (null != dialogFragment) {
                tran.remove(dialogFragment);
            }

            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            final int year = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DATE);

            final boolean closeOnSelection = AppPreferences.config(context).
                    getBoolean("close-date-picker-on-selection", true);

            ChartBaseFragment fragment = new ChartBaseFragment();
            fragment.dateChangeListener = this;
            // The month comes straight from Calendar, so both sides use the same zero-based
            // numbering.
            final Calendar pickerCalendar = fragment.calendar;
            pickerCalendar.set(Calendar.YEAR, year);
            pickerCalendar.set(Calendar.MONTH, month);
            pickerCalendar.set(Calendar.DATE, day);
            fragment.closeOnSelection = closeOnSelection;
            fragment.show(tran, tag);

        } else if (v == timeView) {
            final Activity context = getActivity();
            final Date date = this.date;
            final FragmentManager manager = getChildFragmentManager();

            final FragmentTransaction tran = manager.beginTransaction();
            final String tag = getDialogTag();
            Fragment dialogFragment = manager.findFragmentByTag(tag);

            if (null != dialogFragment) {
                tran.remove(dialogFragment);
            }

            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);

            final boolean is24HourView = DateFormat.is24HourFormat(getActivity());
            // Both pickers close on selection unless the matching config preference is set to
            // false.
            final boolean closeOnSelection = AppPreferences.config(context).
                    getBoolean("close-time-picker-on-selection", true);

            final TimePickerDialog fragment = new TimePickerDialog();
            fragment.onTimeSetListener = this;
            fragment.hourOfDay = hourOfDay;
            fragment.minute = minute;
            fragment.is24HourView = is24HourView;
            fragment.enableSeconds = false;
            fragment.selectedMinute = minute;
            fragment.closeOnSelection = closeOnSelection;

            fragment.show(tran, tag);

        } else if (v == plusMinusToggle) {
            final Context context = getActivity();
            final View viewToAnimate = host.getAnchorView();

            // The stored flag is flipped and written with commit, which saves synchronously.
            // animateGrid's first argument is true when the grid goes from shown to hidden.
            if (AppPreferences.config(getActivity()).getBoolean("edit-time-plus-minus-" +
                    prefKeySuffix, false)) {
                plusMinusToggle.setSelected(false);
                AppPreferences.config(getActivity()).edit().putBoolean("edit-time-plus-minus-" +
                        prefKeySuffix, false).commit();

                AnimationUtils2.animateGrid(true, plusMinusGrid, viewToAnimate, 200l, 150l);

            } else {
                plusMinusToggle.setSelected(true);
                AppPreferences.config(getActivity()).edit().putBoolean("edit-time-plus-minus-" +
                        prefKeySuffix, true).commit();

                AnimationUtils2.animateGrid(false, plusMinusGrid, viewToAnimate, 200l, 150l);
            }

        } else if (v == nowButton) {
            final Context context = getActivity();

            // The current time is truncated to whole seconds before it becomes the new time.
            final long millis = TimeRecordUtils.nowTruncatedToSecond();
            setTimeAndAnimate(1, millis);

        } else if (v == resetButton) {
            final Context context = getActivity();
            final long millis = pendingMillis;

            // With no event value yet, the reset is deferred, and onEvent applies the first
            // non-zero value it receives.
            if (0l != millis) {
                waitingForEvent = false;
                setTimeAndAnimate(1, millis);
            } else {
                waitingForEvent = true;
            }
        }
    }

    /**
     * Called by the animator through the timeMillis property name, so renaming it stops the
     * animation. Example: progress 0.5 with previousDate 10:00 and millisDelta 900000 shows
     * 10:07:30.
     */
    @AnimationSetterMethod
    public void setTimeMillis(final float progress) {

        final Calendar calendar = this.calendar;
        calendar.setTimeInMillis(previousDate.getTime() + (long) (progress * millisDelta));
        displayDate = calendar.getTime();

        updateLabels();
    }

    @EventHandlerMethod
    public void onEvent(final LatestRecord dateEvent) {

        final long millis = dateEvent.value;
        // Every event's value is stored, even when it is not applied now, so a later reset can use
        // it.
        pendingMillis = millis;

        if (waitingForEvent) {

            if (0l != millis) {
                waitingForEvent = false;
                setTimeAndAnimate(1, millis);

            } else {
                waitingForEvent = true;
            }

        } else {
            // Without a pending reset, the subclass hook decides whether to apply the value.
            onAutoApply();
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        final UtcOffset offset = (UtcOffset) offsetAdapter.getItem(position);
        // The offset is added to the committed date, not the one on screen, so taps during an
        // animation step from the target. Example: date 10:00 and position 7 (minus 30 minutes)
        // give 9:30.
        final long millis = date.getTime() + offset.millis;

        setTimeAndAnimate(1, millis);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof AnchorProvider) {
            host = (AnchorProvider) activity;
        }

        // The date listener is looked up in order: activity, then target fragment, then parent
        // fragment, and only the first match is used.
        if (activity instanceof DateChangeListener) {
            timeListener = (DateChangeListener) activity;

        } else if (getTargetFragment() instanceof DateChangeListener) {
            timeListener = (DateChangeListener) getTargetFragment();

        } else if (getParentFragment() instanceof DateChangeListener) {
            timeListener = (DateChangeListener) getParentFragment();
        }

        if (activity instanceof ActivityListener) {
            this.activityListener = (ActivityListener) activity;
        }

        // Assumes an EventBusProvider activity is a LoaderActivity. The bus is taken here, before
        // onStart registers with it.
        if (activity instanceof EventBusProvider) {
            busRegistrar = ((LoaderActivity) activity).eventBus;
        }
    }

    /**
     * Starts each instance with an empty arguments bundle, so the getArguments calls elsewhere
     * have one to read and write.
     */
    public EditTimeFragment() {
        super();

        // The arguments bundle also keeps the current time and title.
        setArguments(new Bundle());
    }

}
