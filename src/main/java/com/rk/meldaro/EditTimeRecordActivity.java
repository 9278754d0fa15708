/*
 * Lets the user edit an existing time record and save it through the content provider. onCreate
 * builds a custom action bar with accept and discard buttons, reads recordState from the intent
 * extras, and adds a notes fragment and a details fragment on first creation; both fragments
 * receive the same extras bundle. On accept, onClick reads description, tag and start/end dates
 * from the details fragment and validates them. If they pass, it writes the record, calls
 * TimeRecordRepository.notifyChanged and may enqueue a calendar update. Each failed check shows a
 * toast, shakes the offending field and leaves the screen open. Date changes reported by a time
 * fragment are forwarded to the details fragment's date range helper.
 */
package com.rk.meldaro;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.stats.ui.LoaderActivity;
import app.entry.ActivityListener;
import app.entry.AddEntryFragment;
import app.entry.AnchorProvider;
import app.entry.DateChangeListener;
import app.entry.NotesFragment;
import app.meldaro.db.TimeRecordContract;
import app.billing2.WidgetUpdater;
import app.backup2.AnimationUtils2;
import app.backup2.TimeRecordRepository;
import app.backup2.TimeRecordUtils;

import com.rk.meldaro.fragment.EditTimeFragment;
import com.rk.meldaro.service.GCalendarWorker;

import java.text.DateFormat;
import java.util.Date;

