package app.colorpicker;

/**
 * Marks the fragment or activity that takes ReminderDialog's choice itself (the Tasker setting
 * fragment) instead of storing a reminder row.
 */
public interface ReminderDialogHost {
}
