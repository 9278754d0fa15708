/*
 * Renders a list of Note items, one inflated row per note showing its text and date. Each row's
 * delete button reports clicks to the owning NoteListFragment, and the row position is stored as
 * the button's tag so the fragment can tell which note was hit.
 */
package app.entry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.backup2.TimeRecordUtils;

import com.rk.meldaro.R;
import com.rk.meldaro.util.Note;

import java.util.List;

public final class NoteListAdapter extends ArrayAdapter<Note> {

    public final int layoutResId;
    public final NoteListFragment clickListener;

    public NoteListAdapter(final NoteListFragment fragment,
            final FragmentActivity activity, final int resId,
            final List<Note> objects) {
        // getView is overridden and sets text itself, so the text-view id given to ArrayAdapter is
        // 0 and its default binding is not used.
        super(activity, resId, 0, objects);
        clickListener = fragment;
    	layoutResId = resId;
    }

 	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {

		View view = convertView;
		// Recycled rows are reused, and a new row is inflated only when none is supplied.
		if (null == view) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(layoutResId, parent, false);
		}

        final Note data = getItem(position);

    	final TextView noteView = (TextView) view.findViewById(R.id.note);
    	final View deleteButton = view.findViewById(R.id.action_delete_note);
    	deleteButton.setOnClickListener(clickListener);
    	// Rows are recycled across positions, so the position tag must be reset on every bind, not
    	// just on inflate.
    	deleteButton.setTag(Integer.valueOf(position));

    	noteView.setText(TimeRecordUtils.formatNoteLine(
    			clickListener.getActivity(), data.text, data.date));

		return view;
	}
}
