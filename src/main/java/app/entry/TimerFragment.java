/*
 * Shows the time record currently being tracked and acts on it. A QueryLoader over the time-record
 * and tag content URIs delivers a Stopwatch, and onLoadFinished copies its name, description,
 * times and state into fields and views, then sets up the chronometer, toggle button and status
 * text. Click handlers work from those cached fields: the toggle stops a running record or inserts
 * a new one and restarts the loader, while the action button, or share when "share-stop-on-share"
 * is set, finishes the record and publishes a state-4 Stopwatch. The toggle acts only while ready
 * is true; a finished load sets it and a toggle clears it. The host must implement
 * TrackingListener and is also cast to MainActivity.
 */
package app.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;
import app.backup2.TimeRecordUtils;
import app.billing2.WidgetUpdater;
import app.eventbus.EventBus;
import app.eventbus.EventSubscriber;
import app.events.StopTickingEvent;
import app.stats.ui.QueryLoader;
import app.tasks.SwitchClickListener;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.EditTimeRecordActivity;
import com.rk.meldaro.MainActivity;
import com.rk.meldaro.R;
import com.rk.meldaro.service.GCalendarWorker;
import com.rk.meldaro.util.annotation.EventHandlerMethod;
import com.rk.meldaro.widget.SpannableChronometer;

import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

public class TimerFragment extends Fragment implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, EventSubscriber {
	public SpannableChronometer chronometer;
	public Button actionButton;
	public ImageButton toggleButton;
	public ImageButton shareButton;
	public TextView nameText;
	public TextView descriptionText;
	public TextView startText;
	public TextView statusText;
	public View detailsView;

	public EntryInfoFragment minMaxFragment;
	public TimeRecordsFragment notificationFragment;

	public ImageView tickingIcon;

	/**
	 * Set in onAttach and cleared in onDetach. onLoadFinished casts it to MainActivity, so it must
	 * be non-null when a load finishes.
	 */
	public TrackingListener listener;

	public String   title;
	public String   description;
	/**
	 * Epoch milliseconds, copied from the last loaded Stopwatch; onClick uses them for the share
	 * duration and the finish time.
	 */
	public long     startTime;
	public long     stopTime;
	public long     accumulatedTime;
	public boolean  running;
	/**
	 * The Stopwatch state. onLoadFinished skips any record in state 4, which is also the state
	 * onClick publishes after finishing.
	 */
	public int      recordState;
	/**
	 * Set true only at the end of a full onLoadFinished; the toggle branch of onClick acts only
	 * while it is true, then clears it.
	 */
	public boolean  ready;

    /**
     * Taken from Stopwatch.baseTime; passed to the edit activity, share, stop and finish calls,
     * and to the info fragment's "arg-d" argument.
     */
    public long recordId;

