/*
 * Abstract chart view that holds the paints, layout values and locks its subclasses draw with, and
 * computes the chart off the UI thread. Each onMeasure calls refreshChart. Once data and a
 * valueFormatter are set and the data or the size has changed, refreshChart starts a ChartTask.
 * That task runs the subclass's computeChart and then calls listener.onReady. onDraw takes the
 * read lock of a ReentrantReadWriteLock whose write lock is exposed through getWriteDataLock, so a
 * holder of the write lock keeps drawing waiting. onDraw draws the axes and y grid from labels,
 * and drawMarker draws a highlight block with an arrow and value text.
 */
package app.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.chart.data.StatisticsSeries;

import com.android.billingclient.api.ColorShade;
import com.rk.meldaro.R;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class BaseChartView extends View {
    public ChartTask chartTask;
    public ChartListener listener;
    public int lastWidth;
    public int lastHeight;
    /**
     * Set to true to force the next refreshChart to recompute even at an unchanged size;
     * refreshChart clears it when it starts a task.
     */
    public boolean dataChanged;
    /**
     * Holds YAxisElement entries; drawAxes casts each element to that type.
     */
    public ArrayList labels;
    public int chartBottom;
    public int chartLeft;
    public int yAxisHeight;

    public float chartTopY;
    public float chartBottomY;
    public float dataMin;
    public float dataMax;

    public float unitScale;
    public float xAxisTopGap;
    public float xLabelTopGap;
    public float labelBaseline;

    public android.support.v4.media.session.AppPreferences valueFormatter;

    public static final int NO_SELECTION;

    static {
        NO_SELECTION = 0;
    }

    /**
     * Both locks come from one ReentrantReadWriteLock, so several readers may hold readLock
     * together while writeLock is exclusive.
     */
    public final Lock readLock;
    public final Lock writeLock;

    public final Paint mainPaint;
    public final Paint labelPaint;
    public final Paint gridPaint;
    public final Paint valuePaint;
    public StatisticsSeries chartData;
    public ColorShade colorTheme;

    public final int verticalPadding;
    public final int yLineCount;
    public final int yLabelPaddingLeft;
    public final int yLabelPaddingRight;

    public final Rect chartBounds;
    /**
     * Reused by drawMarker, which resets it on every call, so no Path is allocated per draw.
     */
    public final Path pathBuffer;

    {
        chartBounds = new Rect();
        pathBuffer = new Path();
    }

    public BaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();

        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.ChartView);
        // Each color default is used only when the attribute at that R.styleable.ChartView index
        // is absent.
        int mainColor = Color.parseColor("#0088f6");
        int mainColor1 = styled.getColor(0, mainColor);
        colorTheme = new ColorShade(mainColor1);
        mainPaint = new Paint();
        this.mainPaint.setColor(colorTheme.mainColor);
        this.mainPaint.setStyle(Paint.Style.FILL);
        gridPaint = new Paint();

        int colorInt = Color.parseColor("#1f5f5f5f");
        gridPaint.setColor(styled.getColor(3, colorInt));
        gridPaint.setStyle(Paint.Style.FILL);
        labelPaint = new Paint();
        int colorInt1 = Color.parseColor("#767676");
        labelPaint.setColor(styled.getColor(7,  colorInt1));
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        // Text size defaults are raw pixels, not dp: 16 px for labels and 25 px for values when
        // the attributes are absent.
        int labelTextSize = styled.getDimensionPixelSize(8, 16);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setAntiAlias(true);
        valuePaint = new Paint();
        int colorInt2 = Color.parseColor("#ffffff");
        valuePaint.setColor(styled.getColor(1, colorInt2));
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        int valueTextPixels = styled.getDimensionPixelSize(2,  25);
        valuePaint.setTextSize(valueTextPixels);
        valuePaint.setAntiAlias(true);
        verticalPadding = dpToPx(4, context);
        // Defaults to 7 and also sets the initial capacity of labels.
        yLineCount = styled.getInt(5, 7);
        labels = new ArrayList<YAxisElement>(yLineCount);
        int dpTwo = dpToPx(2, context);
        int dimensionPixelSize = styled.getDimensionPixelSize(4, dpTwo);
        yLabelPaddingLeft = dimensionPixelSize;
        int dpTwo1 = dpToPx(2, context);
        int dimensionPixelSize1 = styled.getDimensionPixelSize(6, dpTwo1);
        yLabelPaddingRight = dimensionPixelSize1;
        // Recycling gives the TypedArray back, so every attribute must be read before this line.
        styled.recycle();
    }

    public abstract void computeChart();

    /**
     * Scales by densityDpi/160 and adds 0.5 before the int cast, which rounds positive results to
     * the nearest pixel: 4 dp at 480 dpi gives 4 * 3 + 0.5 = 12.5, cast to 12.
     */
    public static int dpToPx(float dp, Context context) {
        float dpi = context.getResources().getDisplayMetrics().densityDpi;
        int result = (int) (dp * (dpi / 160) + 0.5F);
        return result;
    }

    public final void refreshChart() {
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // Recomputes only when data and valueFormatter are set, the view has a non-zero size, and
        // either the data or the size changed.
        boolean readyToProcess = chartData != null && valueFormatter != null && measuredHeight != 0 && measuredWidth != 0;

        // Recording the size before the task runs means a re-measure at the same size does not
        // start another task.
        if (readyToProcess && (dataChanged || lastWidth != measuredWidth || lastHeight != measuredHeight)) {
            lastWidth = measuredWidth;
            lastHeight = measuredHeight;
            dataChanged = false;
            // An AsyncTask cancelled this way does not run onPostExecute, so an older computation
            // cannot reach the listener.
            if (chartTask != null) {
                chartTask.cancel(true);
            }

            // Type 0 selects the chart computation branch in ChartTask.
            int chart_task = 0;
            ChartTask newTask = new ChartTask(this, chart_task);
            newTask.execute(new Void[] { });
            chartTask = newTask;
        }
    }

    /**
     * Fills the plot from chartTopY to chartBottomY, from chartLeft to the view's width, then
     * draws a triangle below chartBottom with its apex at touchX, then centers label at
     * labelBaseline.
     */
    public final void drawMarker(Canvas canvas, String label, float touchX) {
        int left = getChartLeft();
        int right = getChartRight();
        canvas.drawRect(left, chartTopY, right, chartBottomY, mainPaint);

        // The sum is divided as an int before widening, so odd sums lose the half: 10 + 101 gives
        // 55.
        float labelX = (getChartLeft() + getChartRight()) / 2;
        float labelY = chartBottom + xAxisTopGap;
        // xLabelTopGap is both the triangle's height and its half-width: touchX 50, chartLeft 10
        // and gap 10 give an overflow of -30, so the points are (50, labelY), (40, labelY+10) and
        // (60, labelY+10).
        float labelHalf = (float) xLabelTopGap;
        float labelBottom = labelY + labelHalf;
        float left1 = touchX - labelHalf;
        float right1 = touchX + labelHalf;
        float overflow = getChartLeft() - left1;
        Path arrow = pathBuffer;
        arrow.reset();
        arrow.moveTo(touchX, labelY);
        float offset = 0.0F;
        // When the arrow's left corner falls left of chartLeft, that side is clipped at chartLeft
        // with the same slope. For example, chartLeft 10, touchX 14 and xLabelTopGap 10 give an
        // overflow of 6, so the path runs to (10, labelY+4) and then (10, labelY+10).
        if (offset < overflow) {
            arrow.lineTo (getChartLeft(), labelBottom - overflow);
            arrow.lineTo (getChartLeft(), labelBottom);
        } else  {
            arrow.lineTo (left1, labelBottom);
        }

        arrow.lineTo (right1, labelBottom);
        canvas.drawPath (arrow, mainPaint);

        valuePaint.getTextAlign();
        // A null label draws only the block and the arrow.
        if (label != null) {
            canvas.drawText(label, labelX, labelBaseline, valuePaint);
        }
    }

    /**
     * Draws a left axis at chartLeft, a right edge at width - 1 so it stays inside the view, and a
     * top line at y 0. Then it draws one grid line per labels entry, with its text right-aligned
     * so labelX is where the text ends.
     */
    public final void drawAxes(Canvas canvas) {
        Paint axisPaint = gridPaint;
        Paint textPaint  = labelPaint;

        int left = chartLeft;
        canvas.drawLine(left, 0, left,  chartBottom, axisPaint);
        canvas.drawLine(getMeasuredWidth() - 1, 0, getMeasuredWidth() - 1, chartBottom, axisPaint);
        canvas.drawLine(chartLeft, 0, getMeasuredWidth(), 0, axisPaint);
        ArrayList axisLabels = labels;
        int size = axisLabels.size();

        for (int i = 0; i < size; i++) {
            YAxisElement label = (YAxisElement) axisLabels.get(i);
            canvas.drawLine(
                    label.lineStartX,
                    label.lineStartY,
                    label.lineEndX,
                    label.lineEndY,
                    axisPaint);

            canvas.drawText(label.label, label.labelX, label.labelY, textPaint);
        }

    }

    public int getChartAreaHeight() {
        return yAxisHeight;
    }

    /**
     * Width from chartLeft to the right edge: a 1080 px view with chartLeft 120 gives 960.
     */
    public int getChartAreaWidth() {
        return getMeasuredWidth() - chartLeft;
    }

    public int getChartBottom() {
        return chartBottom;
    }

    public int getChartLeft() {
        return chartLeft;
    }

    public int getChartRight() {
        return getMeasuredWidth();
    }

    /**
     * Counted up from chartBottom: chartBottom 500 and yAxisHeight 420 give 80.
     */
    public int getChartTop() {
        return chartBottom - yAxisHeight;
    }

    public Lock getReadDataLock() {
        return readLock;
    }

    public Lock getWriteDataLock() {
        return writeLock;
    }


    /* Rendering */

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Lock readLock = getReadDataLock();
        try {
            // Only the base view is drawn while chartData is null; while another thread holds the
            // write lock, drawing waits.
            readLock.lock();
            if (chartData != null) {
                drawAxes(canvas);
            }
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so that the measured size refreshChart compares is already
        // the new one.
        refreshChart();
    }

    /**
     * Replaces colorTheme and sets mainPaint to the color itself; no invalidate is called, so the
     * change shows on the next redraw.
     */
    public void setMainColor(int color) {
        colorTheme = new ColorShade(color);
        mainPaint.setColor(color);
    }


}
