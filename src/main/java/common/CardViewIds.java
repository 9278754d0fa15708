package common;

import android.view.View;

/**
 * The three views of a statistics card that TaskHelper switches between: content (loaded chart),
 * primaryView (loading), secondaryView (empty or error; optional). invisible hides with INVISIBLE
 * instead of GONE.
 */
public final class CardViewIds {
    public View content;
    public View primaryView;
    public View secondaryView;
    public boolean invisible;
}
