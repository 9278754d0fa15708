/*
 * Runs the main screen, which has two fragment slots. When a record id above zero is stored as
 * current, a timer fragment and a notes fragment fill them; otherwise an add-record fragment and a
 * recent-records list do. A loader, reloaded on each resume, reports the current record id.
 * setCurrentRecord stores that id and swaps both slots only when the fragment kind shown no longer
 * matches. Results from the quick-log activity fill in, and may start, a record in the add-record
 * fragment. On start the activity also watches the database upgrade state and shows a notice once
 * after the app version changes.
 */
package com.rk.meldaro;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.AppPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.backup2.SelectableText;
import app.backup2.TimeRecordUtils;
import app.chart.ChartTask;
import app.colorpicker.InfoDialogFragment;
import app.colorpicker.MessageDialogFragment;
import app.entry.AddRecordFragment;
import app.entry.NotesFragment;
import app.entry.RecentRecordsFragment;
import app.entry.RecordListFragment;
import app.entry.RecordListHost;
import app.entry.SaveListener;
import app.entry.EntryActionListener;
import app.entry.TimerFragment;
import app.entry.TrackingListener;
import app.stats.ui.QueryLoader;
import app.meldaro.db.TimeRecordContract;

import android.content.pm.PackageInfo;
import com.rk.meldaro.data.TimeRecordsProvider;
import com.rk.meldaro.widget.RevealFrameLayout;

import observer.DataChangeObserver;

