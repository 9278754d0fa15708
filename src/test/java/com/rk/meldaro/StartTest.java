/*
 * Checks the app's launch path. It resolves the package's launcher intent, drives MainActivity
 * through it to the resumed state and confirms that the notification channel exists. It then dumps
 * the visible texts of the window to target/screen.txt, once as first shown and once after a
 * record is started. writeTexts produces that dump, and the activity is torn down at the end.
 */
package com.rk.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import app.entry.AddRecordFragment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The program's start, and the README's start command: writes what MainActivity shows to target/screen.txt. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherOpensMainActivityAndChannelExists() throws IOException {
    Context context = RuntimeEnvironment.getApplication();
    // The launcher intent comes from the manifest through the package manager, so this fails if
    // MainActivity stops being the launcher entry.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
    MainActivity activity = controller.get();
    ShadowLooper.idleMainLooper();
    assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    NotificationManager nm = context.getSystemService(NotificationManager.class);
    assertNotNull(nm.getNotificationChannel("meldaro_notification_channel"));

    WorkTestHelper.bindWidgetZero();
    // The path is relative to the working directory, and FileWriter throws an IOException if the
    // target directory does not exist.
    File screen = new File("target/screen.txt");
    try (FileWriter out = new FileWriter(screen)) {
      out.write(activity.getTitle() + "\n");
      writeTexts(activity.getWindow().getDecorView(), out);
      // Start a record: the screen swaps to the running record and its notes.
      AddRecordFragment add = (AddRecordFragment) activity.getSupportFragmentManager().findFragmentByTag("MAIN_ACTIVITY-START_OR_STOP");
      // Fills the fragment's description field and presses its save button, as a user would to
      // start a record.
      add.descriptionInput.setText("Write report");
      add.saveButton.performClick();
      MainScreenTest.timer(activity);
      // The heading uses the button's text as it reads after the click.
      out.write("\n--- after pressing " + add.saveButton.getText() + " ---\n");
      writeTexts(activity.getWindow().getDecorView(), out);
    }
    System.out.println("MainActivity's screen: " + screen.getAbsolutePath());
    controller.pause().stop().destroy(); // its loaders deliver nothing into the next test
  }

  /**
   * Walks the view tree in pre-order. A view that is not VISIBLE returns before recursing, so an
   * INVISIBLE or GONE container hides its whole subtree.
   */
  static void writeTexts(View view, FileWriter out) throws IOException {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      // An empty text falls back to the hint, and nothing is written when both are empty. For
      // example, an empty EditText with the hint "Name" writes "[EditText] Name".
      CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
      if (shown != null && shown.length() > 0) out.write("[" + view.getClass().getSimpleName() + "] " + shown + "\n");
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) writeTexts(((ViewGroup) view).getChildAt(i), out);
    }
  }
}
