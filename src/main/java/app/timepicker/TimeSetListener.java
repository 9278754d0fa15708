package app.timepicker;

/**
 * Receives the hour and minute picked in a TimePickerDialog.
 */
public interface TimeSetListener {

    void setTimeOfDay(int hourOfDay, int minute);
}
