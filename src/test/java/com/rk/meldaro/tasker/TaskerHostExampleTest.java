package com.rk.meldaro.tasker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.rk.meldaro.R;
import com.rk.meldaro.WorkTestHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The README's example: this test plays a Tasker/Locale host against the plug-in, through the manifest only. */
@RunWith(RobolectricTestRunner.class)
public class TaskerHostExampleTest {
  static final String LOCALE = "com.twofortyfouram.locale.intent.";
  final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void hostEditsFiresAndQueries() throws Exception {
    WorkTestHelper.runWorkAtOnce();
    WorkTestHelper.bindWidgetZero();
    // The host edits two actions and a condition and keeps each result (bundle and blurb).
    Intent start = edit("action.EDIT_SETTING", R.id.button_start, "Writing");
    Intent pause = edit("action.EDIT_SETTING", R.id.button_pause, "Writing");
    Intent running = edit("action.EDIT_CONDITION", R.id.radio_start, "Writing");
    assertEquals("Start: Writing", start.getStringExtra(LOCALE + "extra.BLURB"));
    assertEquals("Running:Writing", running.getStringExtra(LOCALE + "extra.BLURB"));

    // Whenever the plug-in asks for it (REQUEST_QUERY), the host queries the condition.
    List<Integer> answers = new ArrayList<>();
    app.registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) { answers.add(query(running)); }
    }, new IntentFilter(LOCALE + "action.REQUEST_QUERY"), Context.RECEIVER_EXPORTED);

    send(start);  // a record "Writing" now runs: condition satisfied (16)
    send(pause);  // it is paused: condition unsatisfied (17)
    assertEquals(Arrays.asList(16, 17), answers);
  }

  /** Starts the plug-in's edit screen (found by its action), picks a choice, types a description, leaves by Up. */
  Intent edit(String action, int choice, String description) throws Exception {
    Intent intent = new Intent(LOCALE + action).setPackage(app.getPackageName())
        .putExtra("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES", 8);
    ActivityInfo plugin = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
    intent.setClassName(app, plugin.name);
    Activity screen = Robolectric.buildActivity(Class.forName(plugin.name).asSubclass(Activity.class), intent).setup().get();
    screen.findViewById(choice).performClick();
    ((TextView) screen.findViewById(R.id.description_input)).setText(description);
    shadowOf(screen).clickMenuItem(android.R.id.home);
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    return shadowOf(screen).getResultIntent();
  }

  /** Fires a stored action. */
  void send(Intent stored) {
    app.sendBroadcast(new Intent(LOCALE + "action.FIRE_SETTING").setPackage(app.getPackageName())
        .putExtra(LOCALE + "extra.BUNDLE", stored.getBundleExtra(LOCALE + "extra.BUNDLE")));
    ShadowLooper.idleMainLooper();
  }

  /** Queries a stored condition: an ordered broadcast whose result code starts as 18 (unknown). */
  int query(Intent stored) {
    int[] code = {0};
    app.sendOrderedBroadcast(new Intent(LOCALE + "action.QUERY_CONDITION").setPackage(app.getPackageName())
        .putExtra(LOCALE + "extra.BUNDLE", stored.getBundleExtra(LOCALE + "extra.BUNDLE")), null, new BroadcastReceiver() {
          @Override public void onReceive(Context context, Intent intent) { code[0] = getResultCode(); }
        }, null, 18, null, null);
    ShadowLooper.idleMainLooper();
    return code[0];
  }
}
