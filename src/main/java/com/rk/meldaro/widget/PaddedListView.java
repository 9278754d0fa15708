/*
 * A ListView base whose drawing always runs as a PinnedHeaderListView, because dispatchDraw casts
 * itself to that type. A ScrollEdgeHelper draws the edge fills and may change padding during
 * measuring. helper is never assigned here, so it must be set before the first measure or draw.
 */
package com.rk.meldaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public abstract class PaddedListView extends ListView {

    public ScrollEdgeHelper helper;

    @Override
    public final void dispatchDraw(final Canvas canvas) {
        final PinnedHeaderListView listView = (PinnedHeaderListView) this;
        listView.helper.drawEdges(listView, canvas);
        int restoreCount = -1;
        // Clipping to contentBounds from just below the header keeps rows from drawing under it;
        // for example, offset 0 and height 40 give a top of 40.
        if (((PinnedHeaderListView) this).headerVisible) {
            ((PinnedHeaderListView) this).contentBounds.top = ((PinnedHeaderListView) this).headerOffset
                    + ((PinnedHeaderListView) this).headerHeight;
            canvas.save();
            canvas.clipRect(((PinnedHeaderListView) this).contentBounds);
        }
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException exception) {
            // A bounds error from the children is logged, and that frame's child drawing is
            // skipped instead of crashing.
            Log.e("n", exception.getMessage());
        }
        if (((PinnedHeaderListView) this).headerVisible) {
            canvas.restore();
            // The restoreToCount below pops this clip and the optional alpha layer together.
            restoreCount = canvas.save();
            canvas.clipRect(((PinnedHeaderListView) this).headerBounds);
            canvas.translate(this.getPaddingLeft(), (float) ((PinnedHeaderListView) this).headerOffset);
            if (((PinnedHeaderListView) this).headerAlpha < 255) {
                canvas.saveLayerAlpha(((PinnedHeaderListView) this).headerRect, ((PinnedHeaderListView) this).headerAlpha, 31);
            }
            ((PinnedHeaderListView) this).headerView.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }
    }

    public void setPaddingDrawingEnabled(final boolean horizontal) {
        this.helper.edgesVisible = horizontal;
        if (this.helper.edgePaint == null) {
            // This is opaque black; the Paint is created only once, and later calls only toggle
            // edgesVisible.
            this.helper.bg = -16777216;
            (this.helper.edgePaint = new Paint()).setColor(this.helper.bg);
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The second pass runs only when the helper changed the padding, so the children are
        // measured again with the new padding.
        if (this.helper.applyCenteredPadding(this)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public PaddedListView(final Context context, final AttributeSet set) {
        super(context, set);
    }
}
