package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.tasks.SwitchClickListener;

/**
 * Stands in for ViewPagerIndicator's TabPageIndicator (com.viewpagerindicator 2.4.1, served only
 * for the old support library): one tab (k_2) per page of the pager, titled by the adapter; the
 * selected page's tab is bold, and a tap on a tab selects its page (SwitchClickListener kind 7).
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * The pager the tabs follow.
     */
    public ViewPager l;

    public TabPageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager pager) {
        if (null != l) {
            l.removeOnPageChangeListener(this);
        }
        l = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        final PagerAdapter adapter = pager.getAdapter();
        final int count = null == adapter ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final k_2 tab = new k_2(getContext());
            tab.p = i;
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new SwitchClickListener(7, this));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(final int position) {
        for (int i = 0; i < getChildCount(); i++) {
            final k_2 tab = (k_2) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
