/*
 * Touch listener for a dialog's window view that lets touches inside the content area pass and
 * hands the rest to the dialog as outside touches. The content rectangle is the content view's
 * bounds shifted by the left and top insets given at construction.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int insetLeft;
    public final int insetTop;
    public final int touchSlop;

    public DialogTouchListener(Dialog dialog, Rect insets) {
        this.dialog = dialog;
        this.insetLeft = insets.left;
        this.insetTop = insets.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    // Touches outside the dialog content are handed to the dialog as outside touches
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        View decorContent = v.findViewById(android.R.id.content);
        int left = decorContent.getLeft() + this.insetLeft;
        int top = decorContent.getTop() + this.insetTop;
        // Example: content at 0,0 sized 300 by 200 with insets 24 and 40 covers x 24 to 324 and y
        // 40 to 240, so a touch at 10,50 counts as outside.
        if (new RectF((float) left, (float) top, (float) (left + decorContent.getWidth()), (float) (top + decorContent.getHeight())).contains(event.getX(), event.getY())) {
            return false;
        }
        MotionEvent eventToDispatch = MotionEvent.obtain(event);
        // On the copy, ACTION_UP (1) becomes ACTION_OUTSIDE (4); the original event is left as it
        // is.
        if (event.getAction() == 1) {
            eventToDispatch.setAction(4);
        }
        if (Build.VERSION.SDK_INT < 28) {
            // Before API 28 the copy becomes an ACTION_DOWN placed one pixel plus the touch slop
            // above and left of the window's origin, so it falls beyond the window's edges.
            eventToDispatch.setAction(0);
            eventToDispatch.setLocation(-1 - ((float) this.touchSlop), -1 - ((float) this.touchSlop));
        }
        v.performClick();
        return this.dialog.onTouchEvent(eventToDispatch);
    }
}
