/*
 * Lets the user pick a reminder interval from a fixed spinner list and choose whether it repeats,
 * then passes both to ReminderListener. onCreateView fills the spinner with DurationText items and
 * preselects one from the "arg-selected-time" argument or the stored "last-reminder" value. It
 * also applies optional arguments for the repeat box and the positive label, and wires OK as mode
 * 0 and Cancel as mode 1. The listener reads both public fields directly.
 */
package app.colorpicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.backup2.DurationText;
import app.billing2.DurationTextBuilder;
import app.ui.BundleValidator;

import java.util.concurrent.TimeUnit;

public class ReminderDialog extends BaseDialog {
    public Spinner intervalSpinner;
    public CheckBox repeatBox;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        getDialog().setTitle(2131886240);
        final View view = inflater.inflate(2131492934, container, false);
        this.intervalSpinner = (Spinner)view.findViewById(2131296848);
        this.repeatBox = (CheckBox)view.findViewById(2131296847);
        final Context actv = this.getActivity();
        final DurationTextBuilder tf = new DurationTextBuilder();
        // The singular and plural labels for minutes and hours come from string resources only
        // while the builder has none of its own.
        if(tf.minuteLabel == null) {
            tf.minuteLabel = actv.getString(2131886320);
            tf.minutesLabel = actv.getString(2131886318);
            tf.hourLabel = actv.getString(2131886415);
            tf.hoursLabel = actv.getString(2131886413);
        }
        // There are eleven entries, from 1 minute to 2 hours. For example, the 1 h 30 entry is
        // 3,600,000 + 1,800,000 = 5,400,000 ms. A preselected time must equal one of these values
        // exactly.
        final DurationText[] durations = new DurationText[]{tf.toDurationText(TimeUnit.MINUTES.toMillis(1)), tf.toDurationText(TimeUnit.MINUTES.toMillis(5)), tf.toDurationText(TimeUnit.MINUTES.toMillis(10)), tf.toDurationText(TimeUnit.MINUTES.toMillis(15)), tf.toDurationText(TimeUnit.MINUTES.toMillis(20)), tf.toDurationText(TimeUnit.MINUTES.toMillis(25)), tf.toDurationText(TimeUnit.MINUTES.toMillis(30)), tf.toDurationText(TimeUnit.MINUTES.toMillis(45)), tf.toDurationText(TimeUnit.HOURS.toMillis(1)), tf.toDurationText(TimeUnit.HOURS.toMillis(1) + TimeUnit.MINUTES.toMillis(30)), tf.toDurationText(TimeUnit.HOURS.toMillis(2))};
        final ArrayAdapter<DurationText> adapter = new ArrayAdapter<>(this.getDialog().getContext(), android.R.layout.simple_spinner_item, durations);
        adapter.setDropDownViewResource(2131492907);
        this.intervalSpinner.setAdapter(adapter);
        final Bundle argument = this.getArguments();
        if(argument != null && argument.containsKey("arg-selected-time")) {
            long time = argument.getLong("arg-selected-time");
            // Without an exact match no selection call is made, so the spinner keeps its initial
            // item.
            for(int selected = 0; selected < durations.length; ++selected) {
                if(time == durations[selected].durationMillis) {
                    this.intervalSpinner.setSelection(selected);
                    break;
                }
            }
        }
        else {
            // preselect the last used reminder interval, if it is still offered
            Spinner spinner0 = this.intervalSpinner;
            // -1 means no value is stored. That case, or any value not in the list, leaves index
            // 0, the 1 minute entry. For example, a stored 900,000 selects index 3, the 15 minute
            // entry. ReminderListener writes this key when it stores a reminder itself.
            long time = AppPreferences.config(actv).getLong("last-reminder", -1L);
            int selected = 0;
            if(-1L != time) {
                for(int idx = 0; idx < durations.length; ++idx) {
                    if(durations[idx].durationMillis == time) {
                        selected = idx;
                        break;
                    }
                }
            }
            spinner0.setSelection(selected);
        }
        // Without this argument, the checkbox keeps the state it has in the layout.
        if(argument != null && argument.containsKey("arg-selected-repeating")) {
            boolean checked = argument.getBoolean("arg-selected-repeating");
            this.repeatBox.setChecked(checked);
        }
        String positiveButText = null;
        // A label supplied by the caller replaces the default positive text.
        if(argument != null && argument.containsKey("arg-positive_text")) {
            positiveButText = argument.getString("arg-positive_text");
        }
        else {
            positiveButText = this.getString(2131886108);
        }
        String cancelButText = this.getString(android.R.string.cancel);
        BundleValidator.setupButtons(view, positiveButText, new ReminderListener(this, 0), cancelButText, new ReminderListener(this, 1));
        return view;
    }
}
