/*
 * Maps StatsCriteria objects to a statistics uri, which on reading returns each statistic joined
 * with its criteria, and to a separate criteria uri. Loading folds the joined rows into one object
 * per statistic by watching for a change of _id. Saving writes the statistic row first, so its id
 * is known before the criteria rows that refer to it are inserted. The read and write sides must
 * agree on the column layout, because the type is read back with valueOf and the period by array
 * index.
 */
package statistics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.rk.meldaro.data.statistics.StatisticsPeriod;
import com.rk.meldaro.data.statistics.StatisticsType;
import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.DateCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.ArrayList;
import java.util.List;

import app.statistics.StatisticsContract;
import app.statistics.StatisticsCriteriaContract;

/**
 * Loads and saves statistics with their data criteria through StatisticsDataProvider. The type is
 * stored by name, the period by ordinal.
 */
public final class StatisticsQuery {

    /**
     * All statistics in display order, or those whose name contains filter. The joined rows come
     * ordered by statistic, so the criteria of one statistic are adjacent.
     */
    public static List<StatsCriteria> loadStatsCriteria(ContentResolver cr, String filter) {
        List<StatsCriteria> result = new ArrayList<>();
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(filter)) {
            selection = "name LIKE ?";
            // The filter is bound as an argument rather than spliced into the SQL, and wrapped in
            // % for a substring match: filter "run" becomes "%run%".
            args = new String[]{"%" + filter + "%"};
        }
        Cursor c = cr.query(StatisticsContract.STATISTICS_URI, null, selection, args, null);
        if (c == null) {
            return result;
        }
        try {
            // current is the statistic being filled, and a new one starts whenever _id changes.
            // For example, rows with _id 4, 4, 7 give two statistics, the first of them with two
            // criteria rows.
            StatsCriteria current = null;
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndexOrThrow("_id"));
                if (current == null || !id.equals(current.getId())) {
                    current = new StatsCriteria();
                    current.setId(id);
                    current.setName(c.getString(c.getColumnIndexOrThrow("name")));
                    current.setCreated(c.getLong(c.getColumnIndexOrThrow("created")));
                    // valueOf throws IllegalArgumentException if the stored name matches no
                    // StatisticsType constant.
                    current.setType(StatisticsType.valueOf(c.getString(c.getColumnIndexOrThrow("type"))));
                    DateCriteria date = new DateCriteria();
                    // The stored ordinal indexes values(), so reordering StatisticsPeriod's
                    // constants changes which period is read back; an out-of-range number throws
                    // ArrayIndexOutOfBoundsException.
                    date.setPeriod(StatisticsPeriod.values()[c.getInt(c.getColumnIndexOrThrow("period"))]);
                    date.setCustomPeriodStart(c.getLong(c.getColumnIndexOrThrow("start")));
                    date.setCustomPeriodEnd(c.getLong(c.getColumnIndexOrThrow("end")));
                    date.setPeriodNumberOfDays(c.getInt(c.getColumnIndexOrThrow("num_days")));
                    current.setDateCriteria(date);
                    current.setColor(c.getInt(c.getColumnIndexOrThrow("main_color")));
                    current.setDisplayOrder(c.getInt(c.getColumnIndexOrThrow("display_order")));
                    current.setDataCriteria(new ArrayList<DataCriteria>());
                    result.add(current);
                }
                int criteriaIdColumn = c.getColumnIndexOrThrow("criteria_id");
                // A null criteria_id marks a row that carries only the statistic, so that
                // statistic keeps an empty criteria list.
                if (!c.isNull(criteriaIdColumn)) {
                    DataCriteria data = new DataCriteria();
                    data.setId(c.getLong(criteriaIdColumn));
                    data.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
                    data.setTag(c.getString(c.getColumnIndexOrThrow("tag")));
                    data.setColor(c.getInt(c.getColumnIndexOrThrow("criteria_color")));
                    current.getDataCriteria().add(data);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup or an enum parse
            // throws partway through the loop.
            c.close();
        }
        return result;
    }

    /**
     * Inserts the statistic when it has no id (and sets the new id), else updates it; its data
     * criteria are replaced.
     */
    public static void save(StatsCriteria s, ContentResolver cr) {
        ContentValues values = new ContentValues();
        values.put("type", s.getType().name());
        values.put("name", s.getName());
        values.put("created", s.getCreated());
        DateCriteria date = s.getDateCriteria();
        values.put("period", date.getPeriod().ordinal());
        values.put("start", date.getCustomPeriodStart());
        values.put("end", date.getCustomPeriodEnd());
        values.put("num_days", date.getPeriodNumberOfDays());
        values.put("main_color", s.getColor());
        values.put("display_order", s.getDisplayOrder());
        if (s.getId() == null) {
            Uri uri = cr.insert(StatisticsContract.STATISTICS_URI, values);
            // The new row id is the last path segment of the returned uri; the criteria inserted
            // below use it as their statistics_id.
            s.setId(uri.getLastPathSegment());
        } else {
            cr.update(StatisticsContract.STATISTICS_URI, values, "_id = ?", new String[]{s.getId()});
            // Old criteria are deleted and all current ones are re-inserted below. Criteria
            // removed from the object therefore disappear, and every saved criterion gets a new
            // id.
            cr.delete(StatisticsCriteriaContract.CRITERIA_URI, "statistics_id = ?", new String[]{s.getId()});
        }
        // With a null criteria list, an updated statistic ends up with no criteria at all, because
        // the delete above has already run.
        if (s.getDataCriteria() != null) {
            for (DataCriteria data : s.getDataCriteria()) {
                ContentValues criteria = new ContentValues();
                criteria.put("statistics_id", s.getId());
                criteria.put("description", data.getDescription());
                criteria.put("tag", data.getTag());
                criteria.put("color", data.getColor());
                cr.insert(StatisticsCriteriaContract.CRITERIA_URI, criteria);
            }
        }
    }
}
