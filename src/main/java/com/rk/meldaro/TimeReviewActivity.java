/*
 * Hosts a list-then-export screen. A DefaultListFragment shows first, and setCriteria stores the
 * criteria and replaces it with an ExportSummaryFragment on the back stack. Both fragments use one
 * tag, so onDateChanged reaches whichever one is current. Back-stack changes, setCriteria and
 * onPostCreate rebuild the options menu. A search hint appears once, until its preference flag is
 * cleared.
 */
package com.rk.meldaro;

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
import app.entry.DefaultListFragment;
import app.entry.ExportSummaryFragment;
import app.entry.SearchCriteria;

import java.util.ArrayList;
import java.util.Date;

import app.stats.ui.LoaderActivity;

public class TimeReviewActivity extends LoaderActivity implements CriteriaHolder, FragmentManager.OnBackStackChangedListener, AnchorProvider, DateChangeListener {
	/**
	 * Null until setCriteria runs; it is kept only in this field and not in saved state.
	 */
	public SearchCriteria searchCriteria;

	@Override
	public final SearchCriteria getCriteria() {
		return searchCriteria;
	}

	@Override
	public final void onDateChanged(EditTimeFragment fragment, Date time, int field) {
		// Only a BaseEntryFragment under the shared tag reacts. The fragment, time and field
		// arguments are ignored.
		Fragment fr = this.getSupportFragmentManager().findFragmentByTag("TimeReviewActivity-FRAGMENT");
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

		final String name = ExportSummaryFragment.DIALOG_TAG;
		Bundle args = new Bundle(1);
		args.putSerializable("search-criteria", criteria);

		Fragment searchFragment = new ExportSummaryFragment();
		searchFragment.setArguments(args);
		// The export summary is retained across configuration changes instead of being recreated.
		searchFragment.setRetainInstance(true);

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		tx.setCustomAnimations(R.anim.activity_slide_right_in, 0);

		tx.replace(R.id.content_panel, searchFragment, "TimeReviewActivity-FRAGMENT");
		// Because the swap is on the back stack, Back or Up returns to the list fragment.
		tx.addToBackStack(null);
		tx.commit();

		// commit runs the transaction later, so the menu is also invalidated here, besides the
		// invalidation that follows from the back-stack change.
		getDelegate().invalidateOptionsMenu();

		this.invalidateOptionsMenu();
	}

//*********************************************************************************************
/*			Life cycle							      */
//*********************************************************************************************

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.layout_fragment_panel);

		FragmentManager fm = this.getSupportFragmentManager();
		// Only the saved state is checked here. After recreation the fragment manager restores its
		// fragment, so none is added.
		if (null == savedInstanceState) {
			FragmentTransaction tx = fm.beginTransaction();
			tx.add(R.id.content_panel, new DefaultListFragment(), "TimeReviewActivity-FRAGMENT");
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
		// Removed here to pair with the registration in onCreate, so no back-stack callback
		// reaches this destroyed activity.
		this.getSupportFragmentManager().removeOnBackStackChangedListener(this);
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		getDelegate().invalidateOptionsMenu();

		this.invalidateOptionsMenu();

		// The flag defaults to true, so the hint shows once. TimeCalculatorActivity reads and
		// clears the same key.
		if (AppPreferences.config(this.getApplicationContext()).getBoolean("is-smart-search-dialog", true)) {
			AppPreferences.showSearchHint(this.getApplicationContext(), this.getSupportFragmentManager());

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
			case android.R.id.home:
				// Up behaves like Back, popping the export summary if one is stacked.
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
