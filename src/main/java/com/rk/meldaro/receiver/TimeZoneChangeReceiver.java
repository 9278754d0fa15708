/*
 * When its broadcast arrives, reads the current default time zone and applies it to each of the
 * seven shared date and time formatters. Later formatting and parsing through TimeRecordUtils then
 * use the new zone.
 */
package com.rk.meldaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.TimeZone;

import app.backup2.TimeRecordUtils;

public class TimeZoneChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final TimeZone tz = TimeZone.getDefault();
        TimeRecordUtils.exportDateFormat.get().setTimeZone(tz);
        TimeRecordUtils.timeFormat12h.get().setTimeZone(tz);
        TimeRecordUtils.timeFormat24h.get().setTimeZone(tz);
        TimeRecordUtils.timeFormat12hSeconds.get().setTimeZone(tz);
        TimeRecordUtils.timeFormat24hSeconds.get().setTimeZone(tz);
        TimeRecordUtils.importDateFormat.get().setTimeZone(tz);
        TimeRecordUtils.fallbackDateFormat.get().setTimeZone(tz);
    }
}
