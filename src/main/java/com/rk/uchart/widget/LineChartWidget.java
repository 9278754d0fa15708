/*
 * Draws a statistics series as a line chart with a shaded area under the line, optional dots at
 * each point, a selection ring with a dashed guide, and a centred box showing the selected point's
 * description. computeChart lays out the x-axis band and the y-axis gridline labels. It then
 * resamples the series to at most one point per horizontal pixel, merging crowded entries into
 * date ranges, and builds the line, fill and dot paths in chart-area coordinates. The new paths
 * and points are swapped in under the write lock, while selectPosition and onDraw read them under
 * the read lock. Taps and drags pass through a GestureDetector to selectPosition, which snaps to
 * the nearest point and requests a redraw.
 */
package com.rk.uchart.widget;

import app.chart.data.DateRangeEntry;
import app.chart.data.StatisticsEntry;
import app.chart.data.StatisticsSeries;

import app.chart.BaseChartView;
import app.chart.ChartItem;
import app.chart.Labelled;
import app.chart.YAxisElement;

import app.stats.ui.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

public class LineChartWidget extends BaseChartView implements GestureDetector.OnGestureListener {
    /**
     * Vertical dashed line from the selected point down to the bottom of the chart area;
     * selectPosition rebuilds it on each selection.
     */
    public final Path guidePath;
    public final Paint linePaint;
    public final Paint fillPaint;
    public final Paint pointPaint;
    public final Paint dashPaint;
    public final Paint labelTextPaint;
    public final Paint innerDotPaint;
    public final Paint labelBackgroundPaint;
    public final GestureDetector mGestureDetector;
    public final int labelWidth;
    public final int labelHeight;
    public final int labelTextSize;
    public final int innerRadius;
    public final int outerRadius;
    public final Rect labelTextBounds;
    /**
     * X step from one point to the next
     */
    public float xStep;
    /**
     * Pixels per value unit, set by computeChart and read by createPoint; 0 when all values are
     * equal (or the single value is 0).
     */
    public float yScale;

    /**
     * Resampled points, one per column, in chart-area coordinates; replaced as a whole under the
     * write lock, never edited in place.
     */
    public ChartItem[] points;
    public ChartItem selectedPoint;

    /**
     * Selected point's position in chart-area coordinates, with y measured down from the top of
     * the area.
     */
    public float selectedX;
    public float selectedY;

    /**
     * Chart-area geometry cached by computeChart so that createPoint and selectPosition use the
     * same values the paths were built with.
     */
    public int chartLeft2;
    public int chartAreaWidth;
    public int chartAreaHeight2;
    /**
     * True when the step between points is wide enough (over 20 px) to draw a dot at each point;
     * the single-point case always sets it.
     */
    public boolean showPoints;
    public Path fillPath;
    public Path linePath;
    /**
     * Stays null when dots are hidden, so onDraw checks it before drawing.
     */
    public Path pointPath;
    /**
     * Entry with the lowest value; the bottom of the chart.
     */
    public StatisticsEntry valueRange;

    public int xLabelTextHeight;
    public int xAxisHeight;
    public float xAxisBottomGap;

