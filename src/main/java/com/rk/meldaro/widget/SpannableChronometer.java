package com.rk.meldaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * The timer's chronometer. Callers set started and then call updateRunning() to run or freeze it.
 */
public class SpannableChronometer extends Chronometer {

    public boolean started;

    public SpannableChronometer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateRunning() {
        if (started) {
            start();
        } else {
            stop();
        }
    }
}
