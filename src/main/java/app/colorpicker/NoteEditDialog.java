/*
 * Shows a text field for writing a new note or editing the Note passed as "arg-note-to-up". OK is
 * wired to NoteEditListener mode 0 and Cancel to mode 1. The OK label depends on whether a note
 * was passed.
 */
package app.colorpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.ui.BundleValidator;
import com.rk.meldaro.util.Note;

public class NoteEditDialog extends BaseDialog {

    /**
     * Assigned in onCreateView and read by NoteEditListener when OK is pressed.
     */
    public EditText noteInput;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        getDialog().setTitle(2131886239);
        final View view = inflater.inflate(2131492958, container, false);
        this.noteInput = (EditText)view.findViewById(2131296772);
        String cancelButText = this.getString(android.R.string.cancel);
        String okButText = null;
        Note note = (Note)this.getArguments().get("arg-note-to-up");
        // Arguments must be set, because getArguments() is dereferenced above. A missing key
        // yields null, which means a new note.
        if(note == null) {
            okButText = this.getString(2131886108);
        }
        else {
            this.noteInput.setText(note.text);
            String text = note.text;
            // Puts the cursor at the end of the existing text. A null text skips this step, since
            // length() cannot be called on it.
            if(text != null) {
                this.noteInput.setSelection(text.length());
            }
            okButText = this.getString(2131886688);
        }
        BundleValidator.setupButtons(view, okButText, new NoteEditListener(this, 0), cancelButText, new NoteEditListener(this, 1));
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().getWindow().setSoftInputMode(4);
    }
}
