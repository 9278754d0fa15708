/*
 * Caches a glance row's child views, stored as the row's tag, so reused rows skip findViewById
 * lookups.
 */
package app.entry;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.rk.meldaro.widget.CircleView;

public final class RowHolder {
    public CircleView colorCircle;
    public TextView detailText;
    public TextView labelText;
    public ProgressBar progressBar;
    public TextView titleText;
}
