/*
 * Pooled callback that loads and shows the note count for one list row. After recordId and
 * holderRef are set, onStart counts matching rows through the content resolver into count. onError
 * stores that count in the shared per-record cache and on the row, and sets or clears the notes
 * icon. onSuccess and onError both return the instance to the pool.
 */
package com.rk.meldaro.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.rk.meldaro.R;
import com.rk.meldaro.widget.statistics.StatisticsCallback;

import androidx.collection.LruCache;
import androidx.core.util.Pools;
import app.meldaro.db.NoteContract;
import app.backup2.TimeRecordUtils;

public final class CountUpdater implements StatisticsCallback
{
	/**
	 * Holds up to 100 idle instances; once released, an instance may be handed out again, so it
	 * must not be used afterwards.
	 */
	public static final Pools.SimplePool cache = new Pools.SimplePool(100);
	
	public int count;
	
	public Long recordId;
	
	public WeakReference holderRef;

	@Override
	public void onStart()
	{
		final EntryRowHolder holder = (EntryRowHolder) holderRef.get();
		
		// Skips the query when the row was discarded or rebound to another record; recordId must
		// be non-null.
		if(holder!=null && recordId.equals(holder.recordId))
		{
			long id = recordId;
			
			TextView flagView = holder.flagView;
			
			Context context = flagView.getContext();
			
			final ContentResolver resolver = context.getContentResolver();
			final int count; 
			final Uri uri = NoteContract.CONTENT_URI;
			// The id is a long, so the clause holds only digits, e.g. record_id = 42.
			final String whereClause = "record_id = " + id; 
			
			final Cursor cursor = resolver.query(uri, TimeRecordUtils.countProjection, whereClause, null, null);
			
			if(cursor.moveToFirst())
			{
				count = cursor.getInt(0);
			}
			else
			{
				count = 0;
			}
			
			cursor.close();
			
			this.count = count;
		}
	}
	
	@Override
	public void onSuccess()
	{
		cache.release(this);
	}; 
	
	@Override
	public void onError()
	{
		// check for null
		
		final EntryRowHolder holder = (EntryRowHolder) holderRef.get();
		
		if(holder!=null)
		{
			// Check if it still shows the same record

			if(recordId.equals(holder.recordId))
			{
				// A cache miss takes a CountHolder from the adapter's pool, or makes one, and
				// stores it under recordId.
				LruCache itemCache = EntryListAdapter.dayLabelCache;
				
				CountHolder countHolder = (CountHolder) itemCache.get(recordId);
				
				if(countHolder==null)
				{
					countHolder = (CountHolder)EntryListAdapter.entryCache.acquire();
					
					if(countHolder==null)
					{
						countHolder = new CountHolder();
					}
					
					itemCache.put(recordId, countHolder);
				}
				
				// Set cached count
				
				if(countHolder.count!=count)
				{
					countHolder.count = count;
				}
				
				// Set holder count
				
				holder.count = count;
				
				TextView flagView = holder.flagView;
				
				if(count>0)
				{
					flagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_record_has_notes_24dp, 0);
				}
				else
				{
					flagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
		}
		
		cache.release(this);
	}
}
