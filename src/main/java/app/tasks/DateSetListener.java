package app.tasks;

/**
 * Receives the day picked in a TaskBase date picker. monthOfYear counts from 0, as in Calendar.
 */
public interface DateSetListener {

    void onDateSet(int year, int monthOfYear, int dayOfMonth);
}
