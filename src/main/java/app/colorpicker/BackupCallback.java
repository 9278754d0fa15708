package app.colorpicker;

/**
 * Marker for the activity that hosts BackupDialog; BackupListener casts it to BackupActivity.
 */
public interface BackupCallback {
}
