/*
 * Shows the total time across all records and opens the review or calculator screens. One loader
 * with id 1 queries the duration-sum URI without a filter; columns 0, 1 and 2 give the sum and the
 * first and last times. Those times are kept so that clicking the total opens the review screen
 * filtered to the same span. The hosting activity is told through CompletionCallback after the
 * first delivery, and the cursor is kept until replaced or reset.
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

import com.rk.meldaro.R;
import com.rk.meldaro.TimeCalculatorActivity;
import com.rk.meldaro.TimeReviewActivity;

import java.util.Date;

import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

import app.entry.SearchCriteria;

import app.backup2.CompletionCallback;
import app.backup2.TimeRecordUtils;

public class TotalTimeSpentFragment extends Fragment
implements
	LoaderManager.LoaderCallbacks,
	OnClickListener {
	private TextView totalView;
	private View reviewButton;
	private Cursor cursor;
	/**
	 * Times from the last non-empty load, passed to Date as milliseconds; 0 means no span is
	 * known.
	 */
	private long firstTime;
	private long lastTime;
	private View calculatorButton;

	public TotalTimeSpentFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.last_total_info, container,  false);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.totalView = (TextView) view.findViewById(R.id.total);
		this.totalView.setOnClickListener(this);
		this.reviewButton = view.findViewById(R.id.review);
		this.reviewButton.setOnClickListener(this);
		this.calculatorButton = view.findViewById(R.id.calculator);
		this.calculatorButton.setOnClickListener(this);
		
		LoaderManager manager = getLoaderManager();
		manager.initLoader(1, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader<?> ldr = null;
		
		// Only id 1 builds a loader; any other id returns null.
		switch (id) {
		case 1:
			Uri timesUri = TimeRecordContract.DURATION_SUM_URI;
			ldr = new QueryLoader(getActivity(),
				timesUri,
				null,
				null,
				null,
				TimeRecordContract.CONTENT_URI,
				TagContract.CONTENT_URI);
			break;
		}

		return ldr;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor c = (Cursor) data;

		int loaderId = loader.getId();
		switch (loaderId) {
		case 1:
			long duration = 0;
			// An empty cursor shows zero and keeps the previous first and last times.
			if (c.moveToFirst()) {
				duration = c.getLong(0);
				this.firstTime = c.getLong(1);
				this.lastTime = c.getLong(2);
			}

			SpannableStringBuilder sb = new SpannableStringBuilder();
			TimeRecordUtils.appendDuration(duration, sb, TimeRecordUtils.roundDownStyle);

			TextView view = this.totalView;
			view.setText(sb);

			// Null only before the first delivery or after a reset, so onAllDone marks the first
			// load.
			if (null == this.cursor) {
				CompletionCallback completionCallback =
						(CompletionCallback) getActivity();
				completionCallback.onAllDone();
			}
			// A redelivered cursor is the same object and must stay open.
			if (null != this.cursor && c != this.cursor) {
				this.cursor.close();
			}
			this.cursor = c;
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		int loaderId = loader.getId();
		switch (loaderId) {
		case 1:
			if (null != this.cursor) {
				this.cursor.close();
				this.cursor = null;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v == this.reviewButton) {
			intent = new Intent();
			intent.setClass(getActivity(), TimeReviewActivity.class);
		} else if (v == this.calculatorButton) {
			intent = new Intent();
			intent.setClass(getActivity(), TimeCalculatorActivity.class);
		} else if (v == this.totalView) {
			intent = new Intent();
			intent.setClass(getActivity(), TimeReviewActivity.class);
			
			// The filter is added only when both times are non-zero, so the review screen covers
			// the same span as the shown total.
			if (0 != this.lastTime && 0 != this.firstTime) {
				//Add same filter as Current total shown.
				SearchCriteria criteria = new SearchCriteria();
				criteria.startDate = new Date(this.firstTime);
				criteria.endDate = new Date(this.lastTime);
				
				intent.putExtra("input-param", criteria);
			}
		} else {
			// Clicks from any other view do nothing.
			return;
		}
		
		startActivity(intent);
	}
}
