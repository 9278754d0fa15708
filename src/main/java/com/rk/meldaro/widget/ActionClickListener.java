/*
 * Click handler with two modes, picked by the constructor and stored in kind. Mode 0 wraps an
 * auto-complete field: a click re-shows a drop-down that is already showing, then forwards to
 * listener if one is set. Mode 1 wraps a list row holder and a Context: a click loads the time
 * record whose id the row holds and inserts a new record from its values.
 */
package com.rk.meldaro.widget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import app.meldaro.db.TimeRecordContract;
import app.backup2.TimeRecordRepository;

public final class ActionClickListener implements View.OnClickListener
{

	public final Object owner;
	/**
	 * Holds the Context in mode 1; in mode 0 it is read as a chained View.OnClickListener.
	 */
	public Object listener;
	public final int kind;

	public ActionClickListener(final Context context,
			final EntryRowHolder itemViewHolder)
	{
		kind = 1;
		
		listener = context;
		owner = itemViewHolder;
	}

	public ActionClickListener(final XAutoCompleteTextView autoCompleteTextView)
	{
		kind = 0;
		
		owner = autoCompleteTextView;
	}

	@Override
	public final void onClick(final View view)
	{
		switch(kind)
		{
			case 0:
			{
				DropDownHost autoCompleteTextView;
				
				autoCompleteTextView = (DropDownHost) owner;
				
				if (autoCompleteTextView.isPopupShowing())
				{
					// Sets the input method mode before showDropDown, so the re-shown popup uses
					// it.
					autoCompleteTextView.setInputMethodMode(1);
					autoCompleteTextView.showDropDown();
				}
				
				View.OnClickListener onClickListener = (View.OnClickListener) listener;
				if (null != onClickListener)
					onClickListener.onClick(view);
				
				break;
			}
			
			case 1:
			{
				Context context;
				EntryRowHolder itemeViewHolder;
				
				itemeViewHolder = (EntryRowHolder) owner;
				context = (Context) listener;
				
				ContentResolver contentResolver = context.getContentResolver();

				Cursor cursor = contentResolver.query(ContentUris.withAppendedId(
						TimeRecordContract.CONTENT_URI, itemeViewHolder.recordId),
						null, null, null, null);
					
				// Copies columns 1 and 3 of the first row into a new record; an id with no
				// matching row inserts nothing.
				if (cursor.moveToFirst())
				{
					TimeRecordRepository.insertRecord(contentResolver,
							cursor.getString(1),
							cursor.getString(3));
				}				
	
				cursor.close();
			}
		}
	}
}
