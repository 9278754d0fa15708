/*
 * Edits one stored time record. onViewCreated queries the record whose id comes in the "_id_"
 * argument, fills the description and tag inputs from it, and sets up the start and end
 * EditTimeFragment children. The visibility and titles of those children depend on the
 * "arg_record_state" argument and on whether the record has an end time. Both children are then
 * handed to a WorkDependencyDao and voice input is bound, so those steps need the children already
 * found. If the record no longer exists, a toast is shown and the hosting activity is finished.
 */
package app.entry;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.backup2.SelectableText;
import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;
import app.billing2.WorkDependencyDao;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.R;
import com.rk.meldaro.fragment.EditTimeFragment;
import com.rk.meldaro.widget.TagFieldHost;
import com.rk.meldaro.widget.XAutoCompleteTextView;

import java.util.Date;

public class AddEntryFragment extends VoiceInputFragment implements TagFieldHost {
    public XAutoCompleteTextView descrField;
    public XAutoCompleteTextView tagField;
    public EditTimeFragment startFragment;
    public EditTimeFragment endFragment;
    /**
     * Built only after both time children are found, and only when the record exists; it stays
     * null otherwise.
     */
    public WorkDependencyDao dateRangeHelper;
    /**
     * Read from the "arg_record_state" argument, 4 when absent. Value 2 hides the start picker and
     * gives the end picker the tag-end title, 3 gives the start picker the tag-start title, and
     * any value other than 4 adds the TimeRecordsFragment panel.
     */
    public int recordState;

    public AddEntryFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_entry, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.google.gson.internal.e descrChangeListener = new com.google.gson.internal.e(14, this);
        this.descrField = (XAutoCompleteTextView) view.findViewById(R.id.et_descr);
        this.descrField.setupWithLoader(descrChangeListener, 0, 2, this);
        this.descrField.setClearTextView(view.findViewById(R.id.descr_clearer));
        this.tagField = (XAutoCompleteTextView) view.findViewById(R.id.et_tag);
        this.tagField.initialize(descrChangeListener, 1);
        this.tagField.setClearTextView(view.findViewById(R.id.tag_clearer));
        // A missing "_id_" argument becomes -1 appended to the content URI. An empty result is
        // taken to mean the record was deleted and is handled in the else branch.
        Cursor cursor = this.getActivity().getContentResolver().query(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, this.getArguments().getLong("_id_", -1)), null, null, null, null);
        if (cursor.moveToFirst()) {
            String descrStr = cursor.getString(1);
            this.descrField.setCompletionText(descrStr);
            // The caret goes after the last character, so typing continues the existing
            // description.
            this.descrField.setSelection(descrStr.length());
            String catStr = cursor.getString(3);
            int catId = cursor.getInt(7);
            // Tag text from column 3 and the index from column 7 travel together in one
            // SelectableText, so the tag input receives both at once.
            SelectableText coloredCat = new SelectableText();
            coloredCat.text = catStr;
            coloredCat.selectedIndex = catId;
            this.tagField.setCompletionText(coloredCat);
            // The caret is placed at the trimmed length: for a tag "work  " it lands after "work".
            // A blank or empty tag leaves the selection unchanged.
            if (!TextUtils.isEmpty(catStr)) {
                String trimmed = catStr.trim();
                if (trimmed.length() != 0) {
                    this.tagField.setSelection(trimmed.length());
                }
            }
            long startMillis = cursor.getLong(4);
            Bundle arguments = this.getArguments();
            Stopwatch snapshot = TimeRecordRepository.cachedRecord;
            this.recordState = arguments.getInt("arg_record_state", 4);
            FragmentManager fm = this.getChildFragmentManager();
            this.startFragment = (EditTimeFragment) fm.findFragmentById(R.id.edit_start);
            // Only a child without a date gets the stored start, so a date the child already
            // holds, for example after the view is recreated, is kept.
            if (this.startFragment.date == null) {
                this.startFragment.setDate(new Date(startMillis));
            }
            int i = this.recordState;
            // State 2 hides the start picker rather than removing it, so it still exists for the
            // WorkDependencyDao below.
            if (2 == i) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(this.startFragment);
                transaction.commit();
            } else if (3 == i) {
                this.startFragment.setTitle(R.string.tag_start_title);
            } else {
                this.startFragment.setTitle(R.string.start);
            }
            this.endFragment = (EditTimeFragment) fm.findFragmentById(R.id.edit_end);
            long endMillis = cursor.getLong(5);
            // An end time of 0 is treated as no end: the end picker is hidden, and its date and
            // title are left untouched.
            if (0 == endMillis) {
                FragmentTransaction trans = fm.beginTransaction();
                trans.hide(this.endFragment);
                trans.commit();
            } else {
                if (this.endFragment.date == null) {
                    this.endFragment.setDate(new Date(endMillis));
                }
                if (2 == this.recordState) {
                    this.endFragment.setTitle(R.string.tag_end_title);
                } else {
                    this.endFragment.setTitle(R.string.end);
                }
            }
            // Closed only after the last column has been read; the else branch closes it on its
            // own path.
            cursor.close();
            if (4 != this.recordState) {
                // On a fresh start the panel is always added; after a restore only if it is missing.
                boolean reloadPanel = true;
                if (savedInstanceState != null) {
                    reloadPanel = fm.findFragmentByTag("notif-tag-edit") == null;
                }
                if (reloadPanel) {
                    Fragment fragment = new TimeRecordsFragment();
                    Bundle args = new Bundle(1);
                    // The panel is created in editable mode.
                    args.putBoolean("is-editable", true);
                    fragment.setArguments(args);
                    FragmentTransaction trans = fm.beginTransaction();
                    // Adding it under the tag "notif-tag-edit" is what lets the lookup above find
                    // it after a restore.
                    trans.add(R.id.tag_panel, fragment, "notif-tag-edit");
                    trans.commit();
                }
            }
            // Needs both children resolved; with state 2 or a missing end, one of them is hidden
            // but is still passed in.
            this.dateRangeHelper = new WorkDependencyDao(this.startFragment, this.endFragment);
            this.bindVoiceInput();
        } else {
            cursor.close();
            // Duration 1 is Toast.LENGTH_LONG. The toast still shows after the activity is
            // finished on the next line.
            Toast.makeText(this.getActivity(), R.string.rec_deleted, 1).show();
            this.getActivity().finish();
        }
    }

    /**
     * The description field serves as the primary input for voice entry and the tag field as the
     * secondary one.
     */
    @Override
    public final XAutoCompleteTextView getPrimaryInput() {
        return this.descrField;
    }

    @Override
    public final XAutoCompleteTextView getSecondaryInput() {
        return this.tagField;
    }

    /**
     * An empty tag from the picker is ignored, so the current tag text stays in place.
     */
    @Override
    public final void onTagSelected(SelectableText coloredCat) {
        if (!TextUtils.isEmpty(coloredCat.text)) {
            this.tagField.setCompletionText(coloredCat);
        }
    }
}
