/*
 * Receives notes created or edited in NoteEditDialog when "arg-request" is 1.
 */
package app.colorpicker;

import com.rk.meldaro.util.Note;

public interface NoteListener {

    void addNote(final Note note);

    void updateNote(final Note note);

}
