/*
 * Shows how many rows the tag table holds and updates it when tag data changes. One loader with id
 * 0 queries the tag URI and observes that same URI. onLoadFinished formats the count as
 * TimeRecordUtils.numberConfig says, and tells the hosting activity through CompletionCallback
 * after the first delivery; that activity must implement CompletionCallback or the cast fails. The
 * fragment keeps the latest cursor and closes it when it is replaced or reset.
 */
package com.rk.meldaro.fragment;

import app.loaders.QueryLoader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.rk.meldaro.R;

import app.meldaro.db.TagContract;

import app.backup2.CompletionCallback;
import app.backup2.TimeRecordUtils;
import app.backup2.ViewConfig;

public class TotalTagsNumberFragment extends Fragment
        implements
            LoaderManager.LoaderCallbacks {

    private TextView countView;
    private Cursor cursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.last_tags_info, container,  false);
        
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.countView = (TextView) view.findViewById(R.id.tags_total);
        
        getLoaderManager().initLoader(0, null, this);
    }
    

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Context actContext = getActivity();
        
        Uri tagUri = TagContract.CONTENT_URI;
        return new QueryLoader(
                actContext,
                tagUri,
                null,
                null,
                null,
                // For observers.
                tagUri);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor c = (Cursor) data;
        int count = 0;
        // An empty cursor fails moveToFirst and shows 0; otherwise the count is the row count.
        if (c.moveToFirst()) {
            count = c.getCount();
        }
        
        TextView countView = this.countView;
        long number = count;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        ViewConfig config = TimeRecordUtils.numberConfig;
        boolean styled = config.styled;
        boolean clearFirst = config.clearFirst;
        boolean useSharedSpan = config.useSharedSpan;
        // With styled set, the span covers the whole number, e.g. "12" spans 0..2; useSharedSpan
        // reuses one span from TimeRecordUtils instead of a new bold one.
        if (clearFirst) {
            sb.clear();
        }
        sb.append(Long.toString(number));
        if (styled) {
            sb.setSpan(useSharedSpan ? TimeRecordUtils.styleSpan : new StyleSpan(Typeface.BOLD),
                    0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        countView.setText(sb);
        
        // The cursor is null only before the first delivery or after a reset, which is when
        // onAllDone is reported.
        if (null == this.cursor) {
            CompletionCallback completionCallback =
                    (CompletionCallback) getActivity();
            completionCallback.onAllDone();
        }
        Cursor oldCursor = this.cursor;
        // A redelivered cursor is the same object and must stay open.
        if (null != oldCursor && oldCursor != c) {
            oldCursor.close();
        }
        this.cursor = c;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The fragment owns the cursor, so a reset has to close it.
        if (null != this.cursor) {
            this.cursor.close();
            this.cursor = null;
        }
    }
    
}
