/*
 * Loads time-record data in the background, chosen by kind. Kind 0 returns the long in the first
 * column of the newest record with no duration, or -1 when no such record exists. Any other kind
 * returns TimeRecordRepository.getCurrentRecord(context, true).
 */
package app.stats.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.backup2.TimeRecordRepository;
import app.loader.ContextLoader;
import app.meldaro.db.TimeRecordContract;

public final class QueryLoader extends ContextLoader {

    public final int kind;

    public QueryLoader(Context context0, Uri[] uris, int kind) {
        super(context0, uris);
        this.kind = kind;
    }

    @Override
    public final Object loadInBackground() {
        switch (kind) {
            case 0: {
                Cursor cursor = context.getContentResolver()
                        .query(TimeRecordContract.CONTENT_URI, null, "duration IS NULL", null, "s_date DESC, e_date DESC LIMIT 1");
                boolean moveToFirst = cursor.moveToFirst();
                long j = -1;
                // The value stays -1 for an empty cursor, so the result separates "no open record"
                // from a real value.
                if (moveToFirst) j = cursor.getLong(0);
                cursor.close();
                return j;
            }
            default: {
                return TimeRecordRepository.getCurrentRecord(context, true);
            }
        }
    }
}
