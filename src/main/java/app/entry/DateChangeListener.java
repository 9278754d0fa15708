/*
 * Callback for a date set in an EditTimeFragment, with an int marking which.
 */
package app.entry;

import com.rk.meldaro.fragment.EditTimeFragment;

import java.util.Date;

public interface DateChangeListener {
    void onDateChanged(EditTimeFragment fragment, Date date, int which);
}
