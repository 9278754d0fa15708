/*
 * Loads one icon drawable for an ImageView held weakly. onStart fetches the drawable from the
 * view's resources if the view still exists. onError shows it with a 100 ms fade-in only when the
 * view's tag still equals iconRes, and otherwise drops it, so a view reused for another icon is
 * not overwritten. onSuccess does nothing.
 */
package app.entry;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import android.animation.ObjectAnimator;

import com.rk.meldaro.widget.statistics.StatisticsCallback;

import java.lang.ref.WeakReference;

public final class IconLoadCallback implements StatisticsCallback
{
	public WeakReference<ImageView> viewRef;
	public int                  	iconRes;
    public Drawable               	drawable;

	@Override
    public final void onStart()
    {
        ImageView  view = viewRef.get();
        if (view != null) {
            drawable    = view.getResources().getDrawable(iconRes);
        }
    }

    @Override
    public final void onSuccess()
    {
    	
    }

    @Override
    public final void onError()
    {
        ImageView  view = viewRef.get();
        if (view != null && 
        		(view.getTag() != null && ((Integer) view.getTag()).intValue() == iconRes)) {
            view.setImageDrawable(drawable);
            view.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);
            animator.setDuration(100L);
            animator.start();
        } else {
            drawable                = null;
        }
    }
}
