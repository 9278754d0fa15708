package backup;

/**
 * Marker for the activity that hosts the backup screen's progress tasks (BackupActivity keeps the
 * running one in backupTask).
 */
public interface TaskListener {
}
