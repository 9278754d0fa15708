/*
 * Edits one DataCriteria inside an EditCriteriaFragment, with save and cancel buttons in a custom
 * action bar. The edit or add header is chosen by whether the intent carries "a-data-criteria".
 * Save copies the inputs into the criteria, refuses it when both description and tag are empty,
 * and otherwise returns it under "r-data-criteria" with RESULT_OK. Cancel and back end with
 * RESULT_CANCELED and a push-down exit animation.
 */
package com.rk.meldaro;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.rk.meldaro.util.statistics.DataCriteria;

import base.BaseActivity;

import app.entry.EditCriteriaFragment;

import app.backup2.AnimationUtils2;

public class StatisticsAddCriteriaActivity extends BaseActivity implements View.OnClickListener {

    public EditCriteriaFragment criteriaFragment;

	@Override
	public final void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);

        final LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext()
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		// The edit header is used only when the intent carries "a-data-criteria"; otherwise the
		// add header is used.
		final View actionBarView = inflater.inflate( getIntent().getExtras() != null && getIntent().getExtras().containsKey( "a-data-criteria")? R.layout.layout_actionbar_statistic_edit : R.layout.layout_actionbar_statistic_add, null);

        actionBarView.findViewById( R.id.action_save).setOnClickListener( this);
        actionBarView.findViewById( R.id.action_cancel).setOnClickListener( this);

        // The mask turns the custom view on and home and title off.
        getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setCustomView( actionBarView, new androidx.appcompat.app.ActionBar.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        setContentView( R.layout.layout_no_decor);
        
        // The fragment is created only on first creation; after recreation the FragmentManager
        // restores it and it is found again by the "f-criteria" tag.
        if ( savedInstanceState == null) {
        	
			DataCriteria data = getIntent().getParcelableExtra( "a-data-criteria");

        	criteriaFragment = new EditCriteriaFragment();
    		Bundle editArguments = new Bundle();
    		// Without incoming criteria the fragment edits a new, empty DataCriteria.
    		if ( data == null) 
    			data = new DataCriteria();
    		editArguments.putParcelable( "CRITERIA", data);

    		criteriaFragment.setArguments( editArguments);
	        
            final FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add( R.id.details, criteriaFragment, "f-criteria").commit();
        }else {
        	criteriaFragment = (EditCriteriaFragment)getSupportFragmentManager().findFragmentByTag( "f-criteria");
        }
	}

	@Override
	public void onClick(View view) {

        switch ( view.getId()) {
			case R.id.action_save:
				// The inputs are copied into the criteria before validation, so the returned
				// object holds what is on screen.
				criteriaFragment.criteria.setDescription( criteriaFragment.descriptionInput.getText().toString());
				criteriaFragment.criteria.setTag( criteriaFragment.tagInput.getText().toString());
				criteriaFragment.criteria.setColor( criteriaFragment.colorCircle.getColor());
				final DataCriteria criteria = criteriaFragment.criteria;
				// At least one of description or tag is required; e.g. an empty description with
				// tag "work" passes.
				if( TextUtils.isEmpty( criteria.getDescription()) && TextUtils.isEmpty( criteria.getTag()))
				{
					Toast.makeText( this, R.string.msg_empty_input_warning, Toast.LENGTH_SHORT).show();
					AnimationUtils2.shake( criteriaFragment.descriptionInput);
					AnimationUtils2.shake( criteriaFragment.tagInput);
				} else {
					// The launching intent is reused, so its original extras travel back with the
					// result.
					final Intent intent = getIntent();
					intent.putExtra( "r-data-criteria", criteria);
					setResult( Activity.RESULT_OK, intent);
					finish();
				}
				break;
			case R.id.action_cancel:
				setResult( Activity.RESULT_CANCELED);
				finish();
				// Set after finish so the activity exits with the push-down animation.
				overridePendingTransition( 0, R.anim.push_down_out);
				break;
			default:
				break;
		}
	}

    @Override
    public final void onBackPressed()
    {
        super.onBackPressed();

        setResult( Activity.RESULT_CANCELED);

        // The same exit animation as the cancel button.
        overridePendingTransition( 0, R.anim.push_down_out);
    }
}
