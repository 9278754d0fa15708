/*
 * Saves or discards the text typed into NoteEditDialog. In mode 0, non-blank text goes either to
 * the hosting activity through NoteListener or straight to the notes content provider, depending
 * on the "arg-request" argument, and then the dialog closes. Pressing Cancel closes the dialog
 * without writing anything.
 */
package app.colorpicker;

import android.content.ContentUris;
import android.content.ContentValues;
import android.support.v4.media.session.AppPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.backup2.AnimationUtils2;
import app.meldaro.db.NoteContract;
import com.rk.meldaro.service.GCalendarWorker;
import com.rk.meldaro.util.Note;

import java.util.Date;

/**
 * Mode 0 saves the note; any other mode only dismisses.
 */
public final class NoteEditListener implements View.OnClickListener {
    public final int mode;
    public final NoteEditDialog dialog;

    public NoteEditListener(NoteEditDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        NoteEditDialog dialog = this.dialog;
        switch(this.mode) {
            case 0: {
                Editable text = dialog.noteInput.getText();
                // A null note means a new note is being written; otherwise that Note is edited.
                Note note = (Note)dialog.getArguments().get("arg-note-to-up");
                // Empty or whitespace-only text gets a toast and a shake; the dialog stays open.
                if(!TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) != 0) {
                    // Only an "arg-request" value of exactly 1 selects the activity path. A
                    // missing key or any other value uses the content provider.
                    if(dialog.getArguments().containsKey("arg-request") && dialog.getArguments().getInt("arg-request") == 1) {
                        // the hosting activity stores the note itself
                        NoteListener listener = (NoteListener)dialog.getActivity();
                        if(note == null) {
                            // New notes are stamped with the current time.
                            listener.addNote(new Note(text.toString(), new Date()));
                        }
                        else {
                            // The Note object from the arguments is changed in place before it is
                            // passed on.
                            note.text = text.toString();
                            listener.updateNote(note);
                        }
                        dialog.getActivity();
                    }
                    else {
                        // Text is stored untrimmed, so " hi " keeps its spaces.
                        ContentValues values = new ContentValues(2);
                        values.put("content", text.toString());
                        // A Note without an id is inserted as a new row, even though a Note was
                        // passed.
                        if(note != null && note.id != null) {
                            dialog.getActivity().getContentResolver().update(ContentUris.withAppendedId(NoteContract.CONTENT_URI, note.id.longValue()), values, null, null);
                        }
                        else {
                            // Links the new row to the record in "_id_". Bundle.getLong returns 0
                            // when that key is absent.
                            values.put("record_id", Long.valueOf(dialog.getArguments().getLong("_id_")));
                            dialog.getActivity().getContentResolver().insert(NoteContract.CONTENT_URI, values);
                        }
                        dialog.getActivity();
                        FragmentActivity activity = dialog.getActivity();
                        long recordId = dialog.getArguments().getLong("_id_");
                        // Calendar sync runs only on the provider path and only when
                        // "gcalendar-update-enabled" is true. It uses the "_id_" record for both
                        // inserts and updates.
                        if(AppPreferences.config(activity).getBoolean("gcalendar-update-enabled", false)) {
                            GCalendarWorker.enqueueUpdate(activity, 2, recordId);
                        }
                    }
                    dialog.dismiss();
                }
                else {
                    Toast.makeText(dialog.getActivity().getApplicationContext(), 2131886429, 0).show();
                    AnimationUtils2.shake(dialog.noteInput);
                }
                return;
            }
            default: {
                dialog.dismiss();
                return;
            }
        }
    }
}
