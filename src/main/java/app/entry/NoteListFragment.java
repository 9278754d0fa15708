/*
 * Note list screen on top of BaseListFragment, holding its notes in memory. Adding a note or
 * tapping a row opens a NoteEditDialog under the "tag-dialog" tag, with "arg-request" set to 1; a
 * tapped row also passes its note as "arg-note-to-up". Deleting removes the note at the position
 * stored in the clicked view's tag. After a deletion, and on loadData, the empty header is updated
 * and the adapter is notified. The footer button does nothing.
 */
package app.entry;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.colorpicker.NoteEditDialog;
import com.rk.meldaro.util.Note;

import java.util.ArrayList;

/**
 * Edits an in-memory list of Note objects that survives recreation only through the bundle written
 * in onSaveInstanceState and read back in onViewCreated.
 */
public class NoteListFragment extends BaseListFragment {

  /**
   * Raw list; every element is cast to Note when it is read.
   */
  public ArrayList notes;

  public NoteListAdapter adapter;
  /**
   * Written to and restored from saved state under "fake-id"; starts at 0 when there is no saved
   * state.
   */
  public long fakeId;

  /**
   * Saved layout: "count" followed by "note0" to "note(count-1)"; two notes give count 2, note0
   * and note1.
   */
  @Override
  public final void onSaveInstanceState(final Bundle outState) {
    final ArrayList notes = this.notes;
    final int count = notes.size();
    outState.putInt("count", count);
    for (int i = 0; i < count; i++) {
      final Note note = (Note) notes.get(i);
      outState.putParcelable("note" + i, note);
    }
    outState.putLong("fake-id", fakeId);
  }

  @Override
  public final void onViewCreated(final View view,
    final Bundle savedInstanceState) {

    final ArrayList notes = new ArrayList();
    // With no saved state the list starts empty.
    final int count = savedInstanceState != null ? savedInstanceState.getInt("count", 0) : 0;
    for (int i = 0; i < count; i++) {
      final Note note = savedInstanceState.getParcelable("note" + i);
      notes.add(note);
    }
    this.notes = notes;
    fakeId = savedInstanceState == null ? 0L : savedInstanceState.getLong("fake-id");
    // Must come after notes is set, because the base method passes notes to the adapter through
    // createAdapter and may call loadData, which reads notes.size().
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public final BaseAdapter createAdapter(final int itemLayoutId) {
    adapter = new NoteListAdapter(this, getActivity(), itemLayoutId, notes);
    return adapter;
  }

  @Override
  public final void loadData() {
    updateEmptyView();
    addButton.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onItemDelete(final View clickedView) {
    // The tag must be an Integer row index; an index at or beyond the list size is ignored.
    final int position = (Integer) clickedView.getTag();
    if (position < notes.size()) {
      notes.remove(position);
      updateEmptyView();
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public final void onAddClicked() {
    final FragmentManager fragmentManager = getFragmentManager();
    final FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Remove a dialog that is still attached before showing a new one
    final Fragment previous = fragmentManager.findFragmentByTag("tag-dialog");
    if (previous != null) {
      transaction.remove(previous);
    }
    // Puts the dialog on the back stack so that Back removes it.
    transaction.addToBackStack(null);

    final Bundle extras = getArguments();
    // Works on a clone so that "arg-request" is not written into this fragment's own arguments; a
    // fresh Bundle is used when there are none.
    final Bundle args = extras == null ? new Bundle() : (Bundle) extras.clone();
    args.putInt("arg-request", 1);
    final NoteEditDialog dialog = new NoteEditDialog();
    dialog.setArguments(args);
    dialog.show(transaction, "tag-dialog");
  }

  @Override
  public final void onFooterClicked() {}

  public final void updateEmptyView() {
    // Shows the header only while the list holds at least one note.
    emptyHeader.setVisibility(notes.size() > 0 ? View.VISIBLE : View.GONE);
  }

  @Override
  public final void onItemClick(final AdapterView parent, final View v, final int position, final long idx) {
    final FragmentManager fragmentManager = getFragmentManager();
    final FragmentTransaction transaction = fragmentManager.beginTransaction();
    final Fragment previous = fragmentManager.findFragmentByTag("tag-dialog");
    if (previous != null) {
      transaction.remove(previous);
    }
    transaction.addToBackStack(null);

    final Note itemNote = ((Note) parent.getItemAtPosition(position));

    // A copy, so the keys added here stay out of this fragment's arguments.
    final Bundle args = new Bundle(getArguments());
    args.putParcelable("arg-note-to-up", itemNote);
    args.putInt("arg-request", 1);
    final NoteEditDialog dialog = new NoteEditDialog();
    dialog.setArguments(args);
    dialog.show(transaction, "tag-dialog");
  }
}
