package com.rk.meldaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The main screen's list slot. While the slot switches between the recent list and the notes of
 * the running record, its content is kept hidden until the new content has loaded.
 */
public class RevealFrameLayout extends FrameLayout {

    public RevealFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** A record is being started: hide the old content until the timer has loaded. */
    public void reset() {
        setVisibility(INVISIBLE);
    }

    /** The timer of the started record has loaded. */
    public void showTracking() {
        setVisibility(VISIBLE);
    }

    /** The record is being stopped: hide the notes until the recent list has loaded. */
    public void showIdle() {
        setVisibility(INVISIBLE);
    }

    /** The recent list has loaded: the hiding cover goes away. */
    public void hide() {
        setVisibility(VISIBLE);
    }
}
