/*
 * Base class for screens that list time records through loader 0 and an EntryListAdapter placed
 * behind a header view. A tapped item opens the record viewer for a result. When the viewer
 * returns a deleted record, the undo bar offers to restore it with a bulk insert. Subclasses can
 * set animateFromId and clear animationDone so that the next global layout pass animates the newly
 * shown entries once. onContentChanged is a hook that runs before each new cursor is applied.
 */
package app.entry;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.backup2.AnimationUtils3;
import app.backup2.TimeRecordRepository;
import app.loader.ContextLoader;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.MainActivity;
import com.rk.meldaro.R;
import com.rk.meldaro.ViewTimeRecordActivity;
import com.rk.meldaro.util.TimeRecord;
import com.rk.meldaro.widget.EntryListAdapter;
import com.rk.meldaro.widget.UndoListener;

public abstract class RecordListFragment extends Fragment implements
			LoaderManager.LoaderCallbacks,
			ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener,
		UndoListener {

    public com.rk.meldaro.widget.UndoBar undoBar;
    public ListView listView;
    /**
     * The value -1 means no entry is marked for animation. Entries whose id is at least this value
     * get highlighted.
     */
    public long animateFromId = -1;
    public boolean animationDone = true;

    @Override
    public final View onCreateView(final LayoutInflater inflater,
    		final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.list_viewer,
        		container, false);
        undoBar = AnimationUtils3
				.animateView(
						view.findViewById(R.id.undobar),
						this);
        return view;
    }

    @Override
    public final void onDestroyView() {
    	super.onDestroyView();
    	// Unregisters the listener added in onViewCreated so a destroyed view no longer triggers
    	// animation work.
    	listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public final void onSaveInstanceState(final Bundle savedInstanceState) {
    	if (null != undoBar) {
    		// The message and token kept by the undo bar are saved so the bar can be restored in
    		// onActivityCreated.
    		savedInstanceState.putCharSequence("undo_message", (CharSequence) undoBar.message);
    		savedInstanceState.putParcelable("undo_token", (Parcelable) undoBar.token);
    	}
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    	listView = (ListView) view.findViewById(
    	android.R.id.list);
    	listView.setHeaderDividersEnabled(false);
        addListHeader(getActivity().getLayoutInflater());
		final EntryListAdapter adapter = new EntryListAdapter(
				getActivity(), this instanceof SectionedRecords);
        listView.setAdapter(adapter);
        listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        listView.setOnItemClickListener(this);
        // The list stays hidden until the first cursor arrives. onLoadFinished then shows it with
        // a slide-in.
        listView.setVisibility(View.INVISIBLE);

    	// restartLoader always runs a fresh query, passing the saved state as the loader
    	// arguments.
    	getLoaderManager().restartLoader(0, savedInstanceState, this);
    }

	public void addListHeader(final LayoutInflater inflater) {
		final ListView list = this.listView;
		// Adding a header makes the ListView wrap the adapter in a HeaderViewListAdapter, which is
		// why the loader callbacks unwrap it.
		list.addHeaderView(inflater.inflate(R.layout.list_header, list, false), null, true);
	}

	/* (non-Javadoc)
	 * @see com.rk.meldaro.widget.UndoListener#insertRecords(android.os.Parcelable)
	 */
	@Override
	public final void insertRecords(final Parcelable token) {
		// A null token means there is nothing to undo.
		if (null == token) {
			return;
		}

		final ContentResolver resolver = getActivity().getContentResolver();
		final ContentValues[] cv = ((TimeRecord) token).toContentValues();

		// bulkInsert returns how many rows were inserted. Any count other than the number of
		// values is reported as a failed undo, and widgets are then not refreshed.
		final int result = resolver.bulkInsert(
				TimeRecordContract.RESTORE_RECORD_URI, cv);

		if (cv.length != result) {
			Toast.makeText(getActivity(),
					R.string.error_undo,
					Toast.LENGTH_SHORT).show();
			return;
		}
		TimeRecordRepository.refreshWidgets(getActivity());
	}

    /**
     * Empty by default, for subclasses to override. It runs before the adapter receives the new
     * cursor.
     */
    public void onContentChanged() {}

	/* (non-Javadoc)
	 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
	 */
	@Override
	public final void onGlobalLayout() {

		final ListView list = this.listView;

		// With no anchor id there is nothing to animate, so the pending flag is cleared.
		if (-1 == this.animateFromId &&
				false == this.animationDone) {
			this.animationDone = true;
		}
		if (null != list &&
				false == this.animationDone) {

			boolean animate = false;
			// Scanning starts past the header count, so the header row is not treated as an entry.
			final int first = (list.getFirstVisiblePosition() +
					list.getHeaderViewsCount());
			final int last = list.getLastVisiblePosition();
			int i = first;
			long id;
			for (;i <= last; i++) {
				id = list.getItemIdAtPosition(i);
				// Entries from the first one with an id of at least animateFromId get the
				// highlight, and the scan stops at the first lower id after that run. Example:
				// visible ids 10, 12, 7 with anchor 11: 10 is skipped, 12 is highlighted, and the
				// loop breaks at 7.
				if (this.animateFromId <= id) {
					animate = true;
		    		// getChildAt takes an index relative to the first visible row, not an adapter
		    		// position.
		    		View child = list.getChildAt(i - list.getFirstVisiblePosition());
		    		if (null != child) {
						child.findViewById(R.id.time_interval).startAnimation(
								AnimationUtils.loadAnimation(getActivity(), R.anim.magic_fadeinout));
						child = child.findViewById(R.id.separator);
						if (View.VISIBLE == child.getVisibility()) {
							child.startAnimation(AnimationUtils.loadAnimation(
									getActivity(), R.anim.magic_colorfade));
						}
		    		}
				} else {
					if (false != animate) {
						break;
					}
				}
			}

			if (false != animate) {
				// the remaining entries continue from where the loop above stopped
	    		View child;
	    		// i still points at the entry where the first loop broke, so only entries after
	    		// the highlighted run fade in.
	    		for (;i <= last; i++) {
					child = list.getChildAt(i - list.getFirstVisiblePosition());
					if (null != child) {
						child.startAnimation(AnimationUtils.loadAnimation(
								getActivity(), R.anim.magic_entry_fadein));
					}
	    		}

	    		// Resetting both fields makes the animation run once. Later layout passes do
	    		// nothing until a subclass marks a new anchor.
	    		this.animationDone = true;
	    		this.animateFromId = -1;
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Negative ids, such as the -1 HeaderViewListAdapter reports for header rows, open
		// nothing.
		if (0L <= id) {
            final Intent intent = new Intent();
            intent.setClass(getActivity(), ViewTimeRecordActivity.class);
			intent.putExtra("_id_", id);
			startActivityForResult(intent, 0);
		}
	}

	/* (non-Javadoc)
	 * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoadFinished(androidx.loader.content.Loader, java.lang.Object)
	 */
	@Override
	public final void onLoadFinished(final Loader loader, final Object data) {

		onContentChanged();

		final EntryListAdapter adapter =
			(EntryListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		adapter.changeCursor((Cursor) data);

		// Only the first load reveals and animates the list, and later reloads just swap the
		// cursor.
		if (View.INVISIBLE == listView.getVisibility()) {
			listView.setVisibility(View.VISIBLE);
			listView.startAnimation(AnimationUtils.loadAnimation(
					listView.getContext(), R.anim.magic_entry_slidein_left));
		}

		if (getActivity() instanceof RecordListHost) {
			// The cast assumes that any host implementing RecordListHost is a MainActivity, or it
			// throws ClassCastException.
			final MainActivity activity = (MainActivity) getActivity();
			if (activity.wasUpgradeShown) {
				activity.wasUpgradeShown = false;
				activity.wasStatusShown = false;
				activity.revealLayout.hide();
			}
		}
	}

	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (null != undoBar) {
    		undoBar.restore(savedInstanceState);
    	}
	}

	/* (non-Javadoc)
	 * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(androidx.loader.content.Loader)
	 */
	@Override
	public final void onLoaderReset(final Loader loader) {
		final EntryListAdapter adapter =
			(EntryListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		// Releasing the cursor stops the adapter from reading a cursor the loader is about to
		// close.
		adapter.changeCursor(null);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 with a "deleted-record" extra means the viewer deleted the record, and
		// that record becomes the undo token.
		if (2 == resultCode && null != data) {
			final TimeRecord token = (TimeRecord) data.getParcelableExtra("deleted-record");
			if (null != token) {
				undoBar.show(false,
						getString(R.string.record_deleted), token);
			}
		}
	}
}
