package app.tasks;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog. It opens on the day held in calendar and hands the picked day to
 * dateChangeListener. With closeOnSelection a tap on another day picks it and closes the dialog;
 * otherwise the OK button does.
 */
public class TaskBase extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public DateSetListener dateChangeListener;
    public final Calendar calendar = Calendar.getInstance();
    public boolean closeOnSelection = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)) {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                super.onDateChanged(view, year, monthOfYear, dayOfMonth);

                // Picking only another year keeps the month and day, so the dialog stays open.
                if (closeOnSelection && (monthOfYear != calendar.get(Calendar.MONTH)
                        || dayOfMonth != calendar.get(Calendar.DATE))) {
                    onDateSet(view, year, monthOfYear, dayOfMonth);
                    TaskBase.this.dismiss();
                }
            }
        };
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);

        if (null != dateChangeListener) {
            dateChangeListener.onDateSet(year, monthOfYear, dayOfMonth);
        }
    }
}
