package com.rk.meldaro;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.backup2.TimeRecordRepository;

import com.rk.meldaro.receiver.QuickStartAppWidgetProvider;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests (work-testing is not served): a fresh WorkManager for the current test's app, on an in-memory
 * queue, whose executors run enqueued work at once on the calling thread. WorkManager keeps its instance in a static
 * field, so without this a test would reach the previous test's app. Call it first in a test (or @Before). It also
 * re-reads TimeRecordRepository's cached current record, a static that would still hold the previous test's record.
 */
public final class WorkTestHelper {

  private WorkTestHelper() {}

  public static void runWorkAtOnce() {
    Context context = RuntimeEnvironment.getApplication();
    Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
    WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    TimeRecordRepository.getCurrentRecord(context, true);
  }

  /**
   * Work that publishes the record sends widget updates for id 0 to the recording widgets. Robolectric also hands
   * those explicit intents to every receiver whose filter matches the action, so QuickStartAppWidgetProvider draws
   * id 0 too, and Robolectric's updateAppWidget needs a widget bound under that id.
   */
  public static void bindWidgetZero() {
    bindWidget(0, QuickStartAppWidgetProvider.class);
  }

  /** Binds a widget id to a provider, as the launcher does when it places a widget. */
  public static void bindWidget(int id, Class<?> provider) {
    Context context = RuntimeEnvironment.getApplication();
    AppWidgetProviderInfo info = new AppWidgetProviderInfo();
    info.provider = new ComponentName(context, provider);
    shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, info);
  }
}
