/*
 * Static helpers: one pairs a StringBuilder with a java.util.Formatter that writes into it, and
 * the other builds an UndoBar for a view and at once puts it in its hidden state.
 */
package app.backup2;

import android.os.Handler;
import android.view.View;

import app.billing2.WorkDependencyDao;
import app.tasks.TaskRunner;

import com.rk.meldaro.widget.UndoListener;

import java.util.Formatter;

public abstract class AnimationUtils3 {
	/**
	 * The Formatter stored in first appends to the same builder kept in second, so text formatted
	 * through first is read or cleared through second.
	 */
	public static WorkDependencyDao newFormatter() {
        WorkDependencyDao formatter = new WorkDependencyDao(10);
        StringBuilder builder = new StringBuilder();
        formatter.second = builder;
        formatter.first = new Formatter(builder);
    	return formatter;
    }
	
    /**
     * Gets the view's ViewPropertyAnimator first. Then removes the queued runnable from the
     * handler before hide(true) is called.
     */
    public static com.rk.meldaro.widget.UndoBar animateView(
            final View view,
            final UndoListener ui
    ) {
    	final com.rk.meldaro.widget.UndoBar state = new com.rk.meldaro.widget.UndoBar(view, ui);
        state.animator = ((View) state.barView).animate();
        ((Handler) state.handler).removeCallbacks((TaskRunner) state.hideTask);
        state.hide(true);
        return state;
    }
}
