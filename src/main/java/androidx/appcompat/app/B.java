package androidx.appcompat.app;

import android.content.Context;
import android.database.Cursor;

import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.ArrayList;

import app.meldaro.db.TimeRecordContract;
import data.CriteriaQueries;

/**
 * Base of StatisticsCursorLoader (app code, not AppCompat): queries the time records of statistic a
 * in start order and hands the cursor to e().
 */
public abstract class B {
    /** The StatsCriteria to load. */
    public Object a;
    public Context b;

    public abstract Object e(Cursor cursor);

    /** Records matching any of the data criteria, within the date range. */
    public Object j() {
        StatsCriteria criteria = (StatsCriteria) a;
        StringBuilder where = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<String>();
        for (DataCriteria data : criteria.getDataCriteria()) {
            StringBuilder part = new StringBuilder();
            CriteriaQueries.appendDataCriteria(part, whereArgs, data);
            if (part.length() > 0) {
                where.append(where.length() > 0 ? " OR (" : "(").append(part).append(')');
            }
        }
        if (where.length() > 0) {
            where.insert(0, '(').append(") AND ");
        }
        CriteriaQueries.appendDateCriteria(where, whereArgs, criteria.getDateCriteria());
        Cursor cursor = b.getContentResolver().query(TimeRecordContract.CONTENT_URI, null, where.toString(),
                whereArgs.toArray(new String[whereArgs.size()]), "s_date ASC");
        return e(cursor);
    }
}
