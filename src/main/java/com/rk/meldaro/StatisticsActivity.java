/*
 * Shows the saved statistics cards in a RecyclerView filled by a StatisticsLoader, with search,
 * drag reordering and an undo bar. Every reload uses loader id 0; a restart whose bundle carries
 * "statistic_edited" makes onLoadFinished scroll to that card and start a highlight runnable,
 * while an empty bundle just reloads. Search text is debounced through searchRunnable before
 * reloading. Adding a card beyond the free limit is gated on the billing status of two products: a
 * purchase goes straight to StatisticsAddEditActivity, otherwise a pending notice or the promo is
 * shown. upgradeFrom remembers that the promo was opened from the add action, so a finished
 * purchase continues into adding.
 */
package com.rk.meldaro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.d_2;
import com.rk.meldaro.widget.UndoBar;
import com.rk.billing.Product;
import com.rk.meldaro.util.statistics.StatsCriteria;
import com.rk.meldaro.widget.PaddedRecyclerView;
import com.rk.meldaro.widget.UndoListener;
import com.rk.meldaro.widget.statistics.OnStatisticsCardActionListener;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.stats.ui.BillingActivity;
import app.stats.ui.StatisticsActionRunnable;
import app.stats.ui.StatisticsAdapter;
import app.stats.ui.StatisticsLoader;
import app.stats.ui.StatisticsReorderCallback;

import app.colorpicker.FeatureDialog;
import app.colorpicker.StatisticsPromoFragment;

import app.backup2.AnimationUtils3;

import app.billing2.StateHolder;

import app.meldaro.db.TimeRecordContract;

import app.statistics.StatisticsContract;

import statistics.StatisticsQuery;

import purchase.Products;
import purchase.StoreHolder;

