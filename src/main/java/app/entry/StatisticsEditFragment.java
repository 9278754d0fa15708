/*
 * Lets the user edit one statistics definition, held in a single StatsCriteria that every control
 * reads from and writes back to. onViewCreated takes that object from saved state, then from the
 * "arg-statistics" argument, or else builds a default one. It then fills a ListView: the header
 * rows hold the name, type, period, day-count and date-range controls, the footer holds an add
 * button, and the body rows are the data criteria. Spinner and color callbacks change the object
 * straight away and toggle the views that depend on it. The add button and row clicks start
 * StatisticsAddCriteriaActivity, and onActivityResult merges the returned criterion into the list
 * after a duplicate check.
 */
package app.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.backup2.Pair;
import app.backup2.StringResWrapper;
import app.backup2.TimeRecordUtils;
import app.colorpicker.ColorSelectedListener;
import app.tasks.SwitchClickListener;

import com.rk.meldaro.R;
import com.rk.meldaro.StatisticsAddCriteriaActivity;
import com.rk.meldaro.data.statistics.StatisticsPeriod;
import com.rk.meldaro.data.statistics.StatisticsType;
import com.rk.meldaro.fragment.EditTimeFragment;
import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.DateCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;
import com.rk.meldaro.widget.CircleView;
import com.rk.meldaro.widget.CriteriaAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatisticsEditFragment extends Fragment implements
		View.OnClickListener,
		AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener, ColorSelectedListener {

    /**
     * The working copy being edited: the spinner, color and activity-result handlers change it in
     * place, and onSaveInstanceState parcels it so those edits survive re-creation.
     */
    public StatsCriteria criteria;

	public EditText nameEdit;

	public ListView criteriaList;
	public Spinner  typeSpinner;
	public Spinner  periodSpinner;
    public EditText daysEdit;
	/**
	 * Header groups that updatePeriodViews shows only for the CUSTOM period and the LAST_N_DAYS
	 * period, in that order.
	 */
	public View     customRangeView, lastDaysView;
	public View     addButton;
    public CircleView colorView;

	/**
	 * Nested date editors held by the child fragment manager under the tags "edit_start" and
	 * "edit_end", so a re-created fragment finds the restored instances rather than adding second
	 * copies.
	 */
	public EditTimeFragment startTimeFragment;
	public EditTimeFragment endTimeFragment;

    public CriteriaAdapter criteriaAdapter;

    /**
     * Tells onActivityResult which flow produced the result: ADD appends the criterion with a
     * fresh id, EDIT replaces the list entry that has the same id.
     */
    private static final int REQUCODE_ADD = 101;
    private static final int REQUCODE_EDIT = 102;

	@Override
	public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.fragment_edit_statistics, container, false );
	}

	@Override
	public final void onSaveInstanceState( final Bundle outBundle ) {
        // onViewCreated reads this key before anything else, so restored edits take precedence
        // over the original fragment argument.
        outBundle.putParcelable("saved-stats-criteria", criteria);
	}

	@Override
	public final void onViewCreated( final View view, final Bundle savedInstanceState ) {
        // Source order: saved instance state first, then the fragment argument, and a new default
        // only when both give null.
        if (null != savedInstanceState) {
            criteria = savedInstanceState.getParcelable("saved-stats-criteria");
        }

        if (null == criteria) {
            final Bundle arguments = getArguments();
            criteria = (null != arguments ? (StatsCriteria) arguments.getParcelable("arg-statistics") : null);
        }

        // Default for a new definition: daily-values bar chart over the current month, the next
        // palette color, and an empty, mutable data-criteria list that onActivityResult can add
        // to.
        if (null == criteria) {
            criteria = new StatsCriteria();
            criteria.setType(StatisticsType.BAR_CHART_DAILY_VALUES);
            criteria.setColor(TimeRecordUtils.colorPalette.nextColor());

            final DateCriteria dateCriteria = new DateCriteria();
            dateCriteria.setPeriod(StatisticsPeriod.CURRENT_MONTH);
            criteria.setDateCriteria(dateCriteria);

            final List<DataCriteria> dataCriteriaList = new ArrayList<>();
            criteria.setDataCriteria(dataCriteriaList);
        }

		criteriaList = (ListView) view.findViewById(android.R.id.list);
        criteriaList.setHeaderDividersEnabled(false);
        criteriaList.setFooterDividersEnabled(false);
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        {
            // The footer and both headers are attached before setAdapter is called further down,
            // so the list is built with them in place.
            final View footerView = inflater.inflate( R.layout.layout_statistics_edit_criteria_footer_add, criteriaList, false );
            criteriaList.addFooterView( footerView );
            addButton = footerView.findViewById( R.id.button );
            addButton.setOnClickListener(this);
        }

        final View headerView = inflater.inflate( R.layout.layout_statistics_edit_configuration, criteriaList, false );
        criteriaList.addHeaderView(headerView);
        // A non-selectable section title, added after the configuration header so that it sits
        // directly above the data-criteria rows.
        final TextView criteriaHeader = (TextView) inflater.inflate( 2131492999, criteriaList, false );
        criteriaHeader.setText( 2131886223 );
        criteriaList.addHeaderView( criteriaHeader, null, false );
        customRangeView = headerView.findViewById(R.id.group_custom);
        lastDaysView = headerView.findViewById(R.id.group_days);
        daysEdit = (EditText) headerView.findViewById( R.id.ed_days );

        typeSpinner = (Spinner) headerView.findViewById( R.id.sp_statistics_type );
        final List<StringResWrapper> typeList = new ArrayList<>();
        // Stays 0 unless a constant matches. For example, if the stored type is the third
        // StatisticsType constant, the loop leaves 2 here and the spinner opens on it.
        int selectedTypePos = 0;
        final StatisticsType[] types = StatisticsType.values();
        for (int i = 0; i < types.length; i++) {
            final StatisticsType type = types[i];
            typeList.add(new StringResWrapper(type));
            if (type == criteria.getType()) {
                selectedTypePos = i;
            }
        }
        ArrayAdapter<StringResWrapper> typeAdapter = new ArrayAdapter<>( getActivity(), R.layout.spinner_main, typeList );
        typeAdapter.setDropDownViewResource( R.layout.not_in_lollipop_spinner_dropdown );
        typeSpinner.setAdapter( typeAdapter );
        // A spinner reports its initial selection to its listener once laid out, so onItemSelected
        // later writes the same type back and runs updatePieMode again.
        typeSpinner.setSelection( selectedTypePos );
        typeSpinner.setOnItemSelectedListener(this);

        nameEdit = (EditText) headerView.findViewById( R.id.ed_statistics_name );
        // An empty or null name leaves the field as the layout defines it rather than writing an
        // empty string into it.
        if (!TextUtils.isEmpty(criteria.getName())) {
            nameEdit.setText(criteria.getName());
        }

        periodSpinner = (Spinner) headerView.findViewById( R.id.sp_date_range );
        // Falls back to the type position when no period matches.
        int selectedPeriodPos = selectedTypePos;
        final List<StringResWrapper> periodList = new ArrayList<>();
        final DateCriteria dateCriteria = criteria.getDateCriteria();
        final StatisticsPeriod[] periods = StatisticsPeriod.values();
        // Each period is wrapped in the same order as StatisticsPeriod.values(), so a list index
        // matches the enum ordinal that onItemSelected reads back through
        // StringResWrapper.provider.
        for (int i = 0; i < periods.length; i++) {
            final StatisticsPeriod period = periods[i];
            periodList.add(new StringResWrapper(period));
            if (period == dateCriteria.getPeriod()) {
                selectedPeriodPos = i;
            }
        }
        ArrayAdapter<StringResWrapper> periodAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_main, periodList);
        periodAdapter.setDropDownViewResource(R.layout.not_in_lollipop_spinner_dropdown);
        periodSpinner.setAdapter(periodAdapter);
        periodSpinner.setOnItemSelectedListener(this);
        periodSpinner.setSelection(selectedPeriodPos);

		final FragmentManager fragmentManager = getChildFragmentManager();
		startTimeFragment = (EditTimeFragment) fragmentManager.findFragmentByTag( "edit_start" );
		endTimeFragment  = (EditTimeFragment) fragmentManager.findFragmentByTag( "edit_end" );

		// Both tags missing means a first creation: two editors are added to the header's start
		// and end containers in one transaction.
		if (null == startTimeFragment && null == endTimeFragment) {
			startTimeFragment = new EditTimeFragment();
			endTimeFragment   = new EditTimeFragment();

			fragmentManager.beginTransaction().add( R.id.starts, startTimeFragment, "edit_start" ).add( R.id.ends, endTimeFragment, "edit_end" ).commit();
		}

        // Each option is set on the live field and also in the argument bundle, so the date-only,
        // no-extra setup is kept when the child fragment is rebuilt from its arguments.
        startTimeFragment.enableExtra = false;
        startTimeFragment.getArguments().putBoolean("arg-enable-extra", false);
        startTimeFragment.enableTime = false;
        startTimeFragment.getArguments().putBoolean("arg-enable-time", false);
        startTimeFragment.setTitle(R.string.start);

        endTimeFragment.enableExtra = false;
        endTimeFragment.getArguments().putBoolean("arg-enable-extra", false);
        endTimeFragment.enableTime = false;
        endTimeFragment.getArguments().putBoolean("arg-enable-time", false);
        endTimeFragment.setTitle(R.string.end);

        // A zero bound counts as unset. If either one is zero, both editors show the current month
        // from getMonthRange(0), even when the other bound was stored; otherwise the stored
        // millisecond timestamps are used.
        if (0 == dateCriteria.getCustomPeriodEnd() || 0 == dateCriteria.getCustomPeriodStart()) {
            final Pair monthRange = TimeRecordUtils.getMonthRange(0);
            startTimeFragment.setDate((Date) monthRange.first);
            endTimeFragment.setDate((Date) monthRange.second);
        } else {
            startTimeFragment.setDate(new Date(dateCriteria.getCustomPeriodStart()));
            endTimeFragment.setDate(new Date(dateCriteria.getCustomPeriodEnd()));
        }

        // Always filled, even when the period is not LAST_N_DAYS, so the value is already there if
        // the user switches to that period.
        daysEdit.setText(Integer.toString(dateCriteria.getPeriodNumberOfDays()));

        // onActivityResult changes the list that criteria.getDataCriteria() returns and then calls
        // notifyDataSetChanged on this adapter to redraw the rows.
        criteriaAdapter = new CriteriaAdapter(getActivity(), criteria.getDataCriteria(), this);
        criteriaList.setAdapter( criteriaAdapter );
        criteriaList.setOnItemClickListener( this );

        colorView = (CircleView) view.findViewById(R.id.viw_color);
        // The fragment, which implements ColorSelectedListener, is passed together with 10 to the
        // click handler; onColorSelected applies the chosen color.
        colorView.setOnClickListener(new SwitchClickListener(10, this));

        colorView.setColor( criteria.getColor() );
        colorView.postInvalidate();

        // Run last, after every view and the adapter exist, because both methods use
        // customRangeView, lastDaysView, criteriaAdapter and colorView.
        updatePeriodViews();
        updatePieMode();
	}

    /**
     * A pie chart colors each data criterion on its own, so the rows show their colors and the
     * single chart-color circle is hidden. Every other type shows the circle and hides the row
     * colors.
     */
    public final void updatePieMode() {
        if (StatisticsType.PIE_CHART == criteria.getType()) {
            criteriaAdapter.showCriteriaColor = true;
            criteriaAdapter.notifyDataSetChanged();
            colorView.setVisibility(View.GONE);
        } else {
            criteriaAdapter.showCriteriaColor = false;
            criteriaAdapter.notifyDataSetChanged();
            colorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any period other than CUSTOM and LAST_N_DAYS hides both groups.
     */
    public final void updatePeriodViews() {
        customRangeView.setVisibility( criteria.getDateCriteria().getPeriod() == StatisticsPeriod.CUSTOM ? View.VISIBLE : View.GONE );
        lastDaysView.setVisibility( criteria.getDateCriteria().getPeriod() == StatisticsPeriod.LAST_N_DAYS ? View.VISIBLE : View.GONE );
    }

    @Override
    public final void onColorSelected(final int color, final int previousColor, final int dialogId) {
        // An unchanged pick does nothing, so the circle is redrawn only when the stored color
        // actually changes.
        if (color != previousColor) {
            criteria.setColor( color );
            colorView.setColor( criteria.getColor() );
            colorView.postInvalidate();
        }
    }

	@Override
	public final void onClick( final View v ) {
		if (v == addButton) {
			final Intent addIntent = new Intent( getActivity(), StatisticsAddCriteriaActivity.class );
			startActivityForResult( addIntent, REQUCODE_ADD );
		}
	}

	@Override
	public final void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id ) {
        // The position counts the two header rows. The ListView's getItemAtPosition maps it to the
        // adapter item, so this gets the DataCriteria shown in the clicked row.
        final DataCriteria dataCriteria = (DataCriteria) parent.getItemAtPosition(position);
        final Intent addIntent = new Intent( getActivity(), StatisticsAddCriteriaActivity.class );
        addIntent.putExtra("a-data-criteria", dataCriteria);
        startActivityForResult( addIntent, REQUCODE_EDIT );
	}

	@Override
	public final void onItemSelected( final AdapterView<?> parent, final View view, final int position, final long id ) {
        if (parent == periodSpinner) {
            // Each spinner item is a StringResWrapper whose provider is the enum constant it was
            // built from in onViewCreated.
            final StatisticsPeriod period = (StatisticsPeriod) ((StringResWrapper) parent.getItemAtPosition(position)).provider;
            criteria.getDateCriteria().setPeriod(period);
            updatePeriodViews();
        } else if (parent == typeSpinner){
            final StatisticsType type = (StatisticsType) ((StringResWrapper) parent.getItemAtPosition(position)).provider;
            criteria.setType(type);
            updatePieMode();
        }
	}

	@Override
	public final void onNothingSelected( final AdapterView<?> parent ) {
        // do nothing
    }

	@Override
	public final void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// Cancelled results are ignored. A RESULT_OK result must carry the criterion under
		// "r-data-criteria".
		if (Activity.RESULT_OK == resultCode) {
			final DataCriteria dataCriteria = data.getParcelableExtra( "r-data-criteria" );
            final List<DataCriteria> criteriaList = criteria.getDataCriteria();
            final int size = criteriaList.size();
            boolean wasSameCriteria = false;
            int replacePos = -1;
            long maxId = -1;
            // One pass over the list finds three things: the index of the entry with the returned
            // id, whether some other entry duplicates it, and the highest id in use.
            for (int i = 0; i < size; i++) {
                final DataCriteria currentCriteria = criteriaList.get(i);

                // TextUtils.equals covers two nulls or equal text; the second clause also treats
                // null and "" as equal. So a null description matches an empty one.
                final boolean hasSameDescription = TextUtils.equals(currentCriteria.getDescription(), dataCriteria.getDescription()) || (TextUtils.isEmpty(currentCriteria.getDescription()) && TextUtils.isEmpty(dataCriteria.getDescription()));
                final boolean hasSameTag = TextUtils.equals(currentCriteria.getTag(), dataCriteria.getTag()) || (TextUtils.isEmpty(currentCriteria.getTag()) && TextUtils.isEmpty(dataCriteria.getTag()));
                // The entry with the same id is the one being edited, so it is kept out of the
                // duplicate check. Saving an edit without changes is therefore not reported as a
                // twin.
                if (currentCriteria.getId() == dataCriteria.getId()) {
                    replacePos = i;
                } else if (hasSameDescription && hasSameTag) {
                    wasSameCriteria = true;
                }

                // Worked example: ids 0, 1 and 4 give maxId 4, so an added criterion gets id 5. An
                // empty list leaves -1, so the first criterion added gets id 0.
                maxId = Math.max( maxId, currentCriteria.getId() );
            }
            // When another entry has the same description and tag, only a toast is shown and the
            // list is left unchanged for both ADD and EDIT.
            if (wasSameCriteria) {
                Toast.makeText( getActivity(), R.string.statistics_twin, Toast.LENGTH_SHORT ).show();
            } else {
                switch (requestCode) {
                    case REQUCODE_EDIT:
                        // An edited id that is no longer in the list is dropped without a change,
                        // though the adapter is still notified.
                        if (-1 != replacePos) {
                            criteriaList.set(replacePos, dataCriteria);
                        }
                        break;
                    case REQUCODE_ADD:
                        dataCriteria.setId(maxId + 1);
                        criteriaList.add(dataCriteria);
                        break;
                }

                criteriaAdapter.notifyDataSetChanged();
            }
		}
	}
}
