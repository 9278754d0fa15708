/*
 * Decides when a vertical drag on a CoordinatorLayout child's touch stream belongs to the
 * behavior. Both touch callbacks share the public fields: one active pointer id, the last Y seen
 * and an optional velocity tracker. onInterceptTouchEvent claims a move once dragging is set and
 * the finger has travelled past the touch slop. onTouchEvent follows the active pointer, hands
 * over to another pointer when one lifts, and clears the state on up or cancel.
 */
package app.behavior;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import util.StringUtils;

public abstract class DragBehavior extends ViewOffsetBehavior {

    /**
     * Both callbacks read it and onTouchEvent returns it; here it is only cleared, on
     * ACTION_CANCEL and on an ACTION_UP that has no tracker.
     */
    public boolean dragging;
    /**
     * -1 means not yet read; it is filled on the first intercepted event because that is the first
     * point where a Context is at hand.
     */
    public int touchSlop = -1;
    public int activePointerId;
    public int lastTouchY;
    public VelocityTracker velocityTracker;

    @Override
    public final boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        // The scaled slop is in pixels for this display and is read once per behavior instance.
        if (touchSlop < 0) touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragging) {
            if (activePointerId == MotionEvent.INVALID_POINTER_ID) return false;

            final int pointerIndex = ev.findPointerIndex(activePointerId);
            // findPointerIndex gives -1 when the tracked pointer is not part of this event, so
            // such a move is not claimed.
            if (pointerIndex == -1) return false;

            final int y = (int) ev.getY(pointerIndex);
            final int yDiff = Math.abs(y - lastTouchY);
            // Direction does not matter because of Math.abs. With lastTouchY 100 and slop 8, y 109
            // gives yDiff 9, so lastTouchY becomes 109 and the move is claimed; y 93 gives 7 and
            // falls through.
            if (yDiff > touchSlop) {
                lastTouchY = y;
                return true;
            }
        }

        // Any other non-down event is left to the child but still sampled, so the velocity history
        // stays complete.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            if (velocityTracker != null) velocityTracker.addMovement(ev);
            return false;
        }
        // A new gesture drops any pointer id left from the previous one.
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        ev.getX();
        ev.getY();
        StringUtils.beginDrag(child);
        throw null;
    }

    @Override
    public final boolean onTouchEvent(View child, MotionEvent ev) {
        // on ACTION_POINTER_UP the other of the first two pointers takes over
        int newPointerIndex = 1;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int activePointerIndex = ev.findPointerIndex(activePointerId);
                // The tracked pointer is not in this event, so the move is not consumed.
                if (activePointerIndex == -1) return false;
                lastTouchY = (int) ev.getY(activePointerIndex);

                StringUtils.updateDrag(child);
                throw null;
            case MotionEvent.ACTION_POINTER_UP:
                if (ev.getActionIndex() != 0) newPointerIndex = 0;
                activePointerId = ev.getPointerId(newPointerIndex);
                // Adding 0.5 before the int cast rounds a non-negative Y to the nearest pixel
                // (12.6 gives 13), while the ACTION_MOVE path truncates.
                lastTouchY = (int) (ev.getY(newPointerIndex) + 0.5F);
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // 1000 makes the computed velocities pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityTracker.getYVelocity(activePointerId);
                    StringUtils.updateDrag(child);
                    throw null;
                }
                // without a tracker, reset like ACTION_CANCEL
            case MotionEvent.ACTION_CANCEL:
                // Clearing the pointer id and nulling the recycled tracker makes the later
                // addMovement call and the next gesture start from nothing.
                dragging = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Events that leave the switch, such as a pointer-up, are still recorded, and the child
        // consumes them only while dragging is true.
        if (velocityTracker != null) velocityTracker.addMovement(ev);
        return dragging;
    }

    public DragBehavior() {
    }

    public DragBehavior(int i) {
        super(i);
    }
}