public class EditTimeRecordActivity extends LoaderActivity implements AnchorProvider, View.OnClickListener, ActivityListener,
        DateChangeListener {
    /**
     * Tags let onCreate, onClick and onDateChanged find the same fragment instances again,
     * including after the activity is recreated.
     */
    private static final String FRAGMENT_TAG_DETAILS = EditTimeRecordActivity.class.getSimpleName() + "-DETAILS";

    private static final String FRAGMENT_TAG_NOTES = EditTimeRecordActivity.class.getSimpleName() + "-NOTES";

    /**
     * Read in onCreate from "arg_record_state", defaulting to 4. The value 4 selects CONTENT_URI
     * and stores a duration; any other value uses ACTIVE_URI. The values 2 and 3 switch the labels
     * used in error messages.
     */
    public int recordState;

    /**
     * Precondition: the details fragment must already be added under FRAGMENT_TAG_DETAILS, because
     * the lookup result is dereferenced without a null check.
     */
    @Override
    public final void onDateChanged(EditTimeFragment editTimeFragment, Date date, int hour) {
        final AddEntryFragment fragmentDetails = (AddEntryFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAILS);
        fragmentDetails.dateRangeHelper.onDateChanged(editTimeFragment, date, hour);
    }

    /**
     * Handles the two action bar buttons. Accept runs the checks in order and uses break to leave
     * the switch without saving at the first failure. Discard closes the screen with the exit
     * animation.
     */
    @Override
    public void onClick(final View view) {
        switch(view.getId()) {
            case R.id.btn_accept:
                final AddEntryFragment detailsFragment = (AddEntryFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAILS);
                if(null != detailsFragment) {
                    final String descr = detailsFragment.descrField.getText().toString();
                    final String tag = detailsFragment.tagField.getText().toString();
                    final Date sdate = detailsFragment.startFragment.date;
                    final Date edate = detailsFragment.endFragment.date;
                    // The record id from the details fragment's arguments. It is only passed to
                    // the overlap check; -1 is used when the key is absent.
                    final long id = detailsFragment.getArguments().getLong("_id_", -1);
                    // getTrimmedLength ignores leading and trailing whitespace, so a description
                    // of only spaces is rejected the same way as an empty one.
                    if(TextUtils.isEmpty(descr) || 0 == TextUtils.getTrimmedLength(descr)) {
                        Toast
                                .makeText(this, R.string.info_description_cannot_be_blank, Toast.LENGTH_LONG)
                                .show();
                        AnimationUtils2.shake(detailsFragment.descrField);
                        break;
                    }

                    // Both flags come from the "config" preferences and default to false, so the
                    // stricter checks apply unless the user has enabled them.
                    final boolean allowEndTimeInFuture =
                            getSharedPreferences("config", MODE_PRIVATE)
                                    .getBoolean("val-allow-end-time-in-future", false);
                    final boolean allowOverlaps = getSharedPreferences("config", MODE_PRIVATE)
                            .getBoolean("val-allow-overlaps", false);
                    final String nameRunning;
                    final String nameCompleted;
                    final String nameDuration;
                    // For states other than 2 or 3, completed reuses the running label and
                    // duration takes the completed title. For states 2 and 3, completed becomes
                    // "<manual>/<running>" and duration takes the marker title.
                    if(2 != recordState && 3 != recordState) {
                        nameRunning = getString(R.string.title_records_running_event);
                        nameDuration = getString(R.string.title_records_completed_event);
                        nameCompleted = nameRunning;
                    } else {
                        nameRunning = getString(R.string.title_manual_event);
                        nameCompleted = nameRunning + "/" + getString(R.string.title_records_running_event);
                        nameDuration = getString(R.string.title_marker_event);
                    }
                    final DateFormat formatter = TimeRecordUtils.getStorageDateFormat();
                    final Date now = new Date();
                    // A null end date means the record is still running, so only the start is
                    // checked. It must be strictly in the past: a start equal to now gives a
                    // difference of 0 and is rejected.
                    if(null == edate) {
                        if(0 < now.getTime() - sdate.getTime()) {
                            // fine
                        } else {
                            Toast
                                    .makeText(this, getString(R.string.info_time_in_future, nameRunning),
                                            Toast.LENGTH_LONG)
                                    .show();
                            AnimationUtils2.shake(detailsFragment.startFragment.timeRow);
                            break;
                        }
                    } else {
                        // The end must be strictly after the start, so equal times are refused.
                        // The end-in-future check below is skipped when allowEndTimeInFuture is
                        // set.
                        if(0 >= edate.getTime() - sdate.getTime()) {
                            Toast
                                    .makeText(this,
                                            getString(R.string.info_start_time_must_be_less_than_end_time, nameDuration,
                                                    nameCompleted), Toast.LENGTH_LONG)
                                    .show();
                            AnimationUtils2.shake(detailsFragment.endFragment.timeRow);
                            break;
                        } else if(allowEndTimeInFuture || 0 < now.getTime() - edate.getTime()) {
                            // fine
                        } else {
                            Toast
                                    .makeText(this, getString(R.string.info_time_in_future, nameDuration),
                                            Toast.LENGTH_LONG)
                                    .show();
                            AnimationUtils2.shake(detailsFragment.endFragment.timeRow);
                            break;
                        }
                    }

                    // edate may be null here for a running record; the record's id is passed along
                    // with the range.
                    final boolean hasOverlap = TimeRecordUtils.hasOverlap(getApplicationContext(), sdate, edate, id);

                    if(allowOverlaps || !hasOverlap) {
                        // warn only if overlaps not allowed
                    } else {
                        final String mesg;
                        final View row;
                        // For a running record only the start row is shaken. For a completed
                        // record both the start and end rows are shaken.
                        if(null == edate) {
                            mesg = getString(R.string.info_start_time_overlap, nameRunning);
                            row = detailsFragment.startFragment.timeRow;
                        } else {
                            mesg = getString(R.string.info_time_overlap, nameRunning, nameDuration);
                            AnimationUtils2.shake(detailsFragment.startFragment.timeRow);
                            row = detailsFragment.endFragment.timeRow;
                        }

                        AnimationUtils2.shake(row);
                        Toast.makeText(this, mesg, Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Dates are written as strings in TimeRecordUtils' storage format. e_date is
                    // only put when an end exists, so saving a running record leaves that column
                    // out of the update.
                    final ContentValues values = new ContentValues();
                    values.put("s_descr", descr);
                    values.put("tag", tag);
                    values.put("s_date", formatter.format(sdate));
                    if(null != edate) {
                        values.put("e_date", formatter.format(edate));
                        // Duration is in milliseconds and is only stored for state 4. For example,
                        // 10:00 to 11:30 gives 5,400,000.
                        if(4 == recordState) {
                            values.put("duration", edate.getTime() - sdate.getTime());
                        }
                    }

                    final Uri uri =
                            4 == recordState ?
                                    TimeRecordContract.CONTENT_URI :
                                    TimeRecordContract.ACTIVE_URI;

                    // The id is read from the intent extras under the same "_id_" key that
                    // onCreate requires on first creation, and it is appended to the chosen URI.
                    final long recordId = getIntent().getExtras().getLong("_id_");
                    getContentResolver().update(ContentUris.withAppendedId(uri, recordId), values, null, null);
                    TimeRecordRepository.notifyChanged(this);

                    final SharedPreferences sharedPreferences = AppPreferences.config(this);
                    // The calendar update is only queued when the "gcalendar-update-enabled"
                    // preference is on, and it carries the saved record's id.
                    if(sharedPreferences.getBoolean("gcalendar-update-enabled", false)) {
                        GCalendarWorker.enqueueUpdate(this, 2, recordId);
                    }
                    Toast.makeText(EditTimeRecordActivity.this, R.string.info_time_saved, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case R.id.btn_discard:
                finish();
                // Called after finish so the discard closes with the same exit animation as the
                // back button.
                overridePendingTransition(0, R.anim.activity_exit);
                break;
            default:
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create action bar
        final LayoutInflater inflater =
                (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its size comes from the MATCH_PARENT layout params given
        // to setCustomView below.
        final View actionBarView = inflater.inflate(R.layout.actionbar_edit_time_record, null);
        actionBarView.findViewById(R.id.btn_accept).setOnClickListener(this);
        actionBarView.findViewById(R.id.btn_discard).setOnClickListener(this);
        final ActionBar actionBar = getSupportActionBar();
        // show the custom view; the mask covers home, title and custom view
        actionBar.setDisplayOptions(16, 26);
        actionBar.setCustomView(actionBarView,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(R.layout.edit_time_record);

        // find preserved instance detailsFragment
        final FragmentManager fm = getSupportFragmentManager();
        // The saved fragment is only looked up when restoring. On a fresh start it stays null, so
        // the fragments are always created.
        final Fragment fragmentDetails = null == savedInstanceState ? null : fm.findFragmentByTag(FRAGMENT_TAG_DETAILS);

        final Bundle args = getIntent().getExtras();

        // Read outside the null check so recordState is set again after recreation, when the
        // fragments are not rebuilt.
        recordState = args.getInt("arg_record_state", 4);
        if(null == fragmentDetails) {
            // These flags are added to the extras bundle before it is handed to both fragments.
            // arg_a_activity is true for every state except 4.
            args.putBoolean("edit", true);
            args.putBoolean("arg_a_activity", 4 != recordState);

            // create fragments
            final NotesFragment notesFragment = NotesFragment.newInstance(args);
            // prohibit if no id
            if(!args.containsKey("_id_")) {
                throw new IllegalArgumentException("Bundle should contain time record id.");
            }
            final AddEntryFragment detailsFragment = new AddEntryFragment();
            detailsFragment.setArguments(args);

            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.notes_fragment, notesFragment, FRAGMENT_TAG_NOTES);
            ft.add(R.id.details_fragment, detailsFragment, FRAGMENT_TAG_DETAILS);
            ft.commit();
        }
    }

    @Override
    public final View getAnchorView() {
        return findViewById(android.R.id.list);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so leaving uses the same exit animation as the
        // discard button.
        overridePendingTransition(0, R.anim.activity_exit);
    }
}