    @Override
    public final void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Without this call, onPrepareOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu( true );
    }

	@Override
	public final View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.fragment_tracking, container, false );
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public final boolean onOptionsItemSelected( final MenuItem item ) {
		// The same item that onPrepareOptionsMenu makes visible as editItem. It opens the editor
		// with the cached record id and state; any other item returns false so other handlers can
		// take it.
		if (2131296704 == item.getItemId()) {
			final Intent intent = new Intent();
			intent.putExtra( "_id_", recordId );
			intent.putExtra( "arg_record_state", recordState );
			intent.setClass( getActivity(), EditTimeRecordActivity.class );
			startActivity( intent );
			return true;
		}
		return false;
	}

	@Override
	public final void onPrepareOptionsMenu( final Menu menu ) {
		final MenuItem editItem = menu.findItem( 2131296704 );
		final MenuItem shownItem = menu.findItem( 2131296718 );
		final MenuItem hiddenItem = menu.findItem( 2131296713 );
		// Each lookup may return null when the menu in use lacks that item, so every visibility
		// change is guarded.
		if (null != hiddenItem) {
			hiddenItem.setVisible( false );
		}
		if (null != shownItem) {
			shownItem.setVisible( true );
		}
		if (null != editItem) {
			editItem.setVisible( true );
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so StopTickingEvent changes the icon only
		// while the fragment is started.
		EventBus.instance.registry.register( this, true );
	}

	@Override
	public final void onStop() {
		super.onStop();
		EventBus.instance.unregister( this );
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		detailsView           = view.findViewById( R.id.tracking_details );
		actionButton          = (Button) view.findViewById( R.id.start_or_stop_button );
		actionButton.setOnClickListener( this );
        tickingIcon           = (ImageView) view.findViewById( R.id.icon_ticking );
        tickingIcon.setOnClickListener( new SwitchClickListener( 11, this ) );
		toggleButton          = (ImageButton) view.findViewById( R.id.toggle_or_add_button );
		toggleButton.setOnClickListener( this );
		shareButton           = (ImageButton) view.findViewById( R.id.share_button );
        shareButton.setOnClickListener( this );
		nameText              = (TextView) view.findViewById( R.id.text_item_main_line1 );
		descriptionText              = (TextView) view.findViewById( R.id.text_item_description );
        descriptionText.setOnClickListener( this );
		chronometer           = (SpannableChronometer) view.findViewById( R.id.l_chronometer );
		startText             = (TextView) view.findViewById( R.id.start_time );
		statusText             = (TextView) view.findViewById( R.id.status_text );

		// Loader id 0 is the one that restartLoader and getLoader(0) refer to later in this class.
		getLoaderManager().initLoader( 0, null, this );

		final FragmentManager fragmentManager = getChildFragmentManager();
		// Only a restore can already hold the nested fragments, so the tag lookup is skipped on a
		// first creation.
		if (null != savedInstanceState) {
			minMaxFragment = (EntryInfoFragment) fragmentManager.findFragmentByTag( "min-max-tag" );
			notificationFragment = (TimeRecordsFragment) fragmentManager.findFragmentByTag( "notif-tag" );
		}
		FragmentTransaction transaction = null;
		// The fragment's arguments must be set, because "_id_" is read here and passed on as
		// "arg-d". Both missing children share one transaction, which is committed only if
		// something was added.
		if (null == minMaxFragment) {
            final Bundle arguments = getArguments();

            final Random random = TimeRecordUtils.random;

            final long id = arguments.getLong("_id_");
            final Bundle args = new Bundle(2);
            args.putLong( "arg-d", id );

            minMaxFragment = new EntryInfoFragment();
            minMaxFragment.setArguments( args );

			transaction = fragmentManager.beginTransaction();
			transaction.add( R.id.min_max_nested_fragment, minMaxFragment, "min-max-tag" );
		}
		if (null == notificationFragment) {
			notificationFragment = new TimeRecordsFragment();
			if (null == transaction) {
                transaction = fragmentManager.beginTransaction();
            }
			transaction.add( R.id.notifications_nested_fragment, notificationFragment, "notif-tag" );
		}
		if (null != transaction) {
            // commitAllowingStateLoss does not throw if the state has already been saved, but such
            // a commit may be lost on restore.
            transaction.commitAllowingStateLoss();
        }
	}

    /**
     * Maps the "ticking" preference values 0 to 3 to one icon each; any other value leaves
     * drawable at 0, which is passed as it stands.
     */
    public final void updateTickingIcon( final FragmentActivity context ) {
        final SharedPreferences prefs = android.support.v4.media.session.AppPreferences.config( context );
        int drawable = 0;
        switch (prefs.getInt("ticking", 0)) {
            case 0:
                drawable = R.drawable.ic_ondemand_video_black_24dp;
                break;
            case 1:
                drawable = R.drawable.ic_timer_white_24dp;
                break;
            case 2:
                drawable = R.drawable.ic_timer_off_white_24dp;
                break;
            case 3:
                drawable = R.drawable.ic_replay_white_24dp;
                break;
        }
        tickingIcon.setImageResource( drawable );
    }

	@Override
	public final Loader<Object> onCreateLoader( final int id, final Bundle args ) {
		// Watches both the time-record and tag URIs, so a change to either one brings a new
		// Stopwatch to onLoadFinished.
		return new QueryLoader( getActivity(), new Uri[]{
				TimeRecordContract.CONTENT_URI,
                TagContract.CONTENT_URI
		}, 1 );
	}

	@Override
	public final void onLoadFinished( final Loader<Object> loader, final Object object ) {
		// The loader's result must be a Stopwatch. It is published before the state check, so a
		// record in state 4 is still published even though the views are left unchanged.
		final Stopwatch currentRecord = (Stopwatch) object;
        final FragmentActivity activity = getActivity();
        TimeRecordRepository.publishRecord( activity, currentRecord );
		if (4 != currentRecord.state) {
			title = currentRecord.name;
			description = currentRecord.description;
			startTime = currentRecord.startedAt;
			recordId = currentRecord.baseTime;
            final int tagColor = currentRecord.flags;

            final EntryInfoFragment minMax = (EntryInfoFragment) getChildFragmentManager().findFragmentByTag("min-max-tag");
            // The info fragment is reloaded only when its id argument differs. For example, a
            // stored 12 and a loaded 15 set "arg-d" to 15 and restart its loader 0; a missing
            // argument reads as -1 and is always replaced.
            if (null != minMax && recordId != minMax.getArguments().getLong("arg-d", -1 ) ){
                minMax.getArguments().putLong("arg-d", recordId);
                minMax.getLoaderManager().restartLoader(0, null, minMax);
            }

            android.support.v4.media.session.AppPreferences.saveCurrentId(activity, recordId);

            nameText.setText( TimeRecordUtils.quoteNote( title ) );
            TimeRecordUtils.setTagLabel( description, tagColor, descriptionText );

            recordState   = currentRecord.state;
            running = currentRecord.isRunning();
            accumulatedTime = currentRecord.baseOffset;
			// The chronometer base is set for both states; the started flag below decides whether
			// it ticks.
			final long newChronoBase = currentRecord.elapsedTime();
			chronometer.setBase( newChronoBase );
			final long timeToSet;
			// When running, the start time is shown, with the "resumed" label if earlier time was
			// accumulated (baseOffset > 0), otherwise the "start" label. When paused, stopTime
			// comes from Stopwatch.accumulated and is shown instead.
			if (running) {
				chronometer.started = true;
				chronometer.updateRunning();
				toggleButton.setBackgroundResource( R.drawable.selector_gray_pressed_selected );
				toggleButton.setImageResource( R.drawable.ic_pause_white_24dp );
				timeToSet = startTime;
                if (0L < currentRecord.baseOffset) {
                    statusText.setText(R.string.resumed_);
                } else {
                    statusText.setText(R.string.start);
                }
			} else {
				chronometer.started = false;
				chronometer.updateRunning();
				stopTime = currentRecord.accumulated;
				toggleButton.setBackgroundResource( R.drawable.selector_green_pressed_selected );
				toggleButton.setImageResource( R.drawable.ic_play_arrow_white_24dp );
				timeToSet = stopTime;
                statusText.setText(R.string.paused_);
			}

            final DateFormat timeFormat = TimeRecordUtils.getTimeFormat( startText.getContext() );
            startText.setText( timeFormat.format(new Date(timeToSet)) );

            updateTickingIcon( activity );

			detailsView.setVisibility( View.VISIBLE );

            // The notes fragment is refreshed only when the main activity's slot currently holds a
            // NotesFragment.
            final MainActivity mainActivity = ( MainActivity ) this.listener;
            final Fragment fragmentByTag = mainActivity.getSupportFragmentManager().findFragmentByTag( "MAIN_ACITIVITY-RECENT_OR_NOTES" );
            if ( fragmentByTag instanceof NotesFragment ) {
                ( ( NotesFragment ) fragmentByTag ).loadData();
            }

            // The tracking layout is revealed only when the activity flagged a status screen; both
            // flags are reset so that this happens once.
            if ( mainActivity.wasStatusShown ) {
                mainActivity.wasUpgradeShown = false;
                mainActivity.wasStatusShown = false;
                mainActivity.revealLayout.showTracking();
            }

			// Set last, so a toggle tap is accepted only after the views and cached fields hold
			// this record.
			ready = true;
		}
	}

    @EventHandlerMethod
    public void onEvent(final StopTickingEvent event) {
        // Re-reads the "ticking" preference whenever a StopTickingEvent is delivered.
        updateTickingIcon( getActivity() );
    }

	@Override
	public final void onLoaderReset( final Loader<Object> loader ) {
		// Do nothing.
	}

	@Override
	public final void onAttach( final Activity activity ) {
		super.onAttach( activity );

		try {
			// A host that does not implement TrackingListener fails at attach time, with a message
			// naming the activity.
			listener = (TrackingListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException( activity.toString()
					+ " must implement OnStopTrackingListener" );
		}

	}

	@Override
	public final void onClick( final View view ) {
		// After detaching, getActivity would return null, so clicks are ignored.
		if (!isAdded()) {
			return;
		}
		final Context context = view.getContext();
		final FragmentActivity activity = getActivity();
		boolean handled = false;
        if (view == shareButton) {
            final boolean exit = android.support.v4.media.session.AppPreferences.config( context ).getBoolean( "share-stop-on-share", false );
            // Share duration is the accumulated time plus the current running stretch. For
            // example, 600000 ms accumulated with a start 120000 ms ago gives 720000 ms.
            long shareTime = accumulatedTime;
            if (running) {
                shareTime += TimeRecordUtils.nowTruncatedToSecond() - startTime;
            }
            TimeRecordUtils.shareRecord(recordId, shareTime, true, activity);
            handled = exit;
        }
		// Finish path, reached from the action button or from a share when the stop-on-share
		// preference is true. It sets the activity flags the opposite way to onLoadFinished and
		// shows the idle layout.
		if (view == actionButton || handled) {
            final MainActivity mainActivity = ( MainActivity ) activity;
            mainActivity.wasUpgradeShown = true;
            mainActivity.wasStatusShown = false;
            mainActivity.revealLayout.showIdle();

            final FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            final Fragment notes = fragmentManager.findFragmentByTag( "MAIN_ACITIVITY-RECENT_OR_NOTES" );
            if ( notes instanceof NotesFragment ) {
                ( ( NotesFragment ) notes ).getLoaderManager().getLoader(0).stopLoading();
            }

            // The tag lookup can return this fragment itself. Its loader and the nested fragments'
            // loaders are stopped, each only while attached, so they do not reload during the
            // finish; any failure is only logged.
            final Fragment timerFragment = fragmentManager.findFragmentByTag( "MAIN_ACTIVITY-START_OR_STOP" );
            if ( timerFragment instanceof TimerFragment ) {
                final TimerFragment timer = ( TimerFragment ) timerFragment;
                try {
                    if (timer.isAdded() && !timer.isDetached() && null != timer.getActivity()) {
                        timer.getLoaderManager().getLoader(0).stopLoading();
                        final Fragment notifications = timer.notificationFragment;
                        if (notifications.isAdded() && !notifications.isDetached() && null != notifications.getActivity()) {
                            notifications.getLoaderManager().getLoader(0).stopLoading();
                        }
                        final Fragment minMax = timer.minMaxFragment;
                        if (minMax.isAdded() && !minMax.isDetached() && null != minMax.getActivity()) {
                            minMax.getLoaderManager().getLoader(0).stopLoading();
                        }
                    }
                } catch (final Exception e) {
                    Log.w( "T", "Error has occurred during resource releasing" );
                }
            }

            // Cleared so that a toggle tap before the next load does nothing.
            ready = false;
            WidgetUpdater.hideWidgets( context );

            // A running record stops now; a paused one keeps the stopTime copied from the last
            // load.
            if (running) {
                stopTime = TimeRecordUtils.nowTruncatedToSecond();
            }

            TimeRecordRepository.finishRecord( context, recordId, stopTime );

            // Removes the id that onLoadFinished saved, so no record is marked as current.
            android.support.v4.media.session.AppPreferences.config( context ).edit().remove( "current-id" ).commit();

            // An idle placeholder: id -1 and state 4, keeping the last title and description.
            // onLoadFinished skips this state when it comes back from the loader.
            final Stopwatch newTopData = new Stopwatch();
            newTopData.baseTime = -1;
            newTopData.state = 4;
            newTopData.name = title;
            newTopData.description = description;

            TimeRecordRepository.publishRecord( context, newTopData );

            chronometer.started = false;
            chronometer.updateRunning();
		} else if (view == toggleButton) {
			// ready is cleared before acting, so repeated taps before the restarted loader
			// delivers are ignored.
			if (ready) {
                ready = false;

				final LoaderManager loaderManager = getLoaderManager();

				// A running record is stopped, and a calendar update for its id is queued when
				// "gcalendar-update-enabled" is true. A paused record instead gets a new record
				// inserted with the cached title and description.
				if (running) {
                    TimeRecordRepository.stopRecord( context.getContentResolver(), recordId );

                    final long[] ids = { recordId };
                    if (android.support.v4.media.session.AppPreferences.config( context ).getBoolean( "gcalendar-update-enabled", false )) {
                        GCalendarWorker.enqueueUpdate( context, 1, ids );
                    }
                    chronometer.started = false;
                    chronometer.updateRunning();
                } else {
                    TimeRecordRepository.insertRecord( activity.getContentResolver(), title, description );
				}

				// The restarted loader brings the changed state to onLoadFinished, which sets
				// ready again.
				loaderManager.restartLoader( 0, null, this );
			}

        } else if (view == descriptionText) {
            // Opens the tag editor for the cached description text.
            TimeRecordUtils.openTagForEdit( getActivity(), description );
        }
	}
}
