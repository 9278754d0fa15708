/*
 * Mutable holder for one export: its options, context, row callback, target file or Uri, and its
 * started and done flags.
 */
package app.backup2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class ExportTask {
	public Pair options;
	public Context context;
	public ExportCallback callback;
    public File file;
    public Uri uri;
    public boolean started = false;
    public boolean done = false;
}
