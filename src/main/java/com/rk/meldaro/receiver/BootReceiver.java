/*
 * When the broadcast arrives, reads the current record and, only if it is recording and its state
 * is not 4, pushes its name, elapsed time and running flag to WidgetUpdater and refreshes the
 * widgets.
 */
package com.rk.meldaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;
import app.billing2.WidgetUpdater;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Stopwatch record = TimeRecordRepository.getCurrentRecord(context, false);

        if (!record.isRecording()) {
            return;
        }
        if (4 == record.state)
            return;

        WidgetUpdater.updateRecord(context, record.name, record.elapsedTime(),
                record.isRunning());

        WidgetUpdater.refresh(context);
    }
}
