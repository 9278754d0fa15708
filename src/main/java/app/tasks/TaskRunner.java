package app.tasks;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.rk.meldaro.widget.TimeModeAdapter;
import com.rk.meldaro.widget.statistics.CallbackHolder;
import com.rk.meldaro.widget.statistics.StatisticsCallback;
import com.rk.meldaro.widget.statistics.StatisticsLoader;
import com.rk.uchart.widget.BarChartWidget;

import java.util.concurrent.Executor;

/**
 * A background task (Runnable) that runs with a specific target.
 * */
public final class TaskRunner implements Runnable {

    /** The type of this task. */
    public final int kind;

    /** The target of this task. */
    public final Object target;

    /**
     * kind selects the branch in run, and target must be of the type that branch casts to, or run
     * throws ClassCastException. Any kind not matched does nothing.
     */
    public TaskRunner(final int kind, final Object target) {

        this.kind = kind;
        this.target = target;
    }

    @Override public final void run() {

        switch (kind) {

            case 4:
                ((BarChartWidget) target).requestLayout();
                break;

            case 24: {

                TimeModeAdapter ta =
                        (TimeModeAdapter) target;
                Context context = ta.context;
                ta.refreshDay();

                break;
            }

            case 25: {

                final com.rk.meldaro.widget.UndoBar holder;
                holder = (com.rk.meldaro.widget.UndoBar) target;

                ((Handler) holder.handler).removeCallbacks(
                        (TaskRunner) holder.hideTask);
                holder.hide(false);
                // Hidden for good: the token is no longer offered, nor saved.
                holder.token = null;

                break;
            }

            case 26:

                ((View) target).setFocusable(true);

                break;

            case 27: {

                final StatisticsLoader l;
                l = (StatisticsLoader) target;
                StatisticsCallback c;

                // Drains the queue until poll returns null. A failing onStart is caught, including
                // Errors, and reported as 202 with the error. The loop continues with the next
                // callback. Success is reported as 201.
                while ((c = (StatisticsCallback) l.callbacks.poll()) != null) {

                    final CallbackHolder h = new CallbackHolder();
                    h.callback = c;

                    int what;

                    try {

                        c.onStart();
                        what = 201;

                    } catch (Throwable e) {

                        final Executor executor = StatisticsLoader.executor;
                        Log.e("com.rk.meldaro.widget.statistics.p",
                                "Error while executing task.", e);

                        h.error = e;
                        what = 202;
                    }

                    l.handler.sendMessage(
                            l.handler.obtainMessage(what, h));
                }

                // 203 is sent exactly once per run, after the queue is empty, even if it was empty
                // from the start.
                l.handler.sendEmptyMessage(203);
                break;
            }

        }
    }

}
