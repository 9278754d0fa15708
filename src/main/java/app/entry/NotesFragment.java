/*
 * Lists the notes of one time record, or in active mode the notes from the active URI, through a
 * SimpleCursorAdapter fed by a restartable loader. setViewValue turns each row into a Note kept as
 * the row tag and puts the note id on the row's delete button. Clicks read these tags back, either
 * to open an edit dialog or to delete through the content resolver. Every dialog is shown through
 * beginDialogTransaction under one tag, so a newer dialog replaces an older one. The fragment
 * arguments carry the record id and the mode, and each dialog receives them.
 */
package app.entry;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import com.rk.meldaro.R;
import com.rk.meldaro.service.GCalendarWorker;
import com.rk.meldaro.util.Note;
import androidx.loader.content.Loader;
import app.backup2.TimeRecordUtils;
import app.colorpicker.NoteEditDialog;
import app.colorpicker.ReminderDialog;
import app.loaders.QueryLoader;
import app.meldaro.db.NoteContract;
import app.meldaro.db.TimeRecordContract;

import java.text.ParseException;

public class NotesFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks, SimpleCursorAdapter.ViewBinder {

    /**
     * Target view ids, paired by index with contentSchemes: the cursor column named "content" is
     * bound to R.id.note.
     */
    public static final int[] listIds = new int[]{R.id.note};
    public static final String[] contentSchemes = new String[]{"content"};

    private static final String DIALOG_TAG = "NotesFragment-DIALOG";

    /**
     * Requires the record id under "_id_" because the loader and delete paths read it with
     * getLong. A bundle without it throws IllegalArgumentException instead of silently querying
     * record 0.
     */
    public static final NotesFragment newInstance(Bundle args) {
        if (!args.containsKey("_id_")) {
            throw new IllegalArgumentException("Bundle should contain time record id.");
        }

        NotesFragment fragment = new NotesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //region CRUD section

    @Override
    public final BaseAdapter createAdapter(int layoutId) {
        Context activity = getActivity();
        // Starts with no cursor; onLoadFinished swaps one in. The binder set below handles every
        // mapped column in place of the default text binding.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, layoutId, null, contentSchemes, listIds, 0);
        adapter.setViewBinder(this);

        return adapter;
    }

    /**
     * Binds a note row: the text with its date, the Note as the row's tag and, in edit mode, the
     * note id on the row's delete button. Both queries start with the note columns _id, record_id,
     * content, created.
     */
    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        final Note note = new Note();
        note.id = cursor.getLong(0);
        note.text = cursor.getString(columnIndex);
        try {
            // Column 3 is parsed with the storage date format; an unparseable value leaves the
            // date null rather than failing the whole bind.
            note.date = TimeRecordUtils.getStorageDateFormat().parse(cursor.getString(3));
        } catch (ParseException e) {
            note.date = null;
        }
        ((TextView) view).setText(TimeRecordUtils.formatNoteLine(getActivity(), note.text, note.date));
        // The TextView's parent is expected to be the list item root, so the Note tag lands where
        // onItemClick reads it from the clicked item view.
        final View row = (View) view.getParent();
        row.setTag(note);
        final View deleteButton = row.findViewById(R.id.action_delete_note);
        // The delete button is only present in the edit layout; its Long tag is what onItemDelete
        // reads back.
        if (deleteButton != null) {
            deleteButton.setTag(note.id);
            deleteButton.setOnClickListener(this);
        }
        return true;
    }

