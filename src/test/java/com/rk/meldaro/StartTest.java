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
import org.robolectric.RuntimeEnvironment;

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
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    ShadowLooper.idleMainLooper();
    assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    NotificationManager nm = context.getSystemService(NotificationManager.class);
    assertNotNull(nm.getNotificationChannel("meldaro_notification_channel"));

    File screen = new File("target/screen.txt");
    try (FileWriter out = new FileWriter(screen)) {
      out.write(activity.getTitle() + "\n");
      writeTexts(activity.getWindow().getDecorView(), out);
    }
    System.out.println("MainActivity's screen: " + screen.getAbsolutePath());
  }

  static void writeTexts(View view, FileWriter out) throws IOException {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
      if (shown != null && shown.length() > 0) out.write("[" + view.getClass().getSimpleName() + "] " + shown + "\n");
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) writeTexts(((ViewGroup) view).getChildAt(i), out);
    }
  }
}
