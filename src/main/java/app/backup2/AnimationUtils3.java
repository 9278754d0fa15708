package app.backup2;

import android.os.Handler;
import android.view.View;

import app.billing2.WorkDependencyDao;
import app.tasks.TaskRunner;

import com.rk.meldaro.widget.UndoListener;

import java.util.Formatter;

public abstract class AnimationUtils3 {
	/**
	 * The primary Formatter appends into the StringBuilder kept as secondary, so the output can be
	 * read from that builder.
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
     * handler before d(true) is called.
     */
    public static com.google.android.material.datepicker.c animateView(
            final View view,
            final UndoListener ui
    ) {
    	final com.google.android.material.datepicker.c state = new com.google.android.material.datepicker.c(view, ui);
        state.h = ((View) state.a).animate();
        ((Handler) state.c).removeCallbacks((TaskRunner) state.g);
        state.d(true);
        return state;
    }
}
