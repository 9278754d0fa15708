/*
 * Shows paged statistics in a ViewPager, with a toolbar spinner choosing one of three page sizes;
 * switching divides time distances by 1, 7 or 30 days for positions 0, 1 and 2. Each mode has a
 * fixed page count and starts on its middle page. The pager adapter is built in onItemSelected,
 * not in onCreate. On a mode change, the new adapter opens on the page whose range overlaps the
 * viewed page most. The pager index survives recreation through saved state, and the mode through
 * stored preferences.
 */
package com.rk.meldaro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.media.session.AppPreferences;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pools;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.backup2.Pair;
import app.backup2.TimeRecordUtils;
import app.stats.ui.StatisticsPagerAdapter;

import base.BaseActivity;

import com.rk.meldaro.widget.BadgeDrawable;
import com.rk.meldaro.widget.TimeModeAdapter;
import com.viewpagerindicator.EndlessTitlePageIndicator;

import glance.GlanceHost;

import java.util.Date;
import java.util.Random;

public class QuickGlanceActivity extends BaseActivity implements GlanceHost, AdapterView
  .OnItemSelectedListener
{

  public StatisticsPagerAdapter pagerAdapter;
  public ViewPager viewPager;
  public EndlessTitlePageIndicator pageIndicator;
  public TimeModeAdapter screenAdapter;
  /**
   * Absolute pager index used for the first adapter build; onItemSelected turns it into an offset
   * from the middle.
   */
  public int startPosition;

  /**
   * Spinner position 0, 1 or 2, stored under "quick-glance-def-screen" whenever it is chosen.
   */
  public int selectedScreen;
  /**
   * View pools with capacities 100, 4 and 2, created in onCreate.
   */
  public Pools.SynchronizedPool<View> dayCache;
  public Pools.SynchronizedPool<View> weekCache;
  public Pools.SynchronizedPool<View> monthCache;


  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.quick_glance_act);
    dayCache = new Pools.SynchronizedPool<>(100);
    weekCache = new Pools.SynchronizedPool<>(4);
    monthCache = new Pools.SynchronizedPool<>(2);

    int startPage;

    if(null == savedInstanceState)
    {
      Intent intent = getIntent();
      // An "arg-screen" extra wins over the stored mode and is then stored, so it becomes the
      // default next time.
      selectedScreen = intent.getIntExtra("arg-screen",
        AppPreferences.config
          (getApplicationContext()).getInt("quick-glance-def-screen",
          0));

      AppPreferences.config(getApplicationContext()).edit().putInt
        ("quick-glance-def-screen", selectedScreen).commit();

      // Page count per mode: 36500 for mode 0 or any other value, 5214 for mode 1 and 1216 for
      // mode 2. The middle index is the start page, e.g. 5214 / 2 = 2607 for mode 1.
      int timeRangesCount = 36500;
      switch(selectedScreen)
      {
        case 2:
          timeRangesCount = 1216;
          break;

        case 1:
          timeRangesCount = 5214;
          break;
      }

      startPage = timeRangesCount / 2;
    }
    else
    {
      selectedScreen = AppPreferences.config(getApplicationContext()).getInt
        ("quick-glance-def-screen", 0);
      // After recreation, the absolute index saved in onSaveInstanceState is reused.
      startPage = savedInstanceState.getInt("quick-glance-current-item");
    }

    startPosition = startPage;

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    // Install the toolbar as the action bar.
    setSupportActionBar(toolbar);

    getSupportActionBar().show();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    screenAdapter = new TimeModeAdapter(getSupportActionBar().getThemedContext(), selectedScreen);

    Spinner mSpinner = (Spinner) toolbar.findViewById(R.id.spinner);
    mSpinner.setAdapter(screenAdapter);
    mSpinner.setOnItemSelectedListener(this);
    // No pager adapter is set here; onItemSelected builds it, and on its first call pagerAdapter
    // is still null, so it takes the first-launch path.
    mSpinner.setSelection(selectedScreen);

    viewPager = (ViewPager) findViewById(R.id.addRecordPager);
    pageIndicator = (EndlessTitlePageIndicator) findViewById(R.id
      .pageIndicator);
  }


  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.qick_glance, menu);
    MenuItem item = menu.findItem(R.id.action_today);
    Random random = TimeRecordUtils.random;
    // The cast assumes the today icon is a LayerDrawable; a BadgeDrawable already in the
    // todayBadge layer is reused, and anything else is replaced with a new one.
    LayerDrawable iconLayers = (LayerDrawable) item.getIcon();
    Drawable badgeLayer = iconLayers.findDrawableByLayerId(R.id.todayBadge);
    BadgeDrawable badge;
    if(badgeLayer != null && badgeLayer instanceof BadgeDrawable)
    {
      badge = (BadgeDrawable) badgeLayer;
    }
    else
    {
      badge = new BadgeDrawable(this);
    }
    Time time = new Time();
    time.setToNow();
    time.normalize(false);
    // The badge shows today's day of the month; onResume invalidates the menu so this is
    // recomputed after returning.
    badge.text = Integer.toString(badge.number = time.monthDay);
    badge.invalidateSelf();
    // mutate gives this icon its own state, so replacing the layer does not alter other drawables
    // from the same resource.
    iconLayers.mutate();
    iconLayers.setDrawableByLayerId(R.id.todayBadge, badge);

    return super.onCreateOptionsMenu(menu);
  }


  @Override
  public final void onDestroy()
  {
    super.onDestroy();

    // The day and week caches are emptied by taking out every view they hold.
    while(null != dayCache.acquire())
    {
    }
    while(null != weekCache.acquire())
    {
    }
  }


  /**
   * Rebuilds the pager for the chosen mode while keeping the viewed time. It takes the start of
   * the current page's range and divides its distance from today's day start by the new mode's
   * length, truncating toward zero. It then checks the seven indexes from three below to three
   * above and keeps the one with the largest overlap. Example: in mode 1, viewing a week that
   * starts 14 days ago, then switching to mode 0 gives index -14. Indexes -14 to -11 each overlap
   * by one day, and only a strictly larger overlap replaces the best, so -14 is kept.
   */
  @Override
  public final void onItemSelected(final AdapterView<?> parent,
                             final View view,
                             final int position,
                             final long id)
  {
    int newScreen = position;

    int currentItem;
    selectedScreen = newScreen;

    AppPreferences.config(getApplicationContext()).edit().putInt("quick-glance-def-screen", selectedScreen).commit();

    int timeRangesCount = 36500;
    switch(selectedScreen)
    {
      case 2:
        timeRangesCount = 1216;
        break;

      case 1:
        timeRangesCount = 5214;
        break;
    }


    StatisticsPagerAdapter adapter = pagerAdapter;
    boolean isFirstLaunch = false;
    if(null != adapter)
    {
      // Offset of the viewed page from the old adapter's firstPosition, the form rangeFor takes.
      currentItem = viewPager.getCurrentItem() - pagerAdapter.firstPosition;

      // Uses the old adapter's page type, because the new adapter is not built yet.
      Pair range = StatisticsPagerAdapter.rangeFor(adapter
        .pageType, currentItem);
      Date rangeStart = (Date) range.first;
      Pair nowRange = TimeRecordUtils.getDayRange(0);
      Date nowDay = (Date) nowRange.first;
      long diff = rangeStart.getTime() - nowDay.getTime();
      final long MILLIS_IN_A_DAY = 1000l * 60 * 60 * 24;
      int rangeIndex = 0;

      switch(selectedScreen)
      {
        case 0:

          rangeIndex = (int) (diff / (MILLIS_IN_A_DAY));
          break;

        case 2:
          rangeIndex = (int) (diff / (MILLIS_IN_A_DAY * 30));
          break;

        case 1:
          rangeIndex = (int) (diff / (MILLIS_IN_A_DAY * 7));
          break;
      }

      final int originalPosition = rangeIndex;

      // Pick the nearby page of the new mode whose range overlaps the
      // current page's range the most.

      int finalPos = 0;
      // currentRangeMax holds the viewed range's start and currentRangeMin its end. The coverage
      // below is therefore the smaller end minus the larger start: the overlap length, negative
      // when the ranges are apart.
      long currentRangeMax = ((Date) range.first).getTime();
      long currentRangeMin = ((Date) range.second).getTime();
      // Starting at Long.MIN_VALUE lets the first candidate always win, so finalPos is one of the
      // seven checked indexes.
      long maxCoverageDuration = Long.MIN_VALUE;

      for(int i = originalPosition - 3; i <= originalPosition + 3; i++)
      {
        range = StatisticsPagerAdapter.rangeFor(selectedScreen, i);

        final long candidateRangeMin = ((Date) range.first).getTime();
        final long candidateRangeMax = ((Date) range.second).getTime();
        final long coverage =
          Math.min(currentRangeMin, candidateRangeMax) -
            Math.max(currentRangeMax, candidateRangeMin);

        if(maxCoverageDuration < coverage)
        {
          finalPos = i;
          maxCoverageDuration = coverage;
        }
      }

      currentItem = finalPos;
    }
    else
    {
      isFirstLaunch = true;
      // Turns the absolute start index into an offset: 0 on a fresh start, and the saved page
      // minus the middle after recreation.
      currentItem = startPosition - timeRangesCount / 2;
    }

    // Re-init:
    Context context = getApplicationContext();
    FragmentManager fragmentManager = getSupportFragmentManager();

    pagerAdapter =
      new StatisticsPagerAdapter(context, fragmentManager, selectedScreen,
        timeRangesCount, timeRangesCount / 2);

    viewPager.setAdapter(pagerAdapter);
    // The offset is mapped back to an absolute index around the new middle.
    viewPager.setCurrentItem(currentItem + timeRangesCount / 2);

    screenAdapter.mode = selectedScreen;
    screenAdapter.notifyDataSetChanged();

    // Re-apply pager indicator:
    if(isFirstLaunch)
    {
      // Attached only on the first build; later rebuilds just give the same pager a new adapter.
      pageIndicator.setViewPager(viewPager);
    }
  }


  @Override
  public final void onNothingSelected(final AdapterView<?> parent)
  {
  }


  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    int menuItemId = item.getItemId();
    switch(menuItemId)
    {
      case R.id.action_today:
      {
        StatisticsPagerAdapter adapter = pagerAdapter;
        // Today is the adapter's firstPosition, reached without page animation.
        viewPager.setCurrentItem(adapter.firstPosition, false);
        break;
      }

      case android.R.id.home:
      {
        onBackPressed();
        break;
      }

      default:
      {
        return super.onOptionsItemSelected(item);
      }
    }

    return true;
  }


  @Override
  public final void onPause()
  {
    super.onPause();
    final TimeModeAdapter adapter = screenAdapter;
    if(null != adapter)
    {
      // Drops the pending day-change task so it does not run while paused; onResume calls
      // refreshDay again.
      adapter.handler.removeCallbacks(adapter.dayChangeTask);
    }
  }


  @Override
  public final void onResume()
  {
    super.onResume();
    final TimeModeAdapter adapter = screenAdapter;
    if(null != adapter)
    {
      adapter.refreshDay();
    }
    invalidateOptionsMenu();
  }


  @Override
  public final void onSaveInstanceState(final Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saves the absolute pager index, which onCreate reads back as startPage.
    outState.putInt("quick-glance-current-item", viewPager.getCurrentItem());
  }
}