    /**
     * Dimensions are read from the styled attributes by index, each falling back to a dp default
     * converted to pixels.
     */
    public LineChartWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.chartAttrs);
        labelWidth = typedArray.getDimensionPixelSize(3, dpToPx(120, context));
        labelHeight = typedArray.getDimensionPixelSize(1, dpToPx(50, context));
        labelTextSize = typedArray.getDimensionPixelSize(2, dpToPx(30, context));
        innerRadius = typedArray.getDimensionPixelSize(0, dpToPx(5, context));
        // Ring radius is 1.5 times the dot radius, using integer maths: an inner radius of 5 px
        // gives 15 / 2 = 7 px.
        outerRadius = 3 * innerRadius / 2;
        // The TypedArray is recycled once all four dimensions have been read; it must not be used
        // afterwards.
        typedArray.recycle();

        labelTextBounds = new Rect();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPath = new Path();
        linePath = new Path();
        guidePath = new Path();

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3.0f);
        linePaint.setColor(colorTheme.mainColor);
        linePaint.setPathEffect(new CornerPathEffect(1));

        fillPaint.setStyle(Paint.Style.FILL);
        // Fill, dash and label-background colours are the theme colour at fixed alpha fractions;
        // setMainColor reapplies the same fractions.
        fillPaint.setColor(colorTheme.withAlpha(0.120f));

        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(colorTheme.mainColor);

        dashPaint.setColor(colorTheme.withAlpha(0.353f));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 5));
        dashPaint.setStrokeWidth(3f);

        labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint.setTextSize(labelTextSize);
        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setShadowLayer(10, 0, labelTextSize / 20, colorTheme.withAlpha(0.353f));

        innerDotPaint.setColor(colorTheme.mainColor);

        labelBackgroundPaint.setColor(colorTheme.withAlpha(0.545f));

        // This view is its own gesture listener, so taps and scrolls come back to onSingleTapUp
        // and onScroll.
        mGestureDetector = new GestureDetector(context, this);
    }

    @Override
    public final void computeChart() {
        // chartBounds is reused as scratch space for text measurements, so it holds the last
        // measured string afterwards.
        final Rect textBounds = this.chartBounds;

        // x axis area: height and gaps derived from the x label text height
        valuePaint.getTextBounds("0", 0, 1, textBounds);
        xLabelTextHeight = textBounds.height();
        // The x-axis band and its gaps scale with the text height, with rounding: a text height of
        // 10 px gives an axis band of 22 px and gaps of (int)(4.4 + 0.5) = 4 px.
        xAxisHeight = (int) (xLabelTextHeight * 2.2F + 0.5F);
        final float gap = (int) (xAxisHeight * 0.2F + 0.5F);
        xLabelTopGap = gap;
        xAxisTopGap = gap;
        xAxisBottomGap = gap;

        labelPaint.getTextBounds("0", 0, 1, textBounds);
        // The y axis gets whatever height remains after both vertical paddings, half a label's
        // height, and the x-axis band with its three gaps.
        yAxisHeight = (int) (getMeasuredHeight() - verticalPadding * 2 - textBounds.height() / 2
                - (xAxisTopGap + xLabelTopGap + xAxisHeight + xAxisBottomGap) + 0.5F);
        final int yAxisBottom = yAxisHeight + verticalPadding;
        chartBottom = textBounds.height() / 2 + yAxisBottom;
        final float xAxisTop = chartBottom + xAxisTopGap;
        final float labelTop = chartTopY = xLabelTopGap + xAxisTop;
        chartBottomY = xAxisTop + xAxisHeight;
        // Baseline sits a quarter of the text height below the middle of the x-axis band, roughly
        // centring the digits vertically.
        labelBaseline = (int) (xLabelTextHeight / 4.0F + (xAxisHeight / 2.0F + labelTop) + 0.5F);

        final StatisticsSeries data = chartData;
        if (data != null) {
            final StatisticsEntry maxEntry = data.maxEntry;
            final StatisticsEntry minEntry = data.minEntry;
            final int intervals = yLineCount - 1;
            final float maxValue = maxEntry.timeMillis;
            float minValue = minEntry.timeMillis;
            final float valueStep;
            final float pixelsPerValue;
            // When every value is equal, the axis instead runs from 0 up to that value, so a flat
            // series is not collapsed to a zero range; if that value is also 0, the scale stays 0.
            if (maxValue == minValue) {
                valueStep = maxValue / (intervals == 0 ? 1 : intervals);
                if (0.0F != maxValue) {
                    pixelsPerValue = yAxisHeight / maxValue;
                    minValue = 0.0F;
                } else {
                    minValue = 0.0F;
                    pixelsPerValue = 0.0F;
                }
            } else {
                final float range = maxValue - minValue;
                // A yLineCount of 1 gives zero intervals; dividing by 1 instead avoids a division
                // by zero.
                valueStep = range / (intervals == 0 ? 1 : intervals);
                if (0.0F != range) {
                    pixelsPerValue = yAxisHeight / range;
                } else {
                    pixelsPerValue = 0.0F;
                }
            }

            final ArrayList<YAxisElement> elements = new ArrayList<>(yLineCount);
            final int labelAreaWidth;
            if (valueFormatter != null) {
                float maxLabelWidth = 0.0F;
                for (int index = 0; index < yLineCount; index++) {
                    final float position = index;
                    final int offset = (int) (valueStep * pixelsPerValue * position + 0.5F);
                    final String text = valueFormatter.format(position * valueStep + minValue);
                    labelPaint.getTextBounds(text, 0, text.length(), textBounds);
                    if (maxLabelWidth < textBounds.width()) {
                        maxLabelWidth = textBounds.width();
                    }
                    final YAxisElement element = new YAxisElement();
                    element.label = text;
                    final int lineY = chartBottom - offset;
                    element.labelY = textBounds.height() / 2 + lineY;
                    element.lineStartY = chartBottom - offset;
                    element.lineEndX = getMeasuredWidth();
                    element.lineEndY = chartBottom - offset;
                    elements.add(element);
                }
                // The label column is as wide as the widest label plus both paddings, so the x
                // positions can only be set once every label has been measured.
                final int textWidth = (int) (maxLabelWidth + 0.5F);
                labelAreaWidth = yLabelPaddingLeft + textWidth + yLabelPaddingRight;
                for (int index = 0; index < yLineCount; index++) {
                    final YAxisElement element = elements.get(index);
                    element.labelX = yLabelPaddingLeft + textWidth;
                    element.lineStartX = labelAreaWidth;
                }
            } else {
                labelAreaWidth = 0;
            }

            // Labels and chartLeft are published together under the write lock, so readers never
            // see one updated without the other.
            final Lock lock = getWriteDataLock();
            try {
                lock.lock();
                labels = elements;
                chartLeft = labelAreaWidth;
            } finally {
                lock.unlock();
            }
        }

        chartLeft2 = getChartLeft();
        chartAreaWidth = getChartAreaWidth();
        chartAreaHeight2 = getChartAreaHeight();

        // At most one point per pixel of width; a zero or negative width, or an empty series,
        // gives no points, and the paths stay empty.
        final int count = Math.max(0, Math.min(chartAreaWidth, chartData.entries.size()));
        final Path linePath = new Path();
        final Path fillPath = new Path();
        Path pointPath = null;

        final ChartItem[] points = new ChartItem[count];

        // With a single point it is centred horizontally, and its height is measured from zero
        // against the maximum value rather than from the minimum.
        if (1 == count) {
            final float halfWidth = chartAreaWidth / 2;
            xStep = halfWidth;
            valueRange = chartData.minEntry;
            yScale = 0 == chartData.maxEntry.timeMillis ? 0 :
                    chartAreaHeight2 / (float) chartData.maxEntry.timeMillis;
            showPoints = true;

            final float pointWidth = Math.min(halfWidth / (float) 2, dpToPx(3, getContext()));
            final Context context = getContext();
            final Labelled entry = (Labelled) chartData.entries.get(0);
            final ChartItem point = new ChartItem();
            point.value = entry.getValue() * yScale;
            point.originValue = entry.getValue();
            point.x = chartAreaWidth / 2;
            point.label = entry.getLabel(context);
            point.description = entry.getDescription();
            points[0] = point;

            linePath.moveTo(point.x, chartAreaHeight2 - point.value);
            fillPath.moveTo(point.x, chartAreaHeight2 - point.value);
            if (showPoints) {
                pointPath = new Path();
                pointPath.addCircle(point.x, chartAreaHeight2 - point.value, pointWidth, Path.Direction.CW);
            }
        } else if (1 < count) {
            // Dot radius is capped at half the gap between points and at 3 dp, so adjacent dots do
            // not overlap.
            final float pointWidth = Math.min(chartAreaWidth / (float) (count - 1) / (float) 2, dpToPx(3, getContext()));
            xStep = chartAreaWidth / (float) (count - 1);
            valueRange = chartData.minEntry;

            // Values are mapped from the min–max range onto the full area height: with a 200 px
            // area, min 100 and max 500, the scale is 0.5, so the value 300 sits 100 px above the
            // bottom.
            yScale = 0 == ((float) chartData.maxEntry.timeMillis - valueRange.timeMillis) ?
                    0 : chartAreaHeight2 / ((float) chartData.maxEntry.timeMillis - valueRange.timeMillis);

            showPoints = 20f < xStep;

            final Context context = getContext();
            // The first and last points always use the first and last entries unmerged, pinned to
            // x = 0 and x = width, so the line spans the whole area.
            ChartItem point = createPoint(context, (Labelled) chartData.entries.get(0));
            points[0] = point;
            point.x = 0;

            linePath.moveTo(point.x, chartAreaHeight2 - point.value);
            fillPath.moveTo(point.x, chartAreaHeight2 - point.value);
            if (showPoints) {
                pointPath = new Path();
                pointPath.addCircle(point.x, chartAreaHeight2 - point.value, pointWidth, Path.Direction.CW);
            }
            if (0 < (count - 2)) {
                // Spreads the inner entries over the inner points: with 10 entries and 6 points
                // the scale is 8 / 4 = 2, so the points take entries 0, 1–2, 3–4, 5–6, 7–8 and 9.
                final float scale = (float) (chartData.entries.size() - 2) / (float) (count - 2);
                int lastIndex = 0;
                for (int i = 1; i < count - 1; i++) {
                    final int endIndex = (int) (i * scale);
                    final int startIndex = lastIndex + 1;
                    // Guards against an inner point receiving no entries; that would only happen
                    // if there were more inner points than inner entries.
                    if (startIndex > endIndex) {
                        throw new IllegalArgumentException("End position cannot be greater than start position.");
                    }
                    // several entries fall on one point: merge them into a range with the highest value
                    final Labelled entry;
                    if (startIndex == endIndex) {
                        entry = (Labelled) chartData.entries.get(startIndex);
                    } else {
                        long startTime = 0L;
                        long endTime = 0L;
                        // The merged range keeps the date of its first entry, the date of its last
                        // entry, and the largest value among them, so peaks are not lost when
                        // entries are merged.
                        long maxValue = Long.MIN_VALUE;
                        for (int index = startIndex; index <= endIndex; index++) {
                            final StatisticsEntry item = (StatisticsEntry) chartData.entries.get(index);
                            if (index == startIndex) {
                                startTime = item.dateMillis;
                            } else if (index == endIndex) {
                                endTime = item.dateMillis;
                            }
                            final long value = item.timeMillis;
                            if (maxValue < value) {
                                maxValue = value;
                            }
                        }
                        final DateRangeEntry rangeEntry = new DateRangeEntry();
                        entry = rangeEntry;
                        rangeEntry.dateMillis = startTime;
                        rangeEntry.rangeEnd = endTime;
                        rangeEntry.timeMillis = maxValue;
                    }
                    // createPoint reads valueRange and yScale, so both must be set before any
                    // point is created.
                    point = createPoint(context, entry);
                    points[i] = point;
                    point.x = i * xStep;

                    linePath.lineTo(point.x, chartAreaHeight2 - point.value);
                    fillPath.lineTo(point.x, chartAreaHeight2 - point.value);
                    if (showPoints) {
                        pointPath.addCircle(point.x, chartAreaHeight2 - point.value, pointWidth, Path.Direction.CW);
                    }
                    lastIndex = endIndex;
                }
            }
            final Labelled entry = (Labelled) chartData.entries.get(chartData.entries.size() - 1);
            point = createPoint(context, entry);
            points[count - 1] = point;
            point.x = chartAreaWidth;

            linePath.lineTo(point.x, chartAreaHeight2 - point.value);
            fillPath.lineTo(point.x, chartAreaHeight2 - point.value);
            if (showPoints) {
                pointPath.addCircle(point.x, chartAreaHeight2 - point.value, pointWidth, Path.Direction.CW);
            }

            // The fill outline follows the line and then closes along the bottom edge of the area,
            // shading everything under the line.
            fillPath.lineTo(chartAreaWidth, chartAreaHeight2); // bottom line right
            fillPath.lineTo(0, chartAreaHeight2); // bottom line left
            fillPath.close();  // left line
        }

        final Lock lock = getWriteDataLock();
        try {
            lock.lock();

            this.fillPath = fillPath;
            this.linePath = linePath;
            this.pointPath = pointPath;

            this.points = points;
            // After a recompute the rightmost point is selected, so the guide and description box
            // show the latest entry.
            selectPosition(getChartRight());
        } finally {
            lock.unlock();
        }
    }

    public final ChartItem createPoint(Context context, Labelled entry) {
        final ChartItem result = new ChartItem();
        // Height above the bottom of the area, relative to the minimum value; when yScale is 0,
        // every point gets the full area height and is drawn at the top edge.
        result.value = 0 == yScale ? chartAreaHeight2 : (entry.getValue() - valueRange.timeMillis) * yScale;
        result.originValue = entry.getValue();

        result.label = entry.getLabel(context);
        result.description = entry.getDescription();
        return result;
    }

    /**
     * x is in view coordinates; it is shifted by the chart's left edge and mapped to the nearest
     * point index.
     */
    public final void selectPosition(float x) {
        final Lock lock = getReadDataLock();
        try {
            lock.lock();

            if (null != points && 0 < points.length) {
                final int pos;
                if (0 > x) {
                    pos = 0;
                } else {
                    // Rounds to the nearest point: with a 300 px area starting at 40, 7 points and
                    // x = 190, it gives (150 / 300) × 6 + 0.5 = 3.5, so index 3; results outside
                    // the array are clamped to its ends.
                    final int position = (int) ((x - chartLeft2) / chartAreaWidth * (float) (points.length - 1) + 0.5f);
                    if (0 > position) {
                        pos = 0;
                    } else if (points.length <= position) {
                        pos = points.length - 1;
                    } else {
                        pos = position;
                    }
                }

                selectedPoint = points[pos];

                if (null != selectedPoint) {
                    selectedX = selectedPoint.x;
                    selectedY = chartAreaHeight2 - selectedPoint.value;

                    guidePath.reset();
                    guidePath.moveTo(selectedX, selectedY);
                    guidePath.lineTo(selectedX, chartAreaHeight2);
                }

                // postInvalidate allows this method to be called from a non-UI thread as well as
                // from touch handling.
                postInvalidate();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Lock lock = getReadDataLock();
        try {
            lock.lock();

            if (null != points && 0 != points.length) {
                canvas.save();

                // Clipping to the chart columns keeps the ring and the dots at the edges from
                // spilling over the y-axis labels.
                canvas.clipRect(getChartLeft(), 0, getChartRight(), this.getMeasuredHeight());
                // Everything up to restore is drawn in chart-area coordinates, matching how the
                // paths and points were built.
                canvas.translate(chartLeft2, getChartTop());

                // The ring uses the line's stroke paint, while the inner dot is filled, giving an
                // outlined marker around a solid centre.
                canvas.drawCircle(selectedX, selectedY, outerRadius, linePaint);
                canvas.drawCircle(selectedX, selectedY, innerRadius, innerDotPaint);

                if (null != guidePath) {
                    canvas.drawPath(guidePath, dashPaint);
                }

                if (null != linePath) {
                    canvas.drawPath(linePath, linePaint);
                }

                if (null != fillPath) {
                    canvas.drawPath(fillPath, fillPaint);
                }

                if (showPoints && null != pointPath) {
                    canvas.drawPath(pointPath, pointPaint);
                }

                if (null != selectedPoint) {
                    final Context context = getContext();
                    final String text = selectedPoint.description;

                    // The description box and its text are both centred in the chart area, not at
                    // the selected point.
                    final float rectLeft = (getChartAreaWidth() - labelWidth) / 2;
                    final float rectTop = (getChartAreaHeight() - labelHeight) / 2;
                    canvas.drawRect(rectLeft, rectTop, rectLeft + labelWidth, rectTop + labelHeight,
                            labelBackgroundPaint);

                    labelTextPaint.getTextBounds(text, 0, text.length(), labelTextBounds);
                    canvas.drawText(text, (getChartAreaWidth() - labelTextBounds.width()) / 2, (getChartAreaHeight() + labelTextBounds.height()) / 2,
                            labelTextPaint);

                    // The canvas is restored before drawMarker, so the marker is placed in view
                    // coordinates; that is why getChartLeft() is added to selectedX.
                    canvas.restore();

                    drawMarker(canvas, selectedPoint.label, getChartLeft() + selectedX);
                } else {
                    canvas.restore();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setMainColor(int mainColor) {
        super.setMainColor(mainColor);

        linePaint.setColor(colorTheme.mainColor);
        fillPaint.setColor(colorTheme.withAlpha(0.120f));

        pointPaint.setColor(colorTheme.mainColor);

        dashPaint.setColor(colorTheme.withAlpha(0.353f));
        innerDotPaint.setColor(colorTheme.mainColor);
        labelBackgroundPaint.setColor(colorTheme.withAlpha(0.545f));

        labelTextPaint.setShadowLayer(10, 0, labelTextSize / 20, colorTheme.withAlpha(0.353f));
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning false here does not stop the stream, because onTouchEvent consumes every event
        // regardless.
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Only the horizontal position matters for selection; y is read but not used.
        final float x = e.getX();
        final float y = e.getY();
        selectPosition(x);

        if (isSoundEffectsEnabled()) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }

        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Uses the current finger position (e2), not the start of the drag, so the selection
        // follows the finger.
        final float x = e2.getX();
        final float y = e2.getY();
        selectPosition(x);

        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Let the GestureDetector interpret this event
        mGestureDetector.onTouchEvent(event);

        // Always returns true so the view keeps receiving the rest of each gesture, whatever the
        // detector reports.
        return true;
    }
}
