/*
 * Shows one time record through a details fragment and a notes fragment, both built from the
 * launching intent's extras, and offers edit and delete from the options menu. Edit forwards the
 * same intent to EditTimeRecordActivity and sets result 1. Delete removes both fragments, reads
 * the record row and its notes into a TimeRecord, and returns it with result 2. It then deletes
 * the row through the content resolver and refreshes widgets before finishing. Both paths rely on
 * a long record id stored under "_id_" in the extras.
 */
package com.rk.meldaro;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.meldaro.db.NoteContract;
import app.meldaro.db.TimeRecordContract;
import app.entry.EventDetailFragment;
import app.entry.NotesFragment;
import app.backup2.TimeRecordRepository;

import com.rk.meldaro.util.TimeRecord;

import java.util.ArrayList;

import base.BaseActivity;

public class ViewTimeRecordActivity extends BaseActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_view_time_record);

		FragmentManager fm = getSupportFragmentManager();

		// Only a recreated activity can already hold the tagged fragments; on a fresh start
		// savedInstanceState is null, so the lookup is skipped and both fragments are always
		// added, avoiding duplicates after rotation.
		Fragment existingDetailsFragment = savedInstanceState != null ? fm
				.findFragmentByTag("ViewTimeRecordActivity-DETAILS") : null;

		if (existingDetailsFragment == null) {
			Bundle bundle = getIntent().getExtras();
			NotesFragment notesFragment = NotesFragment.newInstance(bundle);

			// Without "_id_" neither fragment nor the delete action can find the record, so
			// creation stops here.
			if (!bundle.containsKey("_id_"))
			{
				throw new IllegalArgumentException(
						"Budnle should contain time record id.");
			}

			EventDetailFragment eventDetailfragment = new EventDetailFragment();
			eventDetailfragment.setArguments(bundle);

			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			// These tags are how the delete action later finds the fragments to remove them.
			fragmentTransaction.add(R.id.notes_fragment_container, notesFragment,
					"ViewTimeRecordActivity-NOTES");
			fragmentTransaction.add(R.id.details_fragment_container,
					eventDetailfragment,
					"ViewTimeRecordActivity-DETAILS");
			fragmentTransaction.commit();
		}

		getSupportActionBar().show();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_edit:
				// Copying the launching intent hands the editor the same extras, including "_id_".
				Intent intent1 = new Intent(getIntent());
				intent1.setClass(this, EditTimeRecordActivity.class);
				startActivity(intent1);
				// result code 1: the record was handed over for editing
				setResult(1);

				return true;

			case R.id.action_delete:


				FragmentManager fm = getSupportFragmentManager();

				Fragment detailsFrag = fm
						.findFragmentByTag("ViewTimeRecordActivity-DETAILS");
				Fragment notesFrag = fm
						.findFragmentByTag("ViewTimeRecordActivity-NOTES");

				// The fragments are taken off screen first, so nothing keeps showing the record
				// while it and its notes are read and deleted.
				FragmentTransaction fragmentTransactionRemove = fm.beginTransaction();
				fragmentTransactionRemove.remove(detailsFrag);
				fragmentTransactionRemove.remove(notesFrag);
				fragmentTransactionRemove.commit();

				ContentResolver contentResolver = getContentResolver();
				long id = getIntent().getExtras().getLong("_id_");

				Cursor cursor = contentResolver.query(
						ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, id), null, null,
						null, null);

				// The id no longer matches a row, so the activity closes without attaching a
				// deleted record or setting result 2.
				if (!cursor.moveToFirst()) {
					cursor.close();
					finish();
					return true;
				}

				TimeRecord record = new TimeRecord();
				// With a null projection these positional indices depend on the column order the
				// provider returns; reordering its columns would fill the wrong fields.
				record.uid = cursor.getString(8);
				record.description = cursor.getString(1);
				record.tag = cursor.getString(3);
				record.startDate = cursor.getLong(4);
				record.endDate = cursor.getLong(5);
				cursor.close();

				// Get notes
				final Cursor noteCursor = contentResolver.query(NoteContract.CONTENT_URI,
						null,
						"record_id = ?",
						new String[]{Long.toString(id)},
						null);
				ArrayList<String> notes = new ArrayList<>();
				ArrayList<String> noteTimes = new ArrayList<>();
				// notes and noteTimes are parallel lists: entry i of each comes from the same note
				// row, columns 2 and 3.
				while (noteCursor.moveToNext()) {
					notes.add(noteCursor.getString(2));
					noteTimes.add(noteCursor.getString(3));
				}
				noteCursor.close();
				record.contents = notes;
				record.createdTimes = noteTimes;


				// result code 2: the deleted record is returned in the intent
				getIntent().putExtra("deleted-record", record);
				// The snapshot is attached before the delete runs, so the caller gets it even when
				// the delete below removes no row.
				setResult(2, getIntent());

				int rows = contentResolver.delete(
						ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, id), null, null);

				// Zero or several deleted rows are only logged; the activity still finishes with
				// result 2.
				if (1 != rows)
				{
					Log.w("ViewTimeRecordActivity",
							"Didn't managed to deleted time record with id: "
									+ id);
				}

				// Widgets are refreshed after the row is gone so they no longer reflect it.
				TimeRecordRepository.refreshWidgets(this);
				finish();
				return true;
			case android.R.id.home:
				// Up navigation behaves exactly like the back button.
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// Item ids from this menu are dispatched in onOptionsItemSelected.
		inflater.inflate(R.menu.menu_viewtimerecord, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
