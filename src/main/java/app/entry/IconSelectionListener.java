package app.entry;

/**
 * Marks the activity that hosts IconPickerDialog (QuickStartAppWidgetConfigureActivity).
 */
public interface IconSelectionListener {
}
