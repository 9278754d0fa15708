/*
 * Handles queued intents on IntentService's worker thread. ADD inserts one row at d.a built from
 * the intent's extras and settings.a(), then calls aj.a. REMOVE deletes rows at that URI, then
 * calls aj.b. Intents are processed one at a time in arrival order.
 */
package com.rk.meldaro.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import com.rk.meldaro.data.d;
import com.rk.meldaro.util.aj;
import com.rk.meldaro.util.ax;
import com.rk.meldaro.util.ay;

public class AddRemoveReminderService extends IntentService
{
    public AddRemoveReminderService()
    {
        // The name passed here is used for the worker thread.
        super(AddRemoveReminderService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent aIntent)
    {
        String action = aIntent.getAction();
        if ("ADD".equals(action))
        {
            // A missing arg-rem-mode extra stores repeat as 0.
            int repeat = aIntent.getIntExtra("arg-rem-mode", 0);
            long remindIn = aIntent.getLongExtra("arg-rem-time", 0);
            // A missing or zero arg-rem-time gives 0, so nothing is inserted and aj.a is not
            // called.
            if (0 != remindIn)
            {
                ay settings = ax.a(this);
                // The row is inserted only while n() returns false.
                if (!settings.n()) 
                {
                    long activeRecord = settings.a();
                    ContentValues values = new ContentValues();
                    values.put("record_id", activeRecord);
                    values.put("in_duration", remindIn);
                    values.put("repeat", repeat);
                    getContentResolver().insert(d.a, values);
                    aj.a(this);
                }
            }
        }
        else if ("REMOVE".equals(action))
        {
            // A null selection and null arguments match every row at d.a.
            getContentResolver().delete(d.a, null, null);
            aj.b(this);
        }
    }

}
