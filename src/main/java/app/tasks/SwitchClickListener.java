/*
 * Handles clicks for several screens, with an int chosen at construction selecting the action and
 * a single object giving the screen or view holder it acts on. The actions toggle a record's text
 * between collapsed and expanded line counts, undo a deletion from an undo bar, switch pager tabs,
 * open settings or color-picker dialogs, and step the timer's ticking setting before refreshing
 * its service. The stored object must be the type the chosen case casts to.
 */
package app.tasks;

import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.media.session.AppPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rk.meldaro.widget.RecordCursorAdapter;
import com.rk.meldaro.widget.UndoListener;
import com.rk.meldaro.widget.RecordViewHolder;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.k_2;

import app.colorpicker.ColorPickerFragment;
import app.colorpicker.QuickGlanceDialog;

import app.entry.EditCriteriaFragment;
import app.entry.StatisticsEditFragment;
import app.entry.TimerFragment;
import app.entry.TagEditFragment;
import app.entry.PieChartFragment;

import app.backup2.Stopwatch;
import app.backup2.TimeRecordRepository;

import app.eventbus.EventBus;
import app.events.StopTickingEvent;

public final class SwitchClickListener implements View.OnClickListener {
    // Selects which of the actions below onClick() performs.
    public final int type;

    /**
     * Its runtime type depends on type; a mismatch fails only when a click arrives.
     */
    public final Object target;

	public SwitchClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 5: {
            // Only a click on the view with this id toggles; other views routed here are ignored.
            if (2131297016 == view.getId()) {
                TextView textView = (TextView) view;
                int collapsedMaxLines = RecordCursorAdapter.collapsedMaxLines;
                int maxLines = textView.getMaxLines();

                final RecordViewHolder holder = (RecordViewHolder) target;

                // A text showing exactly the collapsed line count is treated as collapsed and
                // expanded; any other count collapses it. The record id stays in expandedIds only
                // while expanded.
                if (collapsedMaxLines == maxLines) {
                    textView.setMaxLines(RecordCursorAdapter.expandedMaxLines);
                    textView.requestLayout();
                    RecordCursorAdapter.expandedIds.put(holder.recordId, true);

                } else {
                    textView.setMaxLines(RecordCursorAdapter.collapsedMaxLines);
                    RecordCursorAdapter.expandedIds.delete(holder.recordId);
                }
            }

            break;
        }
		case 6: {
            com.rk.meldaro.widget.UndoBar pickerState = (com.rk.meldaro.widget.UndoBar) target;

            ((Handler) pickerState.handler).removeCallbacks((TaskRunner) pickerState.hideTask);

            pickerState.hide(false);

            ((UndoListener) pickerState.listener).insertRecords((Parcelable) pickerState.token);
            // The token is cleared after the listener receives it, so no pending undo remains on
            // the bar.
            pickerState.token = null;

            break;
        }
		case 7: {
            final k_2 tabView = (k_2) view;
            final TabPageIndicator tabPageIndicator = (TabPageIndicator) target;
            final int currentItem = tabPageIndicator.l.getCurrentItem();
            final int tabIndex = tabView.p;

            // The tab's index is set even when it is already current.
            tabPageIndicator.l.setCurrentItem(tabIndex);

            if (currentItem == tabIndex) {
                tabPageIndicator.getClass();
            }

            break;
        }
		case 8:
			new QuickGlanceDialog().show(((PieChartFragment) target).getChildFragmentManager(), "quick-glance-settings");
			break;
		case 9: {
            EditCriteriaFragment editCriteriaFragment = (EditCriteriaFragment) target;

            ColorPickerFragment.newInstance(
                "             ",
                2131886751,
                editCriteriaFragment.colorCircle.getColor()
            ).show(editCriteriaFragment.getChildFragmentManager(), "color-picker");

            break;
        }
		case 10: {
            StatisticsEditFragment statisticsEditFragment = (StatisticsEditFragment) target;

            ColorPickerFragment.newInstance(
                "             ",
                2131886723,
                statisticsEditFragment.colorView.getColor()
            ).show(statisticsEditFragment.getChildFragmentManager(), "color-picker");

            break;
        }
		case 11: {
            FragmentActivity activity = ((TimerFragment) target).getActivity();

			// Worked example: a stored 2 becomes 3 and is kept; a stored 3 becomes 4 and wraps to
			// 0, so saved values stay in the range 0 to 3.
			int ticking = AppPreferences.config(activity).getInt("ticking", 0) + 1;

			// Cycles through the ticking settings, wrapping back to 0.
			if (3 < ticking) {
                ticking = 0;
            }

			// commit() writes synchronously, so the new value is saved before the stop event and
			// the service update below.
			AppPreferences.config(activity).edit().putInt("ticking", ticking).commit();

            EventBus.instance.post(new StopTickingEvent());

			Stopwatch current = TimeRecordRepository.getCurrentRecord(activity, false);

            // The service is refreshed with the current record's elapsed time, name and state
            // after the old ticking has been told to stop.
            TimeRecordRepository.updateTickingService(activity, current.elapsedTime(), current.name, current.state);

			break;
        }
		// Reached for type 12 and above and any type not listed above; unlike cases 9 and 10, the
		// tag's current name is passed to the picker.
		default: {
			TagEditFragment tagEditFragment = (TagEditFragment) target;

			// The circle's current color seeds the picker, as in the other color cases.
			int color = tagEditFragment.colorCircle.getColor();

            ColorPickerFragment.newInstance(
                String.valueOf(tagEditFragment.nameEdit.getText()),
				2131886751,
                color
            ).show(tagEditFragment.getChildFragmentManager(), "color-picker");
            break;
		}
		}

	}
}
