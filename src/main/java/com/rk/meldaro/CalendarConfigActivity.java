/*
 * Edits calendar export settings. onCreate fills the prefix checkbox, prefix text and add-mode
 * radio group from stored preferences and starts CalendarLoadTask. The save button stores the
 * selected calendar's id, the add mode, the prefix text and the prefix flag, then closes the
 * screen. The add mode is kept as an int, mapped to radio button ids in both directions, with 3 as
 * the default when reading. The prefix text field is enabled only while the prefix checkbox is
 * checked.
 */
package com.rk.meldaro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import app.stats.ui.CalendarItem;
import app.stats.ui.CalendarLoadTask;

import androidx.appcompat.app.AppCompatDelegate;

public class CalendarConfigActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
   public static final String[] CALENDAR_PROJECTION = new String[]{"_id", "account_name", "calendar_displayName", "ownerAccount"};
   public final AppCompatDelegate compatDelegate = AppCompatDelegate.create(this, null);
   public View accountHintView;
   public View contentView;
   public View errorView;
   public CheckBox prefixCheckBox;
   public EditText prefixEditText;
   public RadioGroup addModeGroup;
   public Spinner calendarSpinner;
   public View saveButton;

   public final void onCreateBase(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public final MenuInflater getMenuInflater() {
      MenuInflater menuInflater = super.getMenuInflater();
      return menuInflater;
   }

   @Override
   public void onClick(View view) {
      if (view == this.saveButton) {
         CalendarItem calendarItem = (CalendarItem)this.calendarSpinner.getSelectedItem();
         // With no calendar selected, nothing is written and the screen stays open.
         if (calendarItem != null) {
            long id = calendarItem.id;
            android.support.v4.media.session.AppPreferences.calendarConfig(this).edit().putLong("pref-cal-id", id).commit();
            int mode;
            // An unchecked group or any other id maps to mode 0; onCreate maps 0 back to no
            // matching button.
            switch(this.addModeGroup.getCheckedRadioButtonId()) {
            case 2131296402:
               mode = 3;
               break;
            case 2131296403:
               mode = 2;
               break;
            case 2131296404:
               mode = 1;
               break;
            default:
               mode = 0;
               break;
            }

            // Each value is written in its own edit and synchronous commit.
            android.support.v4.media.session.AppPreferences.calendarConfig(this).edit().putInt("pref-cal-add-mode", mode).commit();
            String prefix = String.valueOf(this.prefixEditText.getText());
            android.support.v4.media.session.AppPreferences.calendarConfig(this).edit().putString("pref-cal-prefix", prefix).commit();
            boolean prefixCBChecked = this.prefixCheckBox.isChecked();
            android.support.v4.media.session.AppPreferences.calendarConfig(this).edit().putBoolean("pref-cal-prefix-enabled", prefixCBChecked).commit();
            this.finish();
         }
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      this.onCreateBase(savedInstanceState);
      this.setContentView(2131492972);
      this.calendarSpinner = (Spinner)this.findViewById(2131296357);
      this.saveButton = this.findViewById(2131296391);
      this.saveButton.setOnClickListener(this);
      this.accountHintView = this.findViewById(2131296440);
      // Visibility 8 is GONE and 0 is VISIBLE: only the content view is shown at first.
      this.accountHintView.setVisibility(8);
      this.contentView = this.findViewById(2131296858);
      this.contentView.setVisibility(0);
      this.errorView = this.findViewById(2131297068);
      this.errorView.setVisibility(8);

      this.prefixCheckBox = (CheckBox)this.findViewById(2131296541);
      this.prefixEditText = (EditText)this.findViewById(2131296540);
      this.prefixCheckBox.setOnCheckedChangeListener(this);
      String prefix = android.support.v4.media.session.AppPreferences.calendarConfig(this).getString("pref-cal-prefix", "");
      if (!TextUtils.isEmpty(prefix)) {
         this.prefixEditText.setText(prefix);
      }

      // The enabled state is set directly as well, because the checked-change listener fires only
      // when the checkbox's value changes.
      boolean prefixEnabled = this.getSharedPreferences("tm-calendar-config", 0).getBoolean("pref-cal-prefix-enabled", false);
      this.prefixCheckBox.setChecked(prefixEnabled);
      this.prefixEditText.setEnabled(prefixEnabled);
      this.addModeGroup = (RadioGroup)this.findViewById(2131296336);
      int addModeRadioButtonId;
      // Defaults to 3 when unset; any value outside 1 to 3, including 0 written on save, passes 0,
      // which is none of the three button ids.
      switch(this.getSharedPreferences("tm-calendar-config", 0).getInt("pref-cal-add-mode", 3)) {
      case 1:
         addModeRadioButtonId = 2131296404;
         break;
      case 2:
         addModeRadioButtonId = 2131296403;
         break;
      case 3:
         addModeRadioButtonId = 2131296402;
         break;
      default:
         addModeRadioButtonId = 0;
         break;
      }

      this.addModeGroup.check(addModeRadioButtonId);
      // Started last, after every view it may need has been looked up.
      new CalendarLoadTask(this).execute(new Void[0]);
   }

   @Override
   public final boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      return true;
   }

   @Override
   public final void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
   }

   @Override
   public final void onTitleChanged(CharSequence title, int color) {
      super.onTitleChanged(title, color);
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      View prefixView = this.prefixEditText;
      if (prefixView != null) {
         // Disabling the text while unchecked keeps the prefix from being edited when it is turned
         // off.
         prefixView.setEnabled(isChecked);
      }

   }
}
