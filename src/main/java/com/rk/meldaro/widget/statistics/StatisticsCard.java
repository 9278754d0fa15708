/*
 * Base frame for a statistics card. It inflates a shared card shell, wires the title click and the
 * details click to CardClickListener, and lets subclasses fill the content area through
 * inflateContent during construction. setStatsCriteria is the entry point: it updates the title,
 * highlighting any filter match, and calls the subclass's bindCriteria only when the criteria
 * differ by equals. Saved state carries the criteria, so restoring goes back through
 * setStatsCriteria.
 */
package com.rk.meldaro.widget.statistics;

import android.content.Context;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rk.meldaro.R;
import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.Date;
import java.util.List;

import app.backup2.Pair;
import com.rk.meldaro.data.statistics.StatisticsType;
import app.backup2.TimeRecordUtils;

public abstract class StatisticsCard extends FrameLayout {

	public final View cardContainer;
	public String filterQuery;
	public StatsCriteria criteria;
	public OnStatisticsCardActionListener listener;
	public final SpannableStringBuilder spannableBuilder;
	public final ForegroundColorSpan highlightSpan;
	public final TextView titleView;
	public final View detailsView;

	public abstract void inflateContent(ViewGroup parent, LayoutInflater inflater);

	public abstract void bindCriteria(StatsCriteria paramStatsCriteria);

	/**
	 * inflateContent runs before this constructor returns, so subclass fields are still
	 * uninitialized and criteria is still null when it is called.
	 */
	public StatisticsCard(Context context) {
		super(context);
		CardClickListener clickListener = new CardClickListener(this, 1);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.statistics_card, this, true);
		detailsView = view.findViewById(R.id.action_details);
		if (detailsView != null) {
			detailsView.setOnClickListener(clickListener);
		}
		cardContainer = view.findViewById(R.id.statistics_card);
		spannableBuilder = new SpannableStringBuilder();
		highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.highlighted_text_material_dark));
		titleView = (TextView) view.findViewById(R.id.name);
		titleView.setOnClickListener(new CardClickListener(this, 0));
		ViewGroup contentView = (ViewGroup) view.findViewById(R.id.content);
		inflateContent(contentView, inflater);
	}

	public View getCardContainer() {
		return cardContainer;
	}

	public OnStatisticsCardActionListener getOnStatistitcsCardActionListener() {
		return listener;
	}

	public StatsCriteria getStatsCriteria() {
		return criteria;
	}

	public void setFilterQuery(String query) {
		filterQuery = query;
	}

	public void setOnStatistitcsCardActionListener(OnStatisticsCardActionListener listener) {
		this.listener = listener;
	}

	public void setStatsCriteria(StatsCriteria criteria) {
		StatsCriteria previous = this.criteria;
		if (criteria == previous) {
			return;
		}
		this.criteria = criteria;
		if (criteria != null) {
			String name = criteria.getName();
			// A blank or whitespace-only name shows the platform's untitled string.
			if (TextUtils.isEmpty(name) || name.trim().length() == 0) {
				name = getContext().getString(android.R.string.untitled);
			}
			if (!TextUtils.isEmpty(filterQuery)) {
				String lowerCaseName = name.toLowerCase();
				String lowerCaseFilter = filterQuery.toLowerCase();
				// The match is found case-insensitively and highlighted on the original name. For
				// example, the name "Work Log" with the filter "log" gives start 5 and a span from
				// 5 to 8. With no match, the plain name is shown.
				int start = lowerCaseName.indexOf(lowerCaseFilter);
				if (-1 != start) {
					SpannableStringBuilder spannableBuilder = this.spannableBuilder;
					spannableBuilder.clear();
					spannableBuilder.append(name);
					spannableBuilder.setSpan(highlightSpan, start, lowerCaseFilter.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleView.setText(spannableBuilder);
				}
				else {
					titleView.setText(name);
				}
			}
			else {
				titleView.setText(name);
			}
		}
		// Criteria that are equal but a different instance refresh the title yet skip
		// bindCriteria, so no new load is queued.
		if (previous != null && previous.equals(criteria)) {
			return;
		}
		bindCriteria(criteria);
	}

	/**
	 * Builds "type / date range" and, when data criteria exist, adds a new line with each item's
	 * description joined with its tag, separated by commas; null criteria give an empty string.
	 */
	public final String describeCriteria(StatsCriteria criteria) {
		StringBuilder builder = new StringBuilder();
		if (criteria != null) {
			StatisticsType type = criteria.getType();
			builder.append(getContext().getString(type.getStringRes()));
			builder.append(" / ");
			Pair startEnd = criteria.getDateCriteria().getStartEnd();
			String dateRange = DateUtils.formatDateRange(getContext(), ((Date) startEnd.first).getTime(), ((Date) startEnd.second).getTime(),
														 DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			builder.append(dateRange);
			List<DataCriteria> dataCriteria = criteria.getDataCriteria();
			if (dataCriteria != null) {
				builder.append("\n");
				int size = dataCriteria.size();
				for (int i = 0; i < size; i++) {
					DataCriteria element = dataCriteria.get(i);
					String description = element.getDescription();
					String tag = element.getTag();

					// The builder already holds the type line at this point, so this puts a comma
					// before every item except the first.
					if (i != 0 && builder.length() > 0) {
						builder.append(", ");
					}
					getContext();
					builder.append(TimeRecordUtils.joinWithTag(description, tag));
				}
			}
		}
		return builder.toString();
	}

	@Override
	public final void onRestoreInstanceState(Parcelable paramParcelable) {
		// Only an exact SavedState instance is unpacked; any other state, including SavedState
		// subclasses, goes straight to the superclass.
		if (paramParcelable == null || !paramParcelable.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(paramParcelable);
			return;
		}
		SavedState localSavedState = (SavedState) paramParcelable;
		super.onRestoreInstanceState(localSavedState.getSuperState());
		// Going through setStatsCriteria rebuilds the title and calls bindCriteria when the
		// restored criteria differ from the current ones.
		setStatsCriteria(localSavedState.criteria);
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		Parcelable s = super.onSaveInstanceState();
		SavedState savedState = new SavedState(s);
		savedState.criteria = this.criteria;
		return savedState;
	}
}
