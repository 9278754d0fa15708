/*
 * Callback that is handed a CSVWriter to write its export rows into.
 */
package app.backup2;

import com.opencsv.CSVWriter;

public interface ExportCallback {
    public void fillDetails(CSVWriter exportWriter);
}
