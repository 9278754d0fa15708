/*
 * Shows the time recorded today, this week and this month, each from its own loader (ids 0, 1, 2)
 * querying the duration-sum URI over a date range. Ranges come from TimeRecordUtils with offset 0
 * and are formatted in the storage date format for comparison against e_date. Each result is
 * formatted with the round-up style into the view matching its loader id, and its cursor is kept
 * in a slot with the same index. Clicking any of the three values or the stats view opens
 * QuickGlanceActivity.
 */
package com.rk.meldaro.fragment;

import app.loaders.QueryLoader;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.rk.meldaro.QuickGlanceActivity;
import com.rk.meldaro.R;

import java.text.DateFormat;
import java.util.Date;

import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

import app.backup2.CompletionCallback;
import app.backup2.Pair;
import app.backup2.TimeRecordUtils;

public class TotalTimeByDayWeekMonthFragment extends Fragment
implements
	LoaderManager.LoaderCallbacks,
	OnClickListener {
	private TextView dayView;
	private TextView weekView;
	private TextView monthView;
	/**
	 * One cursor per loader id 0..2; each is closed when replaced or reset.
	 */
	private final Cursor[] cursors = new Cursor[3];

	public TotalTimeByDayWeekMonthFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.last_duration_info, container,  false);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.dayView = (TextView) view.findViewById(R.id.time);
		this.dayView.setOnClickListener(this);
		this.weekView = (TextView) view.findViewById(R.id.total_week);
		this.weekView.setOnClickListener(this);
		this.monthView = (TextView) view.findViewById(R.id.avg);
		this.monthView.setOnClickListener(this);
		view.findViewById(R.id.stats).setOnClickListener(this);

		LoaderManager manager = getLoaderManager();
		manager.initLoader(0, null, this);
		manager.initLoader(1, null, this);
		manager.initLoader(2, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		DateFormat dateFormat = TimeRecordUtils.getStorageDateFormat();

		// For any id other than 0, 1 or 2 the range stays null.
		Pair<Date, Date> range = null;
		switch (id) {
		case 0:
			range = TimeRecordUtils.getDayRange(0);
			break;
		case 1:
			range = TimeRecordUtils.getWeekRange(0);
			break;
		case 2:
			range = TimeRecordUtils.getMonthRange(0);
			break;
		}
		// Rows must have a duration and an e_date with start <= e_date < end, so a record ending
		// exactly at the end bound falls in the next range.
		String[] selectionArgs = new String[] {
				dateFormat.format(range.first), dateFormat.format(range.second)
		};
		Uri timesUri = TimeRecordContract.DURATION_SUM_URI;
		return new QueryLoader(getActivity(),
			timesUri,
			"duration IS NOT NULL AND e_date IS NOT NULL AND (e_date >= ? AND e_date < ?)",
			selectionArgs,
			null,
			TimeRecordContract.CONTENT_URI,
			TagContract.CONTENT_URI);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor c = (Cursor) data;
		long duration = 0;
		// Column 0 holds the sum; an empty cursor shows zero.
		if (c.moveToFirst()) {
			duration = c.getLong(0);
		}

		// For test concerns, using SpannableStringBuilder.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		TimeRecordUtils.appendDuration(duration, sb, TimeRecordUtils.roundUpStyle);

		int loaderId = loader.getId();
		TextView view;
		int idx;
		// Maps the loader id to its view and to its slot in cursors.
		switch (loaderId) {
		default:
			view = null;
			idx = 0;
			break;
		case 0:
			view = this.dayView;
			idx = 0;
			break;
		case 1:
			view = this.weekView;
			idx = 1;
			break;
		case 2:
			view = this.monthView;
			idx = 2;
			break;
		}
		view.setText(sb);

		Cursor[] cursors = this.cursors;
		// Each slot is empty before its loader's first result, so onAllDone can be called up to
		// three times, once per loader, and again after a reset.
		if (null == cursors[idx]) {
			CompletionCallback completionCallback =
					(CompletionCallback) getActivity();
			completionCallback.onAllDone();
		}
		// A redelivered cursor is the same object and must stay open.
		if (null != cursors[idx] && c != cursors[idx]) {
			cursors[idx].close();
		}
		cursors[idx] = c;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		int loaderId = loader.getId();
		int idx;
		switch (loaderId) {
		// An unknown id falls through to slot 0.
		default:
		case 0:
			idx = 0;
			break;
		case 1:
			idx = 1;
			break;
		case 2:
			idx = 2;
			break;
		}
		Cursor[] cursors = this.cursors;
		if (null != cursors[idx]) {
			cursors[idx].close();
			cursors[idx] = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The screen extra is added only for the three value views; the stats view opens the
		// activity without it.
		Integer screen = null;
		if (this.dayView == v) {
			screen = Integer.valueOf(0);
		} else if (this.weekView == v) {
			screen = Integer.valueOf(1);
		} else if (this.monthView == v) {
			screen = Integer.valueOf(2);
		}

		Intent intent = new Intent();
		intent.setClass(getActivity(), QuickGlanceActivity.class);
		if (null != screen)
			intent.putExtra("arg-screen",
				screen.intValue());
		startActivity(intent);
	}
}
