/*
 * Hosts the screen for entering one new time record. It combines a note list fragment and a
 * details fragment, which onCreate adds under fixed tags and every other method finds again by
 * those tags. Notes typed before saving exist only in the list fragment's in-memory list. On one
 * of two menu actions, the start time, end time, description and tag are checked against the
 * "config" preferences and existing records. It then inserts either a record without an end or a
 * completed record, writes the notes against the new record id, and finishes with result code 1 or
 * 2.
 */
package com.rk.meldaro;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backup2.AnimationUtils2;
import app.backup2.TimeRecordRepository;
import app.backup2.TimeRecordUtils;
import app.colorpicker.NoteListener;
import app.entry.AnchorProvider;
import app.entry.DateChangeListener;
import app.entry.EntryEditFragment;
import app.entry.NoteListFragment;
import app.stats.ui.LoaderActivity;
import app.meldaro.db.NoteContract;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.fragment.EditTimeFragment;
import com.rk.meldaro.service.GCalendarWorker;
import com.rk.meldaro.util.Note;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class AddTimeRecordActivity extends LoaderActivity implements AnchorProvider, DateChangeListener, NoteListener {
   @Override
   public final void addNote(Note paramNote) {
      NoteListFragment noteListFragment = (NoteListFragment)this.getSupportFragmentManager().findFragmentByTag("AddTimeRecordActivity-NOTES");
      // The note takes the counter's current value and the counter then advances, so two notes
      // added in a row get consecutive ids; updateNote later matches on these ids.
      paramNote.id = noteListFragment.fakeId++;
      // Inserting at index 0 keeps the newest note at the top of the list.
      noteListFragment.notes.add(0, paramNote);
      noteListFragment.updateEmptyView();
      noteListFragment.adapter.notifyDataSetChanged();
   }

   @Override
   public final void onDateChanged(EditTimeFragment editTimeFragment, Date date, int mode) {
      // Delegates to the details fragment's time range presenter, so the date pickers never talk
      // to each other directly.
      EntryEditFragment entryEditFragment = (EntryEditFragment)this.getSupportFragmentManager().findFragmentByTag("AddTimeRecordActivity-DETAILS");
      entryEditFragment.timeRangePresenter.onDateChanged(editTimeFragment, date, mode);
   }

   @Override
   public final void onCreate(Bundle paramBundle) {
      super.onCreate(paramBundle);
      this.setContentView(2131492933);
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      Fragment detailsFragment = null;
      // Only a restored activity can already hold the fragments; if the manager recreated them,
      // adding them again would duplicate both.
      if (paramBundle != null) {
         detailsFragment = fragmentManager.findFragmentByTag("AddTimeRecordActivity-DETAILS");
      }
      Bundle extras = this.getIntent().getExtras();
      if (detailsFragment == null) {
         Fragment noteListFragment = new NoteListFragment();

         Bundle arguments;
         if (extras == null) {
            arguments = new Bundle(1);
         } else {
            arguments = extras;
         }

         arguments.putBoolean("edit_add", true);
         noteListFragment.setArguments(arguments);
         EntryEditFragment entryEditFragment = new EntryEditFragment();
         entryEditFragment.setArguments(extras);

         FragmentTransaction transaction = fragmentManager.beginTransaction();
         transaction.add(2131296443, noteListFragment, "AddTimeRecordActivity-NOTES");
         transaction.add(2131296574, entryEditFragment, "AddTimeRecordActivity-DETAILS");
         transaction.commit();
      }

      this.getSupportActionBar().show();
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      // Only these two item ids save a record; the first sets addCompleted, which requires and
      // stores an end time.
      if (itemId != 2131296337 && itemId != 2131296445) {
         if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
         } else {
            return super.onOptionsItemSelected(item);
         }
      } else {
         boolean addCompleted;
         if (itemId == 2131296337) {
            addCompleted = true;
         } else {
            addCompleted = false;
         }

         EntryEditFragment detailsFragment = (EntryEditFragment)this.getSupportFragmentManager().findFragmentByTag("AddTimeRecordActivity-DETAILS");
         // Without the details fragment the item is consumed and nothing is saved.
         if (detailsFragment != null) {
            String descr = detailsFragment.descriptionField.getText().toString();
            String tag = detailsFragment.tagField.getText().toString();
            Date startDate = detailsFragment.startTimeFragment.date;
            Random random = TimeRecordUtils.random;
            // truncate to whole seconds
            if (startDate != null) {
               // Mutates the fragments' own Date objects in place; for example, 12345 ms becomes
               // 12000 ms.
               startDate.setTime(startDate.getTime() / 1000L * 1000L);
            }

            Date endDate = detailsFragment.endTimeFragment.date;
            if (endDate != null) {
               endDate.setTime(endDate.getTime() / 1000L * 1000L);
            }

            // Both flags default to false, so future end times and overlapping records are
            // rejected unless the user turned them on.
            boolean allowFutureEnd = this.getSharedPreferences("config", 0).getBoolean("val-allow-end-time-in-future", false);
            boolean allowOverlaps = this.getSharedPreferences("config", 0).getBoolean("val-allow-overlaps", false);
            String startLabel = this.getString(2131886722);
            String endLabel = this.getString(2131886294);
            DateFormat storageDateFormat = TimeRecordUtils.getStorageDateFormat();
            // A blank description is replaced by the untitled name for a record without an end,
            // but blocks saving a completed record, keeping the screen open.
            if (TextUtils.isEmpty(descr) || TextUtils.getTrimmedLength(descr) == 0) {
               if (!addCompleted) {
                  descr = TimeRecordUtils.getUntitledName(this.getResources());
               } else {
                  Toast.makeText(this, 2131886443, 1).show();
                  AnimationUtils2.shake(detailsFragment.descriptionField);
                  return true;
               }
            }

            if (!addCompleted) {
               // A record without an end ignores whatever the end picker holds, so only its start
               // is checked and stored.
               endDate = null;
            }

            Date now = new Date();
            View invalidView;
            if (endDate != null) {
               long duration = endDate.getTime() - startDate.getTime();
               // End must be strictly after start: start 10:00:00 and end 10:00:00 give duration 0
               // and are rejected.
               if (0L >= duration) {
                  invalidView = detailsFragment.endTimeFragment.timeRow;
                  Object[] formatArgs = new Object[]{endLabel, startLabel};
                  Toast.makeText(this, this.getString(2131886435, formatArgs), 1).show();
                  AnimationUtils2.shake(invalidView);
                  return true;
               }

               // An end equal to the current time also fails, since the difference must be
               // strictly positive.
               if (!allowFutureEnd && 0L >= now.getTime() - endDate.getTime()) {
                  invalidView = detailsFragment.endTimeFragment.timeRow;
                  Object[] endArgs = new Object[]{endLabel};
                  Toast.makeText(this, this.getString(2131886449, endArgs), 1).show();
                  AnimationUtils2.shake(invalidView);
                  return true;
               }
            } else if (0L >= now.getTime() - startDate.getTime()) {
               invalidView = detailsFragment.startTimeFragment.timeRow;
               Object[] startArgs = new Object[]{startLabel};
               Toast.makeText(this, this.getString(2131886449, startArgs), 1).show();
               AnimationUtils2.shake(invalidView);
               return true;
            }

            // The overlap query always runs; the preference only decides whether its result blocks
            // saving. For a completed record both time rows shake, otherwise only the start row
            // shakes.
            boolean overlap = TimeRecordUtils.hasOverlap(this.getApplicationContext(), startDate, endDate, -1L);
            if (!allowOverlaps && overlap) {
               String message;
               View view;
               if (endDate == null) {
                  message = this.getString(2131886448, startLabel);
                  view = detailsFragment.startTimeFragment.timeRow;
               } else {
                  message = this.getString(2131886447, startLabel, endLabel);
                  AnimationUtils2.shake(detailsFragment.startTimeFragment.timeRow);
                  view = detailsFragment.endTimeFragment.timeRow;
               }

               AnimationUtils2.shake(view);
               Toast.makeText(this, message, 1).show();
               return true;
            }

            ContentResolver contentResolver = this.getContentResolver();
            long id;
            if (!addCompleted) {
               // The new record's id is also stored as the current id through AppPreferences.
               id = TimeRecordRepository.insertRecordAt(contentResolver, descr, tag, storageDateFormat.format(startDate));
               android.support.v4.media.session.AppPreferences.saveCurrentId(this.getApplicationContext(), id);
            } else {
               ContentValues values = new ContentValues();
               values.put("s_descr", descr);
               values.put("tag", tag);
               values.put("s_date", storageDateFormat.format(startDate));
               if (endDate != null) {
                  values.put("e_date", storageDateFormat.format(endDate));
                  // Duration is stored in milliseconds; a one-hour record stores 3600000.
                  values.put("duration", endDate.getTime() - startDate.getTime());
               }

               values.put("uid", UUID.randomUUID().toString());
               Uri uri = contentResolver.insert(TimeRecordContract.CONTENT_URI, values);
               // The row id is parsed from the Uri returned by the insert.
               id = ContentUris.parseId(uri);
               Toast.makeText(this, 2131886450, 0).show();
               long currentTimeMillis = System.currentTimeMillis();
               // Records when a record was last added by hand; commit() writes synchronously
               // before the activity finishes.
               this.getSharedPreferences("config", 0).edit().putLong("pref-last-time-added-activity", currentTimeMillis).commit();
               SharedPreferences prefs = android.support.v4.media.session.AppPreferences.config(this);
               // Writes the flag only when it is not already true.
               if (true != prefs.getBoolean("pref-last-activity-added-manually", false)) {
                  prefs.edit().putBoolean("pref-last-activity-added-manually", true).commit();
               }
            }

            Intent intent = this.getIntent();
            String extraName = "extra-continue-id";
            // The new id travels back to the caller inside the activity's own launch intent. The
            // result code, 1 without an end and 2 for completed, tells the caller which kind was
            // saved.
            intent.putExtra(extraName, id);
            int resultCode;
            if (!addCompleted) {
               resultCode = 1;
            } else {
               resultCode = 2;
            }

            this.setResult(resultCode, this.getIntent());
            NoteListFragment listFragment = (NoteListFragment)this.getSupportFragmentManager().findFragmentByTag("AddTimeRecordActivity-NOTES");
            ArrayList notes = listFragment.notes;

            int size = notes.size();
            // One ContentValues is reused for every note. record_id is set once, while content and
            // created are overwritten on each pass. An empty list inserts nothing, and notes are
            // written newest first.
            ContentValues contentValues = new ContentValues(2);
            contentValues.put("record_id", id);

            for(int i = 0; i < size; ++i) {
               Note note = (Note)notes.get(i);
               contentValues.put("content", note.text);
               contentValues.put("created", storageDateFormat.format(note.date));
               contentResolver.insert(NoteContract.CONTENT_URI, contentValues);
            }

            // Calendar sync and widget refresh happen only for completed records.
            if (addCompleted) {
               long[] recordIds = new long[]{id};
               if (android.support.v4.media.session.AppPreferences.config(this).getBoolean("gcalendar-update-enabled", false)) {
                  GCalendarWorker.enqueueUpdate(this, 1, recordIds);
               }

               TimeRecordRepository.refreshWidgets(this);
            }

            this.finish();
            return true;
         } else {
            return true;
         }
      }
   }

   @Override
   public final View getAnchorView() {
      return this.findViewById(16908298);
   }

   @Override
   public final void updateNote(Note note) {
      // Notes with a null id are ignored. Otherwise the first entry with the same id is replaced;
      // if none matches, the list stays as it was but the adapter is still notified.
      Fragment fragment = this.getSupportFragmentManager().findFragmentByTag("AddTimeRecordActivity-NOTES");
      NoteListFragment noteListFragment = (NoteListFragment)fragment;

      Long long1 = note.id;
      if (long1 != null) {
         int size = noteListFragment.notes.size();

         for(int i = 0; i < size; ++i) {
            long1 = ((Note)noteListFragment.notes.get(i)).id;
            if (long1 != null && long1.longValue() == note.id.longValue()) {
               noteListFragment.notes.set(i, note);
               break;
            }
         }

         noteListFragment.adapter.notifyDataSetChanged();
      }

   }

   @Override
   public final boolean onCreateOptionsMenu(Menu menu) {
      // The menu is inflated before delegating to super, so it holds this screen's save actions.
      this.getMenuInflater().inflate(2131623936, menu);
      return super.onCreateOptionsMenu(menu);
   }
}
