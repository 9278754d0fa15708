package app.backup;

/**
 * Marker that SaveBackupTask requires of its context: the activity told about a written backup
 * file (BackupActivity, which stores the backup time).
 */
public interface OnBackupLocalFileCreatedListener {
}
