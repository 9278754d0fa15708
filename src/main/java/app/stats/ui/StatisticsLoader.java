/*
 * Loads the list of statistics criteria on a background thread by passing the context's content
 * resolver and filterText to the stats query. The stats field must be set before loading starts,
 * or loadInBackground throws a NullPointerException.
 */
package app.stats.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import app.loader.ContextLoader;
import statistics.StatisticsQuery;

import com.rk.meldaro.util.statistics.StatsCriteria;

/**
 * Loader of statistics.
 */
public final class StatisticsLoader extends ContextLoader {

	public StatisticsQuery stats;
	public StatsCriteria    criteria;
	public String           filterText;

	public StatisticsLoader(Context context, Uri[] contentUris) {
		super(context, contentUris);
	}

	@Override
	public Object loadInBackground() {
		ContentResolver cr = context.getContentResolver();
		return stats.loadStatsCriteria(cr, filterText);
	}
}
