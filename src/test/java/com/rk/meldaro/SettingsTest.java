/*
 * Drives the settings screen the way a user reaches it. Each test builds the hub, taps its
 * settings menu item and starts the activity the hub launched. It then taps preference rows
 * through the fragment's list and checks the stored config values, the dialogs shown and the
 * intents started. openSettings must run before click or message-based checks, because click reads
 * the fragment field that openSettings sets. The main looper is idled after each tap so that
 * posted work, such as dialog dismissal, has run before the assertions.
 */
package com.rk.meldaro;

import static com.rk.meldaro.HubTest.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.stats.ui.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Hub menu -> settings (PreferencesNewActivity, SettingsFragment), its dialogs, and the extensions screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  /**
   * Both fields are set only by openSettings and stay null until it has run.
   */
  private PreferencesNewActivity activity;
  private SettingsFragment fragment;

  private void openSettings() {
    // The activity is built from the intent the hub actually started, so it receives whatever
    // extras the app sends. Idling before the fragment lookup lets pending main-thread work run
    // first.
    HubActivity hub = Robolectric.buildActivity(HubActivity.class).setup().get();
    shadowOf(hub).clickMenuItem(R.id.menu_settings);
    Intent next = shadowOf(hub).getNextStartedActivity();
    activity = Robolectric.buildActivity(PreferencesNewActivity.class, next).setup().get();
    ShadowLooper.idleMainLooper();
    fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.frameLayout);
  }

  /** Taps the preference's row in the settings list. */
  private void click(String key) {
    // A row is matched by the identity of the adapter item with the Preference object, so this
    // relies on the list adapter exposing the preferences themselves as its items. The matching
    // position is clicked with that row's own item id.
    ListView list = fragment.getView().findViewById(android.R.id.list);
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      if (adapter.getItem(i) == fragment.findPreference(key)) {
        list.performItemClick(null, i, adapter.getItemId(i));
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    // Reached only when no row holds the preference, for example when the key is unknown.
    fail("no row " + key);
  }

  /**
   * Casts the dialog's standard message view to TextView, so a dialog without android.R.id.message
   * fails here with a NullPointerException.
   */
  private static String message(Dialog dialog) {
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  @Test
  public void listPreferenceStoresTappedEntry() {
    openSettings();
    click("highlight-input");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Taps list position 2 of the choice dialog; the assertion below expects the string "2" to be
    // stored and the dialog to have closed.
    dialog.getListView().performItemClick(null, 2, 2);
    ShadowLooper.idleMainLooper();
    assertFalse(dialog.isShowing());
    assertEquals("2", config().getString("highlight-input", null));

    // A single tap on this two-state row writes true; the false default in getBoolean makes the
    // check fail if nothing was written.
    click("share-stop-on-share");
    assertTrue(config().getBoolean("share-stop-on-share", false));
  }

  @Test
  public void firstSwitchOffOfUsageStatisticsIsRefused() {
    openSettings();
    // The first tap only shows the warning and keeps the value on. Both reads use a default of
    // true, so the final false can only come from a real write made by the second tap after the
    // dialog is dismissed.
    click("is-ga-enabled");
    assertEquals(activity.getString(R.string.warn_dont_use_ga_msg), message(ShadowDialog.getLatestDialog()));
    assertTrue(config().getBoolean("is-ga-enabled", true));
    ShadowDialog.getLatestDialog().dismiss();
    click("is-ga-enabled");
    assertFalse(config().getBoolean("is-ga-enabled", true));
  }

  @Test
  public void calendarSettingsAskForPermissionThenOpen() {
    openSettings();
    click("gcalendar-update-enabled");
    assertTrue(config().getBoolean("gcalendar-update-enabled", false));
    assertTrue(message(ShadowDialog.getLatestDialog()).contains("CALENDAR permissions"));
    ShadowDialog.getLatestDialog().dismiss();

    click("gcalendar-update-config");
    // The request code captured here is fed back unchanged with grant result -1,
    // PackageManager.PERMISSION_DENIED, to simulate the user refusing.
    assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
    // Pops whatever the click started, so the next getNextStartedActivity call sees only the
    // intent started by the dialog's positive button.
    shadowOf(activity).getNextStartedActivity();
    activity.onRequestPermissionsResult(1001, new String[] {"android.permission.READ_CALENDAR"}, new int[] {-1});
    Dialog denied = ShadowDialog.getLatestDialog();
    assertTrue(message(denied).startsWith("Please make sure you gave"));
    ((androidx.appcompat.app.AlertDialog) denied).getButton(Dialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

    // Once both calendar permissions are granted, the same row skips the request and opens
    // CalendarConfigActivity directly.
    shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
    click("gcalendar-update-config");
    assertEquals(CalendarConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aboutShowsVersion() {
    openSettings();
    click("about");
    assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("MeldaRo 1.0"));
  }

  @Test
  public void extensionsOpenStorePage() {
    HubActivity hub = Robolectric.buildActivity(HubActivity.class).setup().get();
    hub.findViewById(R.id.launcher_gallery_extensions).performClick();
    // Starts the info screen from the intent the hub tile started, then checks that its button
    // opens the store page through a market: URI.
    ExtensionsInfoActivity info = Robolectric.buildActivity(ExtensionsInfoActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    info.findViewById(R.id.btn_meldaro_extensions).performClick();
    assertEquals("market://details?id=com.rk.meldaro.extensions", shadowOf(info).getNextStartedActivity().getDataString());
  }
}
