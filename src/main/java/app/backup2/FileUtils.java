/*
 * Helpers for the cache export directory and for emptying a directory.
 */
package app.backup2;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.regex.Pattern;

public abstract class FileUtils {
    /**
     * Matches any single character outside the bracketed class, such as a space or a slash.
     */
    public static final Pattern UNSAFE_CHARS = Pattern.compile("[^0-9a-zA-Z-_,]");

    /**
     * dir must be an existing directory. Only its direct children are deleted, and any failed
     * delete is logged and skipped.
     */
    public static void deleteFiles(final File dir) {
        for (File child : dir.listFiles()) {
            if (!child.delete()) {
                Log.w("z2.p", "Couldn't delete " + child.getPath());
            }
        }
    }

    public static File getExportDir(final Context context) {
        File dir = new File(context.getCacheDir(), "export");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }
}
