package app.backup2;

import app.csv.CsvWriter;

public interface ExportCallback {
    /**
     * Receives the CSV writer used for the export when it finishes.
     */
    public void onFinished(CsvWriter exportWriter);
}