public class MainActivity
  extends AppCompatActivity
  implements TrackingListener, EntryActionListener, SaveListener, RecordListHost,
  LoaderManager.LoaderCallbacks<Object>
{

  public RevealFrameLayout revealLayout;
  /**
   * Request code matched in onRequestPermissionsResult; results for any other code are ignored
   * there.
   */
  public final int permissionRequestCode = 1001;

  /**
   * Request code for the quick-log activity; onActivityResult reads the description, tag and start
   * flag only under this code.
   */
  public static final int REQUEST_START_OR_STOP = 0;

  /**
   * True while the notes pair should be shown; onCreate and setCurrentRecord recompute it as
   * "record id above zero".
   */
  public boolean showingNotes;

  /**
   * Built in onCreate with a main-looper handler, registered in onStart and unregistered in
   * onStop, so it only gets upgrade-state changes while the activity is started.
   */
  public DataChangeObserver contentObserver;
  public boolean wasUpgradeShown;
  public boolean wasStatusShown;


  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.main, menu);
    return super.onCreateOptionsMenu(menu);
  }


  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    // Started for a result so that onActivityResult can copy the chosen description and tag into
    // the add-record fragment.
    if(id == R.id.quickLogMenuItem)
    {
      Intent intent = new Intent();
      intent.setClass(this, DescrAndTagProviderActivity.class);
      startActivityForResult(intent, REQUEST_START_OR_STOP);
      return true;
    }
    else if(id == R.id.quick_glance_menu_item)
    {
      Intent intent = new Intent();
      intent.setClass(this, HubActivity.class);
      startActivity(intent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }


  @Override
  public final void onRequestPermissionsResult(final int requestCode,
                                         final String[] permissions,
                                         final int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions,
      grantResults);
    if(requestCode != permissionRequestCode)
    {
      return;
    }

    // Only the first grant result is checked; an empty array starts nothing.
    if(grantResults.length > 0 &&
      grantResults[0] == PackageManager.PERMISSION_GRANTED)
    {
      new ChartTask(this, 1).execute();
    }
  }


  @Override
  public final void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main);

    revealLayout = (RevealFrameLayout) findViewById(R.id.recentRecordsLayout);
    FragmentManager fm = getSupportFragmentManager();

    // After a restore the fragment manager recreates the fragments itself, so they are looked up
    // by tag; adding new ones as well would stack duplicates in the containers.
    Fragment recentOrNotesFr =
      null != savedInstanceState ? fm.findFragmentByTag(MAIN_ACITIVITY_RECENT_OR_NOTES) : null;

    if(null == recentOrNotesFr)
    {
      SharedPreferences preferences = AppPreferences.config(this);
      // -1 means no current record; any id of zero or below selects the recent-records pair.
      long currentRecordId = preferences.getLong("current-id", -1l);

      showingNotes = (0l < currentRecordId);

      Fragment startOrStopFragment;

      if(showingNotes)
      {
        // The timer and notes fragments share one argument bundle with the record id and two flags
        // set to true.
        Bundle fragmentOptions = new Bundle();
        fragmentOptions.putLong("_id_", currentRecordId);
        fragmentOptions.putBoolean("arg_m_load", true);
        fragmentOptions.putBoolean("arg_a_activity", true);

        startOrStopFragment = new TimerFragment();
        startOrStopFragment.setArguments(fragmentOptions);

        recentOrNotesFr = NotesFragment.newInstance(fragmentOptions);
      }
      else
      {
        startOrStopFragment = new AddRecordFragment();
        Bundle fragmentOptions = new Bundle();
        Fragment newFr = new RecentRecordsFragment();
        newFr.setArguments(fragmentOptions);
        recentOrNotesFr = newFr;
      }


      // Both fragments go into one transaction, so the two slots are filled together.
      FragmentTransaction xact = fm.beginTransaction();
      xact.add(R.id.recentRecordsLayout, recentOrNotesFr,
        MAIN_ACITIVITY_RECENT_OR_NOTES);

      xact.add(R.id.addRecordLayout, startOrStopFragment,
        MAIN_ACTIVITY_START_OR_STOP);

      xact.setTransition(0);
      xact.commit();
    }

    LoaderManager lm = LoaderManager.getInstance(this);

    // Loader 0 delivers the current record id to onLoadFinished, which passes it to
    // setCurrentRecord.
    lm.initLoader(0, null, this);

    contentObserver = new DataChangeObserver(this,
      new Handler(Looper.getMainLooper()));
  }


  @Override
  public final void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    getDelegate().invalidateOptionsMenu();
    invalidateOptionsMenu();
  }


  /**
   * Stores recordId as current and swaps both slots when the shown kind no longer fits. -1 removes
   * the stored id; every other value, zero included, is saved. When the id's kind already matches
   * the shown fragment, nothing is rebuilt, so repeated loader results leave the screen alone.
   * Example: the stored id is 42, notes are shown and the loader reports -1. The id is removed,
   * showingNotes becomes false, and the recent list is rebuilt to animate from 42.
   */
  public final void setCurrentRecord(long recordId)
  {
    SharedPreferences preferences = AppPreferences.config(this);
    // Read before the store changes, so the previous id can serve as the animation start when
    // leaving notes.
    long oldId = preferences.getLong("current-id", -1l);
    if(-1 == recordId)
    {
      AppPreferences.config(this).edit().remove("current-id").commit();
    }
    else
    {
      AppPreferences.saveCurrentId(this, recordId);
    }

    Fragment fr = getSupportFragmentManager().findFragmentByTag(MAIN_ACITIVITY_RECENT_OR_NOTES);
    // With no fragment under the tag, only the stored id is updated.
    if(null == fr)
    {
      return;
    }

    showingNotes = (0l < recordId);
    if(showingNotes && fr instanceof RecentRecordsFragment)
    {
      // The id is also kept under a second key so the recent list can animate from it once the
      // record ends.
      AppPreferences.config(this).edit().putLong("f-current-id", recordId).commit();
      Bundle fragmentOptions = new Bundle();
      fragmentOptions.putLong("_id_", recordId);
      fragmentOptions.putBoolean("_notifications_", true);
      fragmentOptions.putBoolean("arg_m_load", true);
      fragmentOptions.putBoolean("arg_a_activity", true);

      Fragment startOrStopFragment = new TimerFragment();
      startOrStopFragment.setArguments(fragmentOptions);

      Fragment recentOrNotesFr = NotesFragment.newInstance(fragmentOptions);

      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction xact = fm.beginTransaction();
      xact.setTransition(0);
      xact.replace(R.id.recentRecordsLayout, recentOrNotesFr,
        MAIN_ACITIVITY_RECENT_OR_NOTES);
      // commitAllowingStateLoss is used because this runs from loader and activity-result
      // callbacks, where the state may already be saved and a plain commit would throw
      // IllegalStateException.
      xact.commitAllowingStateLoss();

      xact = fm.beginTransaction();
      xact.setTransition(0);
      xact.replace(R.id.addRecordLayout, startOrStopFragment,
        MAIN_ACTIVITY_START_OR_STOP);
      xact.commitAllowingStateLoss();

      getDelegate().invalidateOptionsMenu();
      showingNotes = true;
    }
    else if(!showingNotes && fr instanceof NotesFragment)
    {
      Fragment startOrStopFragment = new AddRecordFragment();
      Bundle fragmentOptions = new Bundle();
      RecentRecordsFragment recentOrNotesFr = new RecentRecordsFragment();
      recentOrNotesFr.setArguments(fragmentOptions);

      SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
      // Falls back to the id stored before this call when the second key is absent. Example:
      // "f-current-id" missing and an old id of 42 gives 42.
      long continueId = config.getLong("f-current-id", -1l);
      continueId = -1l == continueId ? oldId : continueId;
      // Removed so a later switch does not reuse this record's id.
      AppPreferences.config(this).edit().remove("f-current-id").commit();
      recentOrNotesFr.animateFromId = continueId;
      recentOrNotesFr.animationDone = false;

      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction xact = fm.beginTransaction();
      xact.setTransition(0);
      xact.replace(R.id.recentRecordsLayout, recentOrNotesFr,
        MAIN_ACITIVITY_RECENT_OR_NOTES);
      xact.commitAllowingStateLoss();

      xact = fm.beginTransaction();
      xact.setTransition(0);
      xact.replace(R.id.addRecordLayout, startOrStopFragment,
        MAIN_ACTIVITY_START_OR_STOP);
      xact.commitAllowingStateLoss();

      getDelegate().invalidateOptionsMenu();
      showingNotes = false;
    }
  }


  @Override
  public final void onResume()
  {
    super.onResume();

    LoaderManager lm = LoaderManager.getInstance(this);

    Loader<Object> loader = lm.getLoader(0);
    if(null != loader)
    {
      // Forcing a load on every resume re-reads the current record id, which may have changed
      // while the activity was hidden; getLoader gives null when no loader 0 exists.
      loader.forceLoad();
    }
  }


  @Override
  public final void onStart()
  {
    super.onStart();
    ContentResolver resolver = getContentResolver();
    // Passing true also delivers changes for URIs below upgradeStateUri.
    resolver.registerContentObserver(
      TimeRecordsProvider.upgradeStateUri, true, contentObserver);

    if(TimeRecordsProvider.upgrading.get())
    {
      // Looking up the tag first keeps a dialog restored after recreation from being shown a
      // second time.
      MessageDialogFragment dialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag
        ("fr-tg-dg-upgrade");
      if(null == dialog)
      {
        dialog = MessageDialogFragment.newInstance(
          R.string.upgrading_db_title, R.string.upgrading_db_info);
        dialog.show(getSupportFragmentManager(), "fr-tg-dg-upgrade");
      }
    }

    final SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
    String prevVersion = preferences.getString("p-version",
      "");
    int prevVersionCode = preferences.getInt("p-version-code", 0);

    PackageInfo currentVersion = TimeRecordUtils.getAppVersion(this);

    // An empty stored name means no version was saved yet, as on first run; then only the current
    // version is stored below and no notice appears.
    if(!TextUtils.isEmpty(prevVersion))
    {
      if(TextUtils.equals(prevVersion, currentVersion.versionName))
      {
        // Same version name: return without rewriting the stored values.
        return;
      }

      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction xact = fm.beginTransaction();
      // An earlier dialog with this tag is removed in the same transaction that shows the new one,
      // so only one is on screen.
      Fragment prev = fm.findFragmentByTag("fr-tg-dg");
      if(null != prev)
      {
        xact.remove(prev);
      }

      Bundle fragmentOptions = new Bundle(2);
      fragmentOptions.putString("arg-title",
        getString(R.string.was_i_updated_title, currentVersion.versionName));
      fragmentOptions.putCharSequence("arg-info", Html
        .fromHtml(getString(R.string.was_i_updated_info)));
      InfoDialogFragment dialog = new InfoDialogFragment();
      dialog.setArguments(fragmentOptions);
      dialog.show(xact, "fr-tg-dg");

      // A stored code below 18, including the default 0 when only the name was saved, sets both
      // highlight flags and records 18 as the icon highlight version. Example: 17 sets them, 18
      // does not.
      if(prevVersionCode < 18)
      {
        AppPreferences.config(this).edit().putBoolean
          ("pref-statistics-need-highlight", true).commit();
        AppPreferences.config(this).edit().putBoolean
          ("pref-icons-need-highlight", true).commit();
        getSharedPreferences("config", MODE_PRIVATE).edit().putInt
          ("pref-icons-version-highlight", 18).commit();
      }
    }

    // Update:
    SharedPreferences.Editor editor = AppPreferences.config(this).edit();
    // Both values go through one editor, so the single commit writes them together.
    editor.putString("p-version", currentVersion.versionName);
    editor.putInt("p-version-code", currentVersion.versionCode).commit();
  }


  @Override
  public final void onStop()
  {
    super.onStop();
    ContentResolver resolver = getContentResolver();
    resolver.unregisterContentObserver(contentObserver);
  }


  @Override
  public final Loader<Object> onCreateLoader(int id, Bundle args)
  {
    // The application context keeps the loader from holding this activity; id and args are ignored
    // because only loader 0 is created.
    return new QueryLoader(getApplicationContext().getApplicationContext(),
      new Uri[]{TimeRecordContract.CONTENT_URI}, 0);
  }


  @Override
  public final void onLoadFinished(Loader<Object> loader, Object data)
  {
    // The result is unboxed, so the loader must deliver a non-null Long.
    long recordId = (Long) data;
    setCurrentRecord(recordId);
  }


  @Override
  public final void onLoaderReset(Loader<Object> loader)
  {
  }


  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if(REQUEST_START_OR_STOP == requestCode && Activity.RESULT_OK ==
      resultCode && null != data)
    {
      boolean isStart = data.getBooleanExtra
      ("arg-is-start", false);

      String descr = data.getStringExtra("_descr_");
      String tagName = data.getStringExtra("_tag_");
      int tagColor = data.getIntExtra("_tag_color_", -1);

      Fragment fr = getSupportFragmentManager().findFragmentByTag(MAIN_ACTIVITY_START_OR_STOP);
      // Only the add-record fragment can take these values; while the timer fragment fills the
      // slot, the result is dropped.
      if(fr instanceof AddRecordFragment)
      {
        AddRecordFragment addFr = (AddRecordFragment) fr;
        // A missing tag becomes the empty string; a missing color leaves selectedIndex at -1.
        String tag = tagName == null ? "" : tagName;
        addFr.descriptionInput.setCompletionText(descr);
        SelectableText tagText = new SelectableText();
        tagText.text = tag;
        tagText.selectedIndex = tagColor;
        addFr.tagInput.setCompletionText(tagText);
        // With the start flag set, the record is saved at once.
        if(isStart)
        {
          addFr.saveRecord();
        }
      }
    }
    else if(1 == requestCode && 1 == resultCode && null != data)
    {
      // The default -1 clears the current record through setCurrentRecord, which switches back to
      // the recent list.
      long recordId = data.getLongExtra("extra-continue-id", -1);
      setCurrentRecord(recordId);
    }
    else if(1 == requestCode && 2 == resultCode && null != data)
    {
      // Result code 2 only makes the recent list animate from the returned id; no stored record
      // changes.
      Fragment fr = getSupportFragmentManager().findFragmentByTag(MAIN_ACITIVITY_RECENT_OR_NOTES);
      if(fr instanceof RecentRecordsFragment)
      {
        long recordId;
        final boolean keepRecordPrime;
        recordId = data.getLongExtra("extra-continue-id", -1);
        keepRecordPrime = false;
        RecordListFragment listFr = (RecentRecordsFragment) fr;
        listFr.animateFromId = recordId;
        listFr.animationDone = keepRecordPrime;
      }
    }
    else
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }


  /**
   * Tag of the fragment in the recent-or-notes slot; onCreate, setCurrentRecord and
   * onActivityResult find it by this value.
   */
  private static final String MAIN_ACITIVITY_RECENT_OR_NOTES =
    "MAIN_ACITIVITY-RECENT_OR_NOTES";

  private static final String MAIN_ACTIVITY_START_OR_STOP =
    "MAIN_ACTIVITY-START_OR_STOP";
}
