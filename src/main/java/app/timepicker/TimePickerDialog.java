package app.timepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Time picker dialog. It opens on hourOfDay:minute and hands the time picked with OK to
 * onTimeSetListener. The platform picker has no seconds and gives no end of a selection (a drag
 * or typed digits change the minute many times), so enableSeconds, selectedMinute and
 * closeOnSelection are only kept.
 */
public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {

    public TimeSetListener onTimeSetListener;
    public int hourOfDay, minute, selectedMinute;
    public boolean is24HourView, enableSeconds, closeOnSelection = true;

    public final void setOnTimeSetListener(TimeSetListener listener) {
        onTimeSetListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(), this, hourOfDay, minute, is24HourView);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (null != onTimeSetListener) {
            onTimeSetListener.setTimeOfDay(hourOfDay, minute);
        }
    }
}
