/*
 * Propagates a tag's color change from the old color to its current color in every place that
 * keeps a copy of it: statistics data criteria, the statistics themselves, and quick start widget
 * rows. The input data carries the changed tag ids and the old color, and each tag is reloaded to
 * get its name and its new color. For each tag, all stats criteria are scanned, and those whose
 * tag mask matches the tag are saved. Widget rows are then updated for both the plain and the
 * lightness-capped color, and the widget is refreshed if any rows changed.
 */
package com.rk.meldaro.service;

import statistics.StatisticsQuery;

import app.meldaro.db.QuickStartWidgetContract;
import app.meldaro.db.TagContract;

import util.StringUtils;

import app.backup2.TimeRecordRepository;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.rk.meldaro.QuickStartAppWidgetConfigureActivity;
import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AdjustColorsWorker extends Worker {

    public AdjustColorsWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    /**
     * Any exception thrown while updating becomes a Failure result. An early return for missing
     * parameters still reports Success.
     */
    @Override
    public final ListenableWorker.Result doWork() {
        try {
            updateTagColors();
            return new ListenableWorker.Result.Success(Data.EMPTY);
        } catch (Exception ignore) {
            return new ListenableWorker.Result.Failure();
        }
    }
    
    public final void updateTagColors() {

        final Data params = getInputData();
        Map<String, Object> paramsMap = params.getKeyValueMap();
        // Both keys must be present; if either is missing, nothing is changed.
        if (!paramsMap.containsKey("arg-updated-tag-ids") 
                || !paramsMap.containsKey("arg-old-color")) 
        {
            Log.w("AdjustColorsWorker", "Intent null or incorrect params");
            return;
        }

        int oldColor;
        final Object objOldColor = params.getKeyValueMap().get("arg-old-color");
        // A missing or non-Integer old color falls back to 0, so only criteria and widget rows
        // whose stored color is 0 would then be treated as stale.
        if (objOldColor instanceof Integer) {
            oldColor = (Integer) objOldColor;
        } else {
            oldColor = 0;
        }
        long[] updatedTagIds = params.getLongArray("arg-updated-tag-ids");

        final Context ctx = getApplicationContext();
        ContentResolver cr = ctx.getContentResolver();
        // Query DB to find tags which were modified
        String[] tagIdArgs = new String[updatedTagIds.length];
        int i = 0;
        // Builds one bound placeholder per id. For example, ids {5, 9} give "_id in (?, ?)" with
        // args {"5", "9"}.
        String tagWhere = "_id in (";
        for (long tagId : updatedTagIds) {
            if (i != 0) {
                tagWhere = StringUtils.concat(tagWhere, ", ");
            }
            tagWhere += "?";
            tagIdArgs[i] = Long.toString(tagId);
            ++i;
        }
        tagWhere = StringUtils.concat(tagWhere, ")");

        Cursor cursor = cr.query(TagContract.CONTENT_URI, null, tagWhere,
                tagIdArgs, null);
        if (cursor != null) {
            try {
            while (cursor.moveToNext()) {
                // With a null projection, columns are read by position, so indexes 1 (name) and 4
                // (color) depend on the tag table's column order.
                final String tag = cursor.getString(1);
                int color = cursor.getInt(4);

                // colors are also stored in data criteria, in stats (which default to
                // their data criteria) and in the quick start widget; update each of them
                final List<StatsCriteria> statsCriterias = StatisticsQuery
                        .loadStatsCriteria(cr, null);
                for (StatsCriteria statsCriteria : statsCriterias) {
                    boolean updated = false;
                    for (DataCriteria dataCriteria : statsCriteria.getDataCriteria()) {
                        String tagMask = dataCriteria.getTag();
                        // "*" becomes the regex ".*", so "work*" matches "work-home". Other
                        // characters are matched literally.
                        tagMask = Pattern.quote(tagMask).replace("*", "\\E.*\\Q");
                        if (tag.matches(tagMask)) {
                            int critColor = dataCriteria.getColor();
                            // Only criteria still holding the old color take the new one; criteria
                            // given a different color are left alone.
                            if (critColor == oldColor) {
                                dataCriteria.setColor(color);
                                updated = true;
                            }
                        }
                    }
                    // The statistic's own color follows only if at least one of its data criteria
                    // changed and it also had the old color.
                    if (updated && statsCriteria.getColor() == oldColor) {
                        statsCriteria.setColor(color);
                    }
                    if (updated) {
                        StatisticsQuery.save(statsCriteria, cr);
                    }
                }

                ContentValues values = new ContentValues();
                String[] args = new String[] {
                        tag, Integer.toString(oldColor)
                };
                // Widget rows are matched by both tag name and old background, so rows with a
                // custom background keep it.
                values.put("back", color);
                int rows = cr.update(QuickStartWidgetContract.CONTENT_URI,
                        values, "tag = ? AND back = ?", args);
                // also for darker version
                int darkOldColor = QuickStartAppWidgetConfigureActivity.capLightness(oldColor);
                args[1] = Integer.toString(darkOldColor);
                values.put("back", QuickStartAppWidgetConfigureActivity.capLightness(color));
                int darkRows = cr.update(QuickStartWidgetContract.CONTENT_URI,
                        values, "tag = ? AND back = ?", args);
                
                // Update widget that some colors have changed and it should be redrawn
                if (rows > 0 || darkRows > 0) {
                    TimeRecordRepository.updateQuickStartWidget(ctx);
                }
            }
            } finally {
                cursor.close();
            }
        }
    }
}
