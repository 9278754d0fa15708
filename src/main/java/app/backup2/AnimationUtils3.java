package app.backup2;

import android.os.Handler;
import android.view.View;

import app.actions.ModeAction;
import app.billing2.WorkDependencyDao;
import app.remoteviews.RemoteViewsHelper;
import app.statistics.StatisticsQuery;
import app.tasks.TaskRunner;

import com.rk.meldaro.widget.ViewAnimationCallback;

import java.util.Formatter;

public abstract class AnimationUtils3 {
    public static final RemoteViewsHelper FADE_IN;
    public static final RemoteViewsHelper FADE_OUT;
    public static final StatisticsQuery HANDLER;
    public static final ModeAction SLIDE_UP;
    public static final ModeAction SLIDE_DOWN;

    static {
        FADE_IN = new RemoteViewsHelper(19);
        FADE_OUT = new RemoteViewsHelper(18);
        HANDLER = new StatisticsQuery(18);
        SLIDE_UP = new ModeAction(17);
        SLIDE_DOWN = new ModeAction(18);
    }
	
	/**
	 * The primary Formatter appends into the StringBuilder kept as secondary, so the output can be
	 * read from that builder.
	 */
	public static WorkDependencyDao newFormatter() {
        WorkDependencyDao formatter = new WorkDependencyDao(10);
        StringBuilder builder = new StringBuilder();
        formatter.secondary = builder;
        formatter.primary = new Formatter(builder);
    	return formatter;
    }
	
    /**
     * Gets the view's ViewPropertyAnimator first. Then removes the queued runnable from the
     * handler before d(true) is called.
     */
    public static com.google.android.material.datepicker.c animateView(
            final View view,
            final ViewAnimationCallback ui
    ) {
    	final com.google.android.material.datepicker.c state = new com.google.android.material.datepicker.c(view, ui);
        state.h = ((View) state.a).animate();
        ((Handler) state.c).removeCallbacks((TaskRunner) state.g);
        state.d(true);
        return state;
    }
}
