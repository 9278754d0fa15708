package com.rk.meldaro.widget.statistics;

import android.content.Context;
import android.database.Cursor;

import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.ArrayList;

import app.meldaro.db.TimeRecordContract;
import data.CriteriaQueries;

/**
 * Base of StatisticsCursorLoader: queries the time records of the statistic statsCriteria
 * in start order and hands the cursor to convert().
 */
public abstract class CriteriaRecordsQuery {
    /** The StatsCriteria to load. */
    public Object statsCriteria;
    public Context appContext;

    public abstract Object convert(Cursor cursor);

    /** Records matching any of the data criteria, within the date range. */
    public Object load() {
        StatsCriteria criteria = (StatsCriteria) statsCriteria;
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
        Cursor cursor = appContext.getContentResolver().query(TimeRecordContract.CONTENT_URI, null, where.toString(),
                whereArgs.toArray(new String[whereArgs.size()]), "s_date ASC");
        return convert(cursor);
    }
}
