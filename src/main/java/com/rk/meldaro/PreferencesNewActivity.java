/*
 * Hosts the settings fragment in a frame under an action bar with an up button. When any
 * permission in request 1001 is refused, it shows a dialog.
 */
package com.rk.meldaro;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import app.stats.ui.DialogClickListener;
import app.stats.ui.DismissClickListener;
import app.stats.ui.SettingsFragment;

import base.BaseActivity;

import androidx.appcompat.app.AlertDialog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesNewActivity
  extends BaseActivity
{

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.frame_layout);

    getSupportActionBar().show();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);

    // Uses the platform fragment manager, not the support one, to place the settings fragment.
    getFragmentManager().beginTransaction().replace(R.id.frameLayout, new
      SettingsFragment(0)).commit();
  }


  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    switch(item.getItemId())
    {
      // Up acts like back, returning to the screen that opened this one.
      case android.R.id.home:
      {
        //---go back to previous activity---
        onBackPressed();
        return true;
      }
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
    // Only request code 1001 is handled here.
    if(requestCode != 1001)
    {
      return;
    }

    boolean allPermitted = true;
    // One refusal clears allPermitted; an empty result array leaves it true, so no dialog appears.
    for(int i : grantResults)
    {
      if(i != PackageManager.PERMISSION_GRANTED)
      {
        allPermitted = false;
      }
    }
    if(!allPermitted)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
      builder.setTitle("Permissions denied");
      builder.setMessage("Please make sure you gave Time Meter required " +
          "permissions (e.g. Calendar) to enable extra functionality." +
          " You may need to open app settings and enable permissions " +
          "manually.");
      // The positive button uses DialogClickListener with 1 and this activity; the negative one
      // uses DismissClickListener with 0.
      builder.setPositiveButton(R.string.ok,
          new DialogClickListener(1,
            this));
      builder.setNegativeButton(android.R.string
          .cancel, new DismissClickListener(0));
      builder.create().show();
    }
  }
}
