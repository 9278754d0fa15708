/*
 * Shows a settings screen built from the preferences XML and stored in the private "config" shared
 * preferences. Before attaching change handlers to two entries, it fills the start-of-week list
 * with the seven weekdays.
 */
package com.rk.meldaro;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.media.session.AppPreferences;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import app.stats.ui.PreferenceChangeHandler;

import java.util.Calendar;

import android.preference.PreferenceActivity;

public class Preferences
  extends PreferenceActivity
{

  /**
   * Read once in onCreate, defaulting to true when never stored.
   */
  public boolean isGaEnabled = false;

  public int state;

  /**
   * Calendar weekday constants as strings, "1" for Sunday through "7" for Saturday; index i
   * matches index i of dayNames.
   */
  public static final CharSequence[] dayNumbers = {Integer.toString(Calendar.SUNDAY),
    Integer.toString(Calendar.MONDAY), Integer.toString(Calendar
    .TUESDAY),
    Integer.toString(Calendar.WEDNESDAY), Integer.toString(Calendar
    .THURSDAY),
    Integer.toString(Calendar.FRIDAY), Integer.toString(Calendar
    .SATURDAY),};

  /**
   * Long localized weekday names, computed once when the class loads.
   */
  public static final CharSequence[] dayNames = {DateUtils.getDayOfWeekString
    (Calendar.SUNDAY, DateUtils.LENGTH_LONG), DateUtils
    .getDayOfWeekString(Calendar
      .MONDAY, DateUtils.LENGTH_LONG), DateUtils.getDayOfWeekString
    (Calendar.TUESDAY, DateUtils.LENGTH_LONG), DateUtils
    .getDayOfWeekString(Calendar
      .WEDNESDAY, DateUtils.LENGTH_LONG), DateUtils.getDayOfWeekString
    (Calendar.THURSDAY, DateUtils.LENGTH_LONG), DateUtils
    .getDayOfWeekString(Calendar
      .FRIDAY, DateUtils.LENGTH_LONG), DateUtils.getDayOfWeekString
    (Calendar.SATURDAY, DateUtils.LENGTH_LONG), };


  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    state = 0;

    int sharedPrefsMode = MODE_PRIVATE;
    final SharedPreferences preferences;
    preferences = getSharedPreferences("config", sharedPrefsMode);
    isGaEnabled = preferences.getBoolean("is-ga-enabled", true);

    PreferenceManager prefManager = getPreferenceManager();

    // Name and mode must be set before addPreferencesFromResource, so the inflated preferences
    // read and write the "config" file.
    prefManager.setSharedPreferencesMode(sharedPrefsMode);
    prefManager.setSharedPreferencesName("config");

    String notificationSound = AppPreferences.config(getApplicationContext())
      .getString("notification-sound", null);

    Uri soundUri;
    if(null != notificationSound)
    {
      soundUri = Uri.parse(notificationSound);
    }
    else
    {
      soundUri = null;
    }
    // The system default notification URI is written only when no sound is stored; Uri.parse of a
    // non-null string returns a Uri, so a stored value is kept.
    if(null == soundUri)
    {
      AppPreferences.config(getApplicationContext()).edit().putString
        ("notification-sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString()).commit();
    }

    addPreferencesFromResource(R.xml.preferences);

    String tmpKey = "qg-start-day";
    // The cast assumes the XML declares this key as a ListPreference.
    ListPreference startOfWeek = (ListPreference) findPreference(tmpKey);

    startOfWeek.setEntries(dayNames);
    startOfWeek.setEntryValues(dayNumbers);

    tmpKey = "is-ga-enabled";
    Preference pref = findPreference(tmpKey);
    pref.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 0));

    pref = findPreference("gcalendar-update-enabled");
    // This entry may be absent from the XML, so its handler is attached only when it is found.
    if(pref != null)
    {
      pref.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 1));
    }

    ListView listView = getListView();
    // A cache hint of 0 is transparent, so the list background stays visible while scrolling.
    listView.setCacheColorHint(0);
    listView.setDivider(getResources().getDrawable(R.drawable.list_bg_tr));
  }


  @Override
  public final View onCreateView(String name, Context context, AttributeSet attrs)
  {
    View ret = super.onCreateView(name, context, attrs);
    if(ret != null)
    {
      return ret;
    }
    return null;
  }

}
