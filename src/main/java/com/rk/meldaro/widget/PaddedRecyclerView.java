/*
 * A RecyclerView that gives a ScrollEdgeHelper, styled from the XML attributes, the job of drawing
 * edge fills and recentring padding after measuring. flickerItemWhenIdle waits until scrolling
 * stops and the item's holder exists, then flickers it. Until then it reposts itself through
 * ForegroundStartRunnable, which raises the attempt count each time, until it gives up.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import app.stats.ui.StatisticsAdapter;

public abstract class PaddedRecyclerView extends RecyclerView {

    public final ScrollEdgeHelper helper;

    public PaddedRecyclerView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.helper = new ScrollEdgeHelper();
        this.helper.applyStyle(context, attributeSet);
    }

    @Override
    public final void dispatchDraw(final Canvas canvas) {
        // The edges are drawn first, so the children paint over them.
        this.helper.drawEdges(this, canvas);
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException exception) {
            Log.e("MaxWidthRecyclerView", exception.getMessage());
        }
    }

    // Flickers the item once the list is idle, retrying every 200 ms up to 10 times
    public final void flickerItemWhenIdle(final int i, final int flickCount, final StatisticsAdapter adapter) {
        // Starting from 0, the checks run with counts 0 to 9, which is ten checks over about 1.8
        // s, before the call with 10 returns here.
        if (flickCount >= 10) {
            return;
        }
        // SCROLL_STATE_IDLE == 0
        if (this.getScrollState() == 0) {
            final RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(i);
            // The holder is null when the position is not laid out, for example when it is
            // scrolled off screen, and that also leads to a retry.
            if (viewHolder != null) {
                ((FlickeringRelativeLayout) (FlickerHost) viewHolder.itemView.findViewById(2131296978)).startFlickering(null);
                return;
            }
        }
        this.postDelayed(new ForegroundStartRunnable(this, i, flickCount, adapter), 200L);
    }

    public void setPaddingDrawingEnabled(final boolean horizontal) {
        this.helper.edgesVisible = horizontal;
        // The paint is created once, defaulting to opaque black. Later calls only toggle
        // edgesVisible.
        if (this.helper.edgePaint == null) {
            this.helper.bg = -16777216;
            (this.helper.edgePaint = new Paint()).setColor(this.helper.bg);
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This measures a second time only when the helper changed the padding.
        if (this.helper.applyCenteredPadding(this)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
}
