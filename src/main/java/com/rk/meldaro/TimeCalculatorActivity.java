/*
 * Hosts a two-step screen. It opens on an HourlyRateFragment, and setCriteria stores the given
 * criteria and swaps in a SummaryFragment on the back stack. Both fragments share one tag, so
 * onDateChanged reaches whichever one is showing. Back-stack changes and onPostCreate rebuild the
 * options menu. A search hint appears once, until its preference flag is cleared.
 */
package com.rk.meldaro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rk.meldaro.fragment.EditTimeFragment;

import app.entry.AnchorProvider;
import app.entry.BaseEntryFragment;
import app.entry.CriteriaHolder;
import app.entry.DateChangeListener;
import app.entry.HourlyRateFragment;
import app.entry.SearchCriteria;
import app.entry.SummaryFragment;

import java.util.ArrayList;
import java.util.Date;

import app.stats.ui.LoaderActivity;

public class TimeCalculatorActivity extends LoaderActivity implements CriteriaHolder, FragmentManager.OnBackStackChangedListener, AnchorProvider, DateChangeListener {
	/**
	 * Null until setCriteria runs; getCriteria returns it as is. It is held only in this field and
	 * is not written to saved state.
	 */
	public SearchCriteria searchCriteria;

	@Override
	public final SearchCriteria getCriteria() {
		return searchCriteria;
	}

	@Override
	public final void onDateChanged(EditTimeFragment fragment, Date time, int field) {
		// Only a BaseEntryFragment under the shared tag reacts. The fragment, time and field
		// arguments are not used.
		Fragment fr = this.getSupportFragmentManager().findFragmentByTag("TimeCalculatorActivity-FRAGMENT");
		if (fr instanceof BaseEntryFragment) {
			((BaseEntryFragment)fr).applyDateSelection(0, 0);
		}
	}

	@Override
	public final void onBackStackChanged() {
		getDelegate().invalidateOptionsMenu();
		invalidateOptionsMenu();
	}

	@Override
	public final void setCriteria(SearchCriteria criteria) {
		searchCriteria = criteria;

		final int position = SummaryFragment.HEADER_POSITION;
		Bundle args = new Bundle(2);
		args.putSerializable("search-criteria", criteria);

		Fragment summaryFragment = new SummaryFragment();
		summaryFragment.setArguments(args);
		// The summary is retained across configuration changes instead of being recreated.
		summaryFragment.setRetainInstance(true);

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		tx.setCustomAnimations(R.anim.activity_slide_right_in, 0);

		tx.replace(R.id.content_panel, summaryFragment, "TimeCalculatorActivity-FRAGMENT");
		// Because the swap is on the back stack, Back or Up pops the summary and shows the
		// previous fragment again.
		tx.addToBackStack(null);
		tx.commit();
	}

//*********************************************************************************************
/*			Life cycle							      */
//*********************************************************************************************

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.layout_fragment_panel);

		FragmentManager fm = this.getSupportFragmentManager();
		// A fresh start always adds the first fragment. After recreation, a fragment is added only
		// if none is found under the tag.
		if (null == (null == savedInstanceState? null: fm.findFragmentByTag("TimeCalculatorActivity-FRAGMENT"))) {
			FragmentTransaction tx = fm.beginTransaction();
			tx.add(R.id.content_panel, new HourlyRateFragment(), "TimeCalculatorActivity-FRAGMENT");
			tx.commit();
		}

		// Register for back stack changes
		fm.addOnBackStackChangedListener(this);

		this.getSupportActionBar().show();
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Removed here to pair with the registration in onCreate, so the fragment manager stops
		// calling back into this activity.
		this.getSupportFragmentManager().removeOnBackStackChangedListener(this);
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Both the AppCompat delegate menu and the activity menu are invalidated.
		getDelegate().invalidateOptionsMenu();

		this.invalidateOptionsMenu();

		// The flag defaults to true, so the hint shows on the first visit and is then switched
		// off. TimeReviewActivity reads and clears the same key.
		if (AppPreferences.config(this.getApplicationContext()).getBoolean("is-smart-search-dialog", true)) {
			AppPreferences.showSearchHint(this.getApplicationContext(), this.getSupportFragmentManager());

			// commit writes the flag synchronously before onPostCreate returns.
			AppPreferences.config(this.getApplicationContext()).edit().putBoolean("is-smart-search-dialog", false).commit();
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_time_review, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up behaves like Back, popping the summary if one is stacked.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final View getAnchorView() {
		// No anchor view is supplied; callers receive null.
		return null;
	}
}
