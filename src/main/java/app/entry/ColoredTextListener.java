package app.entry;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.backup2.ExportTask;
import app.backup2.TimeRecordUtils;

/**
 * Writes the records of an ExportSummaryFragment's search, as CSV, to the document the user picked;
 * the fragment appends its summary rows (ExportCallback). Runs in the background.
 */
public final class ColoredTextListener extends AsyncTask<Uri, Void, Boolean> {

    public final ExportSummaryFragment fragment;
    public final Context context;

    public ColoredTextListener(final ExportSummaryFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(final Uri... uris) {
        final ExportTask exportTask = new ExportTask();
        exportTask.context = context;
        exportTask.uri = uris[0];
        exportTask.options = fragment.buildQuery();
        exportTask.callback = fragment;
        return TimeRecordUtils.exportData(context, exportTask);
    }
}