    @Override
    public final void loadData() {
        // restartLoader discards any previous loader with id 0, so a reload always runs a fresh
        // query.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public final void onItemDelete(View view) {
        // The Long note id that setViewValue put on the delete button.
        Long id = (Long) view.getTag();

        // Delete note
        getActivity().getContentResolver().delete(
                ContentUris.withAppendedId(NoteContract.CONTENT_URI, id),
                null,
                null
        );

        // Only a record-bound list, not active mode, has a record id to resync, and the calendar
        // update is queued only when the preference is enabled.
        if (!getArguments().getBoolean("arg_a_activity", false)) {
            FragmentActivity activity = getActivity();
            long recordId = getArguments().getLong("_id_");
            if (android.support.v4.media.session.AppPreferences.config(activity).getBoolean("gcalendar-update-enabled", false)) {
                GCalendarWorker.enqueueUpdate(activity, 2, recordId);
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows not bound by setViewValue carry no Note tag and are ignored.
        Note note = (Note) view.getTag();
        if (note != null) {
            FragmentTransaction ft = beginDialogTransaction();
            createEditNoteDialog(note).show(ft, DIALOG_TAG);
        }
    }

    @Override
    public final void onAddClicked() {
        FragmentTransaction ft = beginDialogTransaction();
        // New notes get the fragment arguments unchanged, so the dialog sees the same record id
        // and mode.
        NoteEditDialog ui = new NoteEditDialog();
        ui.setArguments(getArguments());
        ui.show(ft, DIALOG_TAG);
    }

    @Override
    public final void onFooterClicked() {
        // The footer opens the reminder dialog with the same arguments; onLoadFinished shows the
        // footer button only in active mode.
        FragmentTransaction ft = beginDialogTransaction();
        ReminderDialog ui = new ReminderDialog();
        ui.setArguments(getArguments());
        ui.show(ft, DIALOG_TAG);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // Active mode lists every note from the active URI with no filter. Otherwise only notes
        // whose record_id equals the "_id_" argument are listed; for example, id 42 gives
        // selection args {"42"}.
        boolean activeMode = getArguments().getBoolean("arg_a_activity", false);
        if (activeMode) {
            return new QueryLoader(getActivity(),
                    NoteContract.ACTIVE_URI,
                    null, null, null,
                    NoteContract.CONTENT_URI,
                    TimeRecordContract.ACTIVE_URI);
        } else {
            return new QueryLoader(getActivity(),
                    NoteContract.CONTENT_URI,
                    "record_id = ?",
                    new String[]{Long.toString(getArguments().getLong("_id_"))},
                    null,
                    NoteContract.CONTENT_URI);
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        // The list adapter is a HeaderViewListAdapter wrapping the SimpleCursorAdapter from
        // createAdapter, so it must be unwrapped before swapping. swapCursor returns the old
        // cursor without closing it.
        Cursor cursor = (Cursor) result;

        // Swap data
        ((SimpleCursorAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).swapCursor(cursor);

        // Show/hide header when cursor has entries
        if (cursor.getCount() > 0) {
            emptyHeader.setVisibility(View.VISIBLE);
        } else {
            emptyHeader.setVisibility(View.GONE);
        }

        // Show add button when everything was loaded
        if (!editMode && addButton != null) {
            // The add button stays hidden in edit mode and until the first result arrives; the
            // footer button appears only in active mode.
            addButton.setVisibility(View.VISIBLE);
            if (getArguments().getBoolean("arg_a_activity", false)) {
                footerButton.setVisibility(View.VISIBLE);
            }
        }

        // Enable animation
        animationEnabled = true;
    }

    /**
     * Drops the cursor from the wrapped adapter so the list stops reading a cursor the loader is
     * releasing.
     */
    @Override
    public final void onLoaderReset(Loader loader) {
        // Reset cursor
        ((SimpleCursorAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).swapCursor(null);
    }
    //endregion

    //region Dialog handling section

    // Removes a previously shown dialog and returns the transaction to show the next one with
    private FragmentTransaction beginDialogTransaction() {
        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back reverse this transaction, which dismisses the dialog.
        ft.addToBackStack(null);

        return ft;
    }

    private NoteEditDialog createEditNoteDialog(final Note item) {
        // Copies the arguments so that adding the note leaves this fragment's own arguments
        // unchanged. Clones the Note so the dialog works on its own object rather than on the
        // row's tag.
        final Bundle data = new Bundle(getArguments());
        final Note cloneItem = new Note();
        cloneItem.id = item.id;
        cloneItem.date = item.date;
        cloneItem.text = item.text;

        data.putParcelable("arg-note-to-up", cloneItem);

        final NoteEditDialog ui = new NoteEditDialog();
        ui.setArguments(data);

        return ui;
    }
    //endregion
}
