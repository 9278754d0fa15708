/*
 * Shows two duration values for one time record. They are loaded asynchronously by a QueryLoader
 * on the min/max-by-id content URI for the id in the "arg-d" argument. The view starts invisible
 * and becomes visible only when the loaded row holds a nonzero value; otherwise it is removed from
 * layout. The fragment keeps the current cursor and closes the previous one on each new result and
 * on loader reset.
 */
package app.entry;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.backup2.TimeRecordUtils;
import app.backup2.ViewConfig;
import app.loaders.QueryLoader;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

import androidx.loader.app.LoaderManager;

import com.rk.meldaro.R;

import androidx.loader.content.Loader;

public class EntryInfoFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    public TextView startLabel;
    public TextView endLabel;
    /**
     * Latest cursor from the loader; replaced and closed in onLoadFinished and onLoaderReset.
     */
    public Cursor cursor;

    public EntryInfoFragment() {
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_entry_info, viewGroup, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        // 4 is View.INVISIBLE: the space is kept, but nothing shows until data arrives.
        view.setVisibility(4);
        this.startLabel = view.findViewById(R.id.tv_start);
        this.endLabel = view.findViewById(R.id.tv_end);
        this.getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final Loader onCreateLoader(final int id, final Bundle bundle) {
        // A missing "arg-d" argument becomes -1 in the URI.
        return new QueryLoader(this.getActivity(), ContentUris.withAppendedId(TimeRecordContract.MIN_MAX_BY_ID_URI, this.getArguments().getLong("arg-d", -1)), null, null, null, TimeRecordContract.CONTENT_URI, TagContract.CONTENT_URI);
    }

    @Override
    public final void onLoadFinished(final Loader contextLoader, final Object o) {
        final Cursor cursor = (Cursor) o;
        // A different new cursor means the old one is no longer needed; the same cursor delivered
        // again is kept open.
        if (cursor != this.cursor && this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = cursor;
        if (cursor.moveToFirst()) {
            final long long1 = cursor.getLong(0);
            final long long2 = cursor.getLong(1);
            // Both values 0, or an empty result, count as nothing to show and hide the view with
            // 8, View.GONE.
            if (0 != long1 || 0 != long2) {
                final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                final ViewConfig viewConfig = TimeRecordUtils.plainTimeStyle;
                TimeRecordUtils.appendDuration(long1, spannableStringBuilder, viewConfig);
                this.startLabel.setText(spannableStringBuilder);
                TimeRecordUtils.appendDuration(long2, spannableStringBuilder, viewConfig);
                this.endLabel.setText(spannableStringBuilder);
                // 0 is View.VISIBLE.
                this.getView().setVisibility(0);
                return;
            }
        }
        this.getView().setVisibility(8);
    }

    @Override
    public final void onLoaderReset(final Loader contextLoader) {
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
    }
}
