/*
 * Lays a CoordinatorLayout child out through the parent, then copies the child's resulting top and
 * left into offsetHelper and calls its b(). A non-zero pendingOffset set before layout is written
 * into the helper's c field once, b() runs again, and the offset is cleared so it is used by one
 * layout only.
 */
package app.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.p_2;

import coordinator.ChildBehavior;

public abstract class ViewOffsetBehavior extends ChildBehavior {

    public p_2 offsetHelper;
    public int pendingOffset = 0;

    public ViewOffsetBehavior() {
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);

        // The helper is created on the first layout and bound to that call's child; later layouts
        // reuse it.
        if (offsetHelper == null) {
            offsetHelper = new p_2();
            offsetHelper.d = child;
        }
        // remember the laid-out position before applying the offset
        final View view = (View) offsetHelper.d;
        offsetHelper.a = view.getTop();
        offsetHelper.b = view.getLeft();
        offsetHelper.b();

        // Zero means nothing pending. A value equal to what the helper already holds skips the
        // second b() call but is still cleared.
        if (pendingOffset != 0) {
            if (offsetHelper.c != pendingOffset) {
                offsetHelper.c = pendingOffset;
                offsetHelper.b();
            }
            pendingOffset = 0;
        }
        return true;
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Subclasses may override this; onLayoutChild reads the child's top and left only after it
        // returns.
        parent.q(child, layoutDirection);
    }

    public ViewOffsetBehavior(int i) {
    }
}
