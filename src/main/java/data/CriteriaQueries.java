package data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.DateCriteria;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.backup2.Pair;
import app.backup2.TimeRecordUtils;
import app.meldaro.db.TagContract;

/**
 * Tag colour lookup and the WHERE parts that select the time records of a statistic.
 */
public final class CriteriaQueries {

    /** The stored colour of the named tag, or -1 when there is no such tag. */
    public static int getTagColor(ContentResolver cr, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return -1;
        }
        Cursor cursor = cr.query(TagContract.CONTENT_URI, new String[]{"back_color"}, "name = ?", new String[]{tag}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the description and tag conditions into the empty where, joined by AND; empty ones
     * are left out. "*" is the user's wildcard and becomes SQL "%".
     */
    public static void appendDataCriteria(StringBuilder where, ArrayList<String> whereArgs, DataCriteria data) {
        appendMatch(where, whereArgs, "s_descr", data.getDescription());
        appendMatch(where, whereArgs, "tag.name", data.getTag());
    }

    private static void appendMatch(StringBuilder where, ArrayList<String> whereArgs, String column, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(column);
        if (value.contains("*")) {
            where.append(" LIKE ?");
            whereArgs.add(value.replace("*", "%"));
        } else {
            where.append(" = ?");
            whereArgs.add(value);
        }
    }

    /** Appends the condition for records that start within the criteria's range. */
    public static void appendDateCriteria(StringBuilder where, ArrayList<String> whereArgs, DateCriteria dateCriteria) {
        DateFormat dateFormat = TimeRecordUtils.getStorageDateFormat();
        Pair range = dateCriteria.getStartEnd();
        where.append("s_date >= ? AND s_date < ?");
        whereArgs.add(dateFormat.format((Date) range.first));
        whereArgs.add(dateFormat.format((Date) range.second));
    }
}