public class StatisticsActivity extends BillingActivity implements
		OnStatisticsCardActionListener, UndoListener, LoaderManager.LoaderCallbacks<List<StatsCriteria>>,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener{

	/**
	 * Captured once when the class is initialized and shared by every instance.
	 */
	public static final Date initTime = new Date();
	
	public PaddedRecyclerView recyclerView;
	public SearchView searchView;
    public TextView emptyView;
    public UndoBar undoBar;


    public StatisticsAdapter adapter;

    public LinearLayoutManager layoutManager;
    
	/**
	 * Current filter text, null or empty for no filter; saved across recreation and copied into
	 * both the loader and the adapter.
	 */
	public String searchQuery;
	/**
	 * Set to 2 when the promo was opened from the add action; purchase callbacks then continue
	 * into startAddStatistics, while any other value only dismisses the promo.
	 */
	public int upgradeFrom = 0;
    /**
     * Posted with a delay after each query change (see onQueryTextChange), so a burst of typing
     * triggers one reload.
     */
    public final StatisticsActionRunnable searchRunnable = new StatisticsActionRunnable( this, 1);

    @Override
    public final List< Product> getProducts()
    {
        return Arrays.asList( new Product[]{ Products.STATISTICS, Products.STATISTICS_PRO, Products.STATISTICS_PRO_UPGRADE});
    }

    @Override
	public final void onLoadFinished( final Loader< List< StatsCriteria>> loader, final List< StatsCriteria> results) {

		// Filter and list are handed over first; the adapter is told to refresh only after the
		// scroll handling below.
		adapter.filterQuery = searchQuery;
		adapter.statistics = results;
		
		// The criteria is set only when the loader was restarted with "statistic_edited"; the cast
		// goes through raw Loader because of the generic type.
		StatsCriteria criteria = ((StatisticsLoader)(Loader) loader).criteria;
		if( null != criteria){
			int scrollTo = -1;
			// Linear search by id; e.g. if the edited card's id matches the item at index 3,
			// scrollTo becomes 3.
			for ( int i = 0, highBound = results.size(); i < highBound; i++) {
				StatsCriteria singleCriteria = adapter.statistics.get( i);
				if( TextUtils.equals( singleCriteria.getId(), criteria.getId())){
					scrollTo = i;
					break;
				}
			}
			
            if( -1 != scrollTo) recyclerView.smoothScrollToPosition( scrollTo);
            // The highlight runnable is posted 200 ms later and receives scrollTo even when no
            // card matched.
            recyclerView.postDelayed( new com.rk.meldaro.widget.ForegroundStartRunnable( recyclerView, scrollTo, -1, adapter), 200);
            
			((StatisticsLoader)(Loader) loader).criteria = null;
		}
		adapter.notifyDataSetChanged();

        if ( 0 == results.size()) {

            // Auto-generation is tried only when no search is active and the activity is not
            // finishing.
            if( TextUtils.isEmpty( searchQuery) && ! isFinishing())
            {
                // Generate statistics once when the list is empty
                final SharedPreferences preferences = android.support.v4.media.session.AppPreferences.config( getApplicationContext());
                if( ! preferences.getBoolean( "pref-statistcs-already-generated", false))
                {
                    // The flag is committed before the work is posted, so the generation happens
                    // at most once for these preferences.
                    preferences.edit().putBoolean( "pref-statistcs-already-generated", true).commit();
                    new Handler().post( new StatisticsActionRunnable( this, 0));
                }
            }
            emptyView.setVisibility( View.VISIBLE);
        }else {
            emptyView.setVisibility( View.GONE);
        }
	}

	@Override
	public final void onLoaderReset( final Loader< List< StatsCriteria>> loader) {
	}

    @Override
    public final Loader< List< StatsCriteria>> onCreateLoader( final int id, final Bundle args)
    {

        // args must not be null. initLoader and onClose pass an empty Bundle, which yields null here
        // and means there is no card to scroll to.
        StatsCriteria satisticToFind = args.getParcelable( "statistic_edited");

        String searchText = searchQuery;

        // Both URIs are handed to the loader together with the query and the filter.
        final Uri [] uris = new Uri []{ TimeRecordContract.CONTENT_URI, StatisticsContract.MANUAL_NOTIFY_URI};
        final StatisticsLoader statsLoader = new StatisticsLoader( this, uris);
        statsLoader.criteria = satisticToFind;
        statsLoader.stats = new StatisticsQuery();
        statsLoader.filterText = searchText;

        return (Loader) statsLoader;
    }
	
	@Override
	public final void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
        setContentView( R.layout.layout_statistics);

        final View undoBarView = findViewById( R.id.statistics_edit_undo_bar);
        undoBar = AnimationUtils3.animateView( undoBarView, this);
		
		if( null != savedInstanceState){
  			searchQuery = savedInstanceState.getString( "state-search-query");
			upgradeFrom = savedInstanceState.getInt( "state-upgrade-from");
		}

        // Loader id 0 is the one restartLoader reuses everywhere; the empty bundle means no card
        // to scroll to.
        LoaderManager.getInstance( this).initLoader( 0, new Bundle(), this);
		
		getSupportActionBar().show();
		getSupportActionBar().setDisplayHomeAsUpEnabled( true);

        emptyView = ( TextView) findViewById( R.id.empty_view);
		
        adapter = new StatisticsAdapter();
        adapter.actionListener = this;
        // Stays null until the first onLoadFinished.
        adapter.statistics = null;
        adapter.editListener = this;
        adapter.setHasStableIds( true);
		
		layoutManager = new LinearLayoutManager( this);
		
		recyclerView = ( PaddedRecyclerView) findViewById( R.id.list_common);
		
		recyclerView.setLayoutManager( layoutManager);
		recyclerView.setAdapter( adapter);

        final Resources res = getResources();
        TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 48, res.getDisplayMetrics());
        // A 15 dp limit converted to pixels for the reorder callback.
        final float moveMaxSide = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 15, res.getDisplayMetrics());
        final ItemTouchHelper reorderManager = new ItemTouchHelper( new StatisticsReorderCallback( this, moveMaxSide));

        // Attach the reorder helper to the list, detaching it from a previous one first
        reorderManager.attachToRecyclerView( recyclerView);
    }

	@Override
	public final boolean onCreateOptionsMenu( Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_statistics, menu);
		
		final MenuItem searchItem = menu.findItem( R.id.search_statistics);
		searchView = ( SearchView) searchItem.getActionView();

        // The query is restored before the listeners are attached, so setting it here does not
        // fire onQueryTextChange and restart the debounce.
        if( ! TextUtils.isEmpty( searchQuery)){
            searchView.setQuery( searchQuery, false);
            searchView.setIconified( false);
        }
        searchView.setOnQueryTextListener( this);
        searchView.setOnCloseListener( this);
		
		return super.onCreateOptionsMenu( menu);
	}

    @Override
    public final void onBillingResult( final d_2 responseCode)
    {
        if( 1 != responseCode.b) {
            Toast.makeText( this, responseCode.a, Toast.LENGTH_LONG).show();
        }
    }
	
	@Override
	public final boolean onOptionsItemSelected( MenuItem item) {
		switch ( item.getItemId()) {
			case 2131296702:
                final StateHolder sh = StoreHolder.store;
                final d_2 statsToPro = sh.getStatus( Products.STATISTICS_PRO);
                final d_2 toProStats = sh.getStatus( Products.STATISTICS_PRO_UPGRADE);
                // Either the pro product or the upgrade product counts; both statuses are compared
                // against the same codes.
                final boolean purchased = statsToPro.b == 281 || toProStats.b == 281;
                final boolean pending = statsToPro.b == 821 || toProStats.b == 821;
				// Adding proceeds while adapter.getItemCount() is below 5 or a paid product is purchased.
				// Otherwise a pending purchase shows its notice and anything else shows the promo.
				if( adapter.getItemCount() < 5 || purchased){
					startAddStatistics();
				}else {
                    final FragmentManager fm = getSupportFragmentManager();
                    final DialogFragment dialog;
                    if( pending)
                    {
                        dialog = FeatureDialog.newInstance( R.string.msg_billing_purchase_pending);
                        dialog.show( fm, "statistics_pending");
                    }
                    else
                    {
                        // Marks that the add flow should resume once the purchase completes.
                        this.upgradeFrom = 2;
                        dialog = new StatisticsPromoFragment();
                        dialog.setArguments( null);
                        dialog.show( fm, "buy_statistics_pro");
                    }
				}
				return true;
            case android.R.id.home:
                // The home arrow behaves like the back button.
                onBackPressed();
                return true;
			case R.id.search_statistics:
                this.searchView.setIconified( false);
                return true;
			default:
				return super.onOptionsItemSelected( item);
		}
	}

    /**
     * Closes any open promo first. The new card's display order comes from the first visible card,
     * and is 0 when findFirstVisibleItemPosition() gives -1.
     */
    public final void startAddStatistics() {
        final FragmentManager fm = getSupportFragmentManager();
        final StatisticsPromoFragment statisticsPromo = ( StatisticsPromoFragment) fm.findFragmentByTag( "buy_statistics_pro");
        if( null != statisticsPromo)
        {
            statisticsPromo.dismiss();
        }

        final Intent activityIntent = new Intent();
        activityIntent.setClass( this, StatisticsAddEditActivity.class);
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        // E.g. first visible position 4 whose card has display order 12 passes 12; an empty or
        // unlaid list passes 0.
        int previousOrder = -1 == firstVisible ? 0 : adapter.statistics.get( firstVisible).getDisplayOrder();
        activityIntent.putExtra( "arg-display-order", previousOrder);
		// Request code 1; the result is handled in onActivityResult.
		startActivityForResult( activityIntent, 1);
	}

	@Override
	public final void insertRecords( final Parcelable result)
	{
        if( null != result){
            final ContentResolver cr = getContentResolver();
            final StatsCriteria value = ( StatsCriteria) result;
            value.setId( null);
            StatisticsQuery.save( value, cr);
            
            // Restarting with the saved value makes onLoadFinished scroll to it.
            final Bundle loaderArgs = new Bundle();
            loaderArgs.putParcelable( "statistic_edited", value);
            final LoaderManager lm =  LoaderManager.getInstance( this);
	        lm.restartLoader( 0, loaderArgs, this);
        }
	}
	
	@Override
	public final void onProductOwned( final Product purchase)
	{
        if( "statistics_to_pro_upgrade".equals( purchase.id)){
            // Show purchase pending dialog
            final FeatureDialog feature = FeatureDialog.newInstance( R.string.msg_billing_purchase_pending);
            feature.show( getSupportFragmentManager(), "statistics_pending");
        }
	}

    @Override
    public final void onProductPurchased(final Product purchase) {
        if( "statistics_to_pro_upgrade".equals( purchase.id)){
            // With upgradeFrom 2 the interrupted add resumes; otherwise only an open promo is
            // dismissed.
            switch( upgradeFrom){
                case 2:
                    startAddStatistics();
                    break;
                default:
                    final FragmentManager fm = getSupportFragmentManager();
                    final StatisticsPromoFragment statisticsPromo = ( StatisticsPromoFragment) fm.findFragmentByTag( "buy_statistics_pro");
                    if( null != statisticsPromo)
                    {
                        statisticsPromo.dismiss();
                    }
            }
        }
    }

    @Override
    public final void refreshStatistics()
    {
        final FragmentManager fm = getSupportFragmentManager();
        final StatisticsPromoFragment statisticsPromo = ( StatisticsPromoFragment) fm.findFragmentByTag( "buy_statistics_pro");
        if( null != statisticsPromo)
        {
            final StateHolder sh = StoreHolder.store;
            final d_2 statsToPro = sh.getStatus( Products.STATISTICS_PRO);
            final d_2 toProStats = sh.getStatus( Products.STATISTICS_PRO_UPGRADE);
            final boolean purchased = statsToPro.b == 281 || toProStats.b == 281;
            final boolean pending = statsToPro.b == 821 || toProStats.b == 821;
            if( purchased)
            {
                // Continue adding or dismiss dialog
                switch( upgradeFrom)
                {
                    case 2:
                        startAddStatistics();
                        break;
                    default:
                        statisticsPromo.dismiss();
                }
            }
            else if( pending)
            {
                final FeatureDialog feature = FeatureDialog.newInstance( R.string.msg_billing_purchase_pending);
                feature.show( fm, "statistics_pending");
            }
            else if( null != statisticsPromo.getView())
            {
                // show buy button
                statisticsPromo.bindPrice( statisticsPromo.getView());
            }
        }
    }

    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data);
		
		// Cancelled results are ignored. Both request codes restart the loader with the returned
		// "arg-statistics" so the list scrolls to that card.
		if( Activity.RESULT_OK == resultCode){
			switch ( requestCode) {
				case 1:
		            final Bundle loaderArgs = new Bundle();
		            loaderArgs.putParcelable( "statistic_edited", data.getParcelableExtra( "arg-statistics"));
		            final LoaderManager lm =  LoaderManager.getInstance( this);
			        lm.restartLoader( 0, loaderArgs, this);
					break;
					
				case 2:

		            final Bundle loaderArgs2 = new Bundle();
		            loaderArgs2.putParcelable( "statistic_edited", data.getParcelableExtra( "arg-statistics"));
		            final LoaderManager lm2 =  LoaderManager.getInstance( this);
			        lm2.restartLoader( 0, loaderArgs2, this);
					break;
				default:
					break;
			}
		}
	}

    @Override
    public final void onSaveInstanceState( final Bundle outState)
    {
        super.onSaveInstanceState( outState);
        if( null != undoBar){
            // Saved so the undo bar can be restored after recreation.
            outState.putCharSequence( "undo_message", ( CharSequence) undoBar.message);
            outState.putParcelable( "undo_token", ( Parcelable) undoBar.token);
        }
        outState.putString( "state-search-query", searchQuery);
        outState.putInt( "state-upgrade-from", upgradeFrom);
    }

    @Override
    public final void onRestoreInstanceState( final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState( savedInstanceState);
        // undoBar is created in onCreate, which runs before this callback.
        if( null != undoBar){
            undoBar.restore( savedInstanceState);
        }
    }

    @Override
    public final boolean onQueryTextChange( final String text)
    {
        searchQuery = text;

        // Debounce: each change cancels the pending reload and posts it again 400 ms later; e.g.
        // three keystrokes 100 ms apart give a single reload 400 ms after the last one.
        searchView.removeCallbacks( searchRunnable);
        searchView.postDelayed( searchRunnable, 400);
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit( final String text) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public final boolean onClose() {
        // Closing clears the filter and reloads the full list with an empty bundle, so nothing is
        // scrolled to; returning false lets the SearchView collapse as usual.
        searchQuery = null;
        final Bundle bundle = new Bundle();
        LoaderManager.getInstance( this).restartLoader( 0, bundle, this);
        return false;
    }
}
