/*
 * Hosts the statistics editing form under a custom action bar with Done and Cancel buttons.
 * onCreate attaches a StatisticsEditFragment, seeded with criteria from the launching intent,
 * unless one already exists under its tag. On Done, onClick copies the name and period inputs into
 * the fragment's criteria and validates them. If a check fails, it shakes the field at fault.
 * Otherwise it saves the criteria through StatisticsQuery and returns them with RESULT_OK. Cancel
 * and Back both report RESULT_CANCELED and use the same slide-out animation.
 */
package com.rk.meldaro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import base.BaseActivity;

import com.rk.meldaro.data.statistics.StatisticsPeriod;
import com.rk.meldaro.util.statistics.DateCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;

import app.backup2.AnimationUtils2;

import app.entry.StatisticsEditFragment;

import java.util.Calendar;

import statistics.StatisticsQuery;

public class StatisticsAddEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate, either found by tag or newly built; onClick reads its form fields and
	 * criteria.
	 */
	public StatisticsEditFragment statisticsFragment;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View v = ((LayoutInflater) this.getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_custom_panel, null);
		v.findViewById(R.id.btn_done).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);

		ActionBar barHelper = this.getSupportActionBar();
		// The mask covers custom, home and title, so only the custom panel is shown and the
		// default title and home icon are hidden.
		barHelper.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		barHelper.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		this.setContentView(R.layout.layout_fragment_panel);

		FragmentManager fm = this.getSupportFragmentManager();
		// After recreation the fragment manager restores the fragment, so a new one is built only
		// when none exists under this tag.
		statisticsFragment = (StatisticsEditFragment) fm.findFragmentByTag("fr-tag");
		if (null == statisticsFragment) {
			StatsCriteria stats = (StatsCriteria) this.getIntent().getParcelableExtra("arg-statistics");
			statisticsFragment = new StatisticsEditFragment();
			// Without a criteria extra, the fragment is added with no arguments.
			if (null != stats) {
				Bundle args = new Bundle(1);
				args.putParcelable("arg-statistics", stats);
				statisticsFragment.setArguments(args);
			}

			fm.beginTransaction().add(R.id.content_panel, statisticsFragment, "fr-tag").commit();
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_done) {
			StatisticsEditFragment fragment = statisticsFragment;

			// Copy the edited values from the form into the criteria
			Editable nameText = fragment.nameEdit.getText();
			// An empty name is stored as null, not as an empty string.
			fragment.criteria.setName(TextUtils.isEmpty(nameText) ? null : nameText.toString());
			DateCriteria period = fragment.criteria.getDateCriteria();
			if (period.getPeriod() == StatisticsPeriod.CUSTOM) {
				period.setCustomPeriodStart(fragment.startTimeFragment.date.getTime());
				period.setCustomPeriodEnd(fragment.endTimeFragment.date.getTime());
				// Example: picking the same day for both ends yields 00:00:00.000 to 23:59:59.999
				// of that day, so a one-day range is not empty.
				Calendar calendar = Calendar.getInstance();
				// Stretch the range from the start of the first day to the end of the last day
				period.setCustomPeriodStart(AppPreferences.atTimeOfDay(period.getCustomPeriodStart(), calendar, 0, 0, 0, 0));
				period.setCustomPeriodEnd(AppPreferences.atTimeOfDay(period.getCustomPeriodEnd(), calendar, 23, 59, 59, 999));
			} else if (period.getPeriod() == StatisticsPeriod.LAST_N_DAYS) {
				Editable daysText = fragment.daysEdit.getText();
				int days;
				if (!TextUtils.isEmpty(daysText)) {
					try {
						// Blank text, non-numeric text and numbers beyond int range all end as 0,
						// which the range check below rejects.
						days = Integer.valueOf(daysText.toString().trim());
					} catch (NumberFormatException e) {
						days = 0;
					}
				} else {
					days = 0;
				}
				period.setPeriodNumberOfDays(days);
			}

			StatsCriteria stats = fragment.criteria;

			DateCriteria dateCriteria = stats.getDateCriteria();
			// viewId doubles as the error flag: 0 means every check passed, otherwise it names the
			// view to shake.
			int viewId = 0;
			// The checks stop at the first failure. Missing data columns are checked before any
			// period rule.
			if (null == stats.getDataCriteria() || stats.getDataCriteria().isEmpty()) {
				Toast.makeText(this, R.string.msg_stats_missing_data, Toast.LENGTH_SHORT).show();
				viewId = R.id.extended_columns;
			} else if (StatisticsPeriod.CUSTOM == dateCriteria.getPeriod()) {
				if (dateCriteria.getCustomPeriodEnd() < dateCriteria.getCustomPeriodStart()) {
					Toast.makeText(this, R.string.msg_stats_error_end_before_start, Toast.LENGTH_SHORT).show();
					viewId = R.id.start_date;
				}
			} else if (StatisticsPeriod.LAST_N_DAYS == dateCriteria.getPeriod()) {

				// The accepted range is 1 to 10000 days inclusive; for example, 0 or 10001 shows
				// the error and shakes the days field.
				if (0 >= dateCriteria.getPeriodNumberOfDays() || 10000 < dateCriteria.getPeriodNumberOfDays()) {
					Toast.makeText(this, R.string.msg_stats_error_last_n_days, Toast.LENGTH_SHORT).show();
					viewId = R.id.days;
				}
			}

			if (0 == viewId) {
				Intent intent = this.getIntent();
				// The display order is copied only when the caller supplied it; otherwise the
				// criteria keep their own value.
				if (intent.hasExtra("arg-display-order")) {
					stats.setDisplayOrder(intent.getIntExtra("arg-display-order", 0));
				}

				StatisticsQuery.save(stats, this.getContentResolver());

				// The saved criteria go back in the launching intent under the same key used to
				// pass them in.
				intent.putExtra("arg-statistics", stats);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				AnimationUtils2.shake(findViewById(viewId));
			}
		} else if (id == R.id.btn_cancel) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.activity_slide_left_out);
		}
	}

	@Override
	public final void onBackPressed() {
		// Back is handled like Cancel, with a canceled result and the same slide-out animation.
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		overridePendingTransition(0, R.anim.activity_slide_left_out);
	}
}
