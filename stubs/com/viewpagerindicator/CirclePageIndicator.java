package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stands in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator 2.4.1, served only
 * for the old support library): a row of dots, one per page of the pager, the current one filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager pager;
    private int current;

    public CirclePageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    public void setViewPager(final ViewPager viewPager) {
        if (null != pager) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        // The library's CirclePageIndicator throws IllegalStateException when the pager has no
        // adapter; this stub accepts it and then draws no dots.
        viewPager.addOnPageChangeListener(this);
        current = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final PagerAdapter adapter = null == pager ? null : pager.getAdapter();
        final int count = null == adapter ? 0 : adapter.getCount();
        final float step = 3 * radius;
        float x = (getWidth() - (count - 1) * step) / 2;
        final float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += step) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, paint);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        current = position;
        invalidate();
    }

    /**
     * Empty here, whereas the library's indicator follows the scroll offset so the filled dot
     * slides between pages.
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
