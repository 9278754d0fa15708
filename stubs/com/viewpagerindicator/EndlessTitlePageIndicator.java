/*
 * A centered TextView that shows the attached pager's current page title, refreshed on each page
 * selection or adapter swap; setViewPager first detaches its listeners from any earlier pager.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stands in for the EndlessTitlePageIndicator of ViewPagerIndicator (com.viewpagerindicator, served
 * only for the old support library): shows the title of the pager's current page, also after the
 * pager gets another adapter.
 */
public class EndlessTitlePageIndicator extends TextView
        implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

    private ViewPager pager;

    public EndlessTitlePageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(final ViewPager viewPager) {
        if (null != pager) {
            pager.removeOnPageChangeListener(this);
            pager.removeOnAdapterChangeListener(this);
        }
        pager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(this);
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(final int position) {
        final PagerAdapter adapter = pager.getAdapter();
        setText(null == adapter ? null : adapter.getPageTitle(position));
    }

    @Override
    public void onAdapterChanged(final ViewPager viewPager, final PagerAdapter oldAdapter,
                                 final PagerAdapter newAdapter) {
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
