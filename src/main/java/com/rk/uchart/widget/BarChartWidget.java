/*
 * Draws a horizontally scrollable bar chart: each Labelled item becomes a fixed-width bar above a
 * horizontal axis, with a y-axis label column on the left, a tooltip strip under the axis for the
 * picked bar, edge glows, and a fading scroll indicator. onMeasure derives the layout values
 * onDraw reads: axis position, pixels per value, content width, tick labels and left margin. It
 * also resets the scroll to the right end and selects the last bar. onTouch feeds each event to a
 * GestureDetector whose onDown, onScroll, onFling and onSingleTapUp callbacks change scrollX, the
 * selection and the glows, while flings run on an OverScroller advanced in computeScroll. scrollX
 * is never positive; bars shift left by its magnitude.
 */
package com.rk.uchart.widget;

import com.rk.meldaro.R;

import app.chart.Labelled;
import app.chart.YAxisElement;

import android.animation.ObjectAnimator;

import listeners.ViewAnimationListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.media.session.AppPreferences;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class BarChartWidget extends View implements View.OnTouchListener, GestureDetector.OnGestureListener {

	public static final int DEFAULT_COLOR = Color.parseColor("#0088f6");

	public final Paint barBackgroundPaint;
	public final Paint barPaint;
	public final Paint gridPaint;
	public final Paint labelPaint;
	public final Paint tooltipPaint;
	public final Paint highlightPaint;
	public final Paint indicatorPaint;

	public final Path indicatorPath = new Path();

	public final GestureDetector gestureDetector;
	public final OverScroller scroller;

	public float cornerRadius;
	public final float barWidth;
	public float labelGap;
	public float labelTextHeight;
	public final float edgePadding;
	public final Rect textBounds = new Rect();
	public final int tickCount;
	public final ArrayList<YAxisElement> labels;

	public final int labelPaddingStart;
	public final int labelPaddingEnd;

	public int labelWidth;
	public List<? extends Labelled> items;
	/**
	 * Kept between min(0, width - contentWidth - leftMargin) and 0 by onMeasure, onScroll and
	 * computeScroll; more negative reveals later bars.
	 */
	public float scrollX;
	public float maxValue;
	/**
	 * Pixels per unit of value; 0 when the largest value is 0, so every bar is then flat.
	 */
	public float pixelsPerValue;
	/**
	 * Width of all bars plus edgePadding on both sides, rounded to whole pixels.
	 */
	public int contentWidth;
	public int valueStep;
	/**
	 * Integer bar index held in a float, only honored while hasSelection is true.
	 */
	public float selectedIndex;
	public boolean hasSelection = false;
	/**
	 * Width of the y-axis label column; bars are clipped so they start no further left than this
	 * x.
	 */
	public int leftMargin;
	/**
	 * Y of the horizontal axis: bars grow upward from it, and the tooltip strip and scroll
	 * indicator sit below it.
	 */
	public float axisY;
	public float labelBaseline;
	public float chartTop;
	public float chartBottom;

	public final EdgeEffect leftEdge;
	public final EdgeEffect rightEdge;

	/**
	 * Set once a glow has absorbed a fling so each edge glows at most once per gesture; onDown
	 * clears both.
	 */
	public boolean leftEdgeAbsorbed;
	public boolean rightEdgeAbsorbed;

	public int activePointerId;
	public float marginTop;
	public float marginBottom;
	public float marginSide;
	/**
	 * True from onFling until the OverScroller finishes, so lifting the finger does not fade the
	 * indicator mid-fling.
	 */
	public boolean flinging;

	public final ViewAnimationListener animationListener = new ViewAnimationListener(this, 2);

	public AppPreferences labelFormatter;

	public float indicatorWidth;
	public float indicatorHeight;
	/**
	 * Visible plot width divided by contentWidth; maps the magnitude of scrollX to the indicator's
	 * x offset.
	 */
	public float indicatorScale;
	public boolean indicatorShown;
	public ObjectAnimator alphaAnimator;

	public BarChartWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		leftEdge = new EdgeEffect(context);
		rightEdge = new EdgeEffect(context);

		scroller = new OverScroller(context);

		// ChartView attributes as used here: 0 main color, 1 tooltip color, 2 tooltip text size, 3
		// grid color, 4 and 6 label paddings, 5 tick count, 7 label color, 8 label text size.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartView);

		int assetColor = typedArray.getColor(0, DEFAULT_COLOR);
		// The background and highlight paints take colors that ColorShade.withAlpha derives from
		// the main color; only barPaint uses the main color unchanged.
		com.android.billingclient.api.ColorShade assetColors = new com.android.billingclient.api.ColorShade(assetColor);

		barBackgroundPaint = new Paint();
		barBackgroundPaint.setColor(assetColors.withAlpha(0.12f));
		barBackgroundPaint.setStyle(Paint.Style.FILL);

		highlightPaint = new Paint();
		highlightPaint.setColor(assetColors.withAlpha(0.353f));
		highlightPaint.setStyle(Paint.Style.FILL);

		barPaint = new Paint();
		barPaint.setColor(assetColor);
		barPaint.setStyle(Paint.Style.FILL);

		gridPaint = new Paint();

		gridPaint.setColor(typedArray.getColor(3, Color.parseColor("#1f5f5f5f")));
		gridPaint.setStyle(Paint.Style.FILL);

		labelPaint = new Paint();
		labelPaint.setColor(typedArray.getColor(7, Color.parseColor("#767676")));
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setTextAlign(Paint.Align.RIGHT);

		labelPaint.setTextSize(typedArray.getDimensionPixelSize(8, 16));
		labelPaint.setAntiAlias(true);

		tooltipPaint = new Paint();
		int tooltipColor = typedArray.getColor(1, Color.parseColor("#ffffff"));
		tooltipPaint.setColor(tooltipColor);
		tooltipPaint.setTypeface(Typeface.DEFAULT_BOLD);
		tooltipPaint.setStyle(Paint.Style.FILL);
		tooltipPaint.setTextAlign(Paint.Align.CENTER);
		tooltipPaint.setTextSize(typedArray.getDimensionPixelSize(2, 25));
		tooltipPaint.setAntiAlias(true);

		indicatorPaint = new Paint();
		indicatorPaint.setColor(Color.parseColor("#dedede"));
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorShown = false;
		// The indicator starts hidden at alpha 0, and onDraw skips it until showIndicator fades it
		// in.
		indicatorPaint.setAlpha(0);

		TypedArray floatsArray = context.obtainStyledAttributes(attrs, R.styleable.BarChartSize);

		barWidth = floatsArray.getDimensionPixelSize(0, dpToPx(20, context));

		floatsArray.recycle();

		edgePadding = dpToPx(4.0f, context);

		items = new ArrayList<>();
		maxValue = 0;

		// Number of grid lines; onMeasure places them valueStep apart, starting at 0.
		tickCount = typedArray.getInt(5, 7);
		labels = new ArrayList<>(tickCount);

		labelPaddingStart = typedArray.getDimensionPixelSize(4, dpToPx(2, context));
		labelPaddingEnd = typedArray.getDimensionPixelSize(6, dpToPx(2, context));

		gestureDetector = new GestureDetector(context, this);

		setOnTouchListener(this);

		// Recycled last because this array is read throughout the constructor.
		typedArray.recycle();
	}

	/**
	 * Convert dp to pixels
	 *
	 * @param dp      dp value to convert
	 * @param context Context
	 * @return converted pixels value
	 */
	public static int dpToPx(float dp, final Context context) {
		final int actualDpi = context.getResources().getDisplayMetrics().densityDpi;
		final int nominalDpi = DisplayMetrics.DENSITY_DEFAULT;
		// Scales by densityDpi / 160 and rounds half up: 20 dp at 480 dpi gives 480 / 160 * 20 +
		// 0.5 = 60.5, truncated to 60.
		return (int) (actualDpi / (float) nominalDpi * dp + 0.5f);
	}

	/**
	 * Acts only if the indicator is marked shown, so repeated calls do not restart the 2 s delay;
	 * any running fade is cancelled first so two animators do not drive the same alpha.
	 */
	public final void hideIndicator() {
		if (indicatorShown) {
			indicatorShown = false;
			if (null != alphaAnimator) {
				alphaAnimator.cancel();
			}

			// Starting from the current alpha lets an interrupted fade-in reverse smoothly from
			// wherever it stopped.
			alphaAnimator = ObjectAnimator.ofInt(indicatorPaint, "alpha", new int[] {indicatorPaint.getAlpha(), 0});
			alphaAnimator.addUpdateListener(animationListener);
			alphaAnimator.setStartDelay(2000L);
			alphaAnimator.setDuration(300L);
			alphaAnimator.start();
		}
	}

	/**
	 * Fades in over 300 ms with no delay, cancelling a pending or running fade-out; does nothing
	 * if the indicator is already shown.
	 */
	public final void showIndicator() {
		if (!indicatorShown) {
			indicatorShown = true;
			if (null != alphaAnimator) {
				alphaAnimator.cancel();
			}

			alphaAnimator = ObjectAnimator.ofInt(indicatorPaint, "alpha", new int[] {indicatorPaint.getAlpha(), 255});
			alphaAnimator.addUpdateListener(animationListener);
			alphaAnimator.setDuration(300L);
			alphaAnimator.start();
		}
	}

	/**
	 * While a fling runs, copies the OverScroller position into scrollX and clamps it; at either
	 * bound it starts that edge's glow with the current velocity once per gesture. Example: width
	 * 400, leftMargin 40 and contentWidth 1000 give a lower bound of -640.
	 */
	@Override
	public final void computeScroll() {
		super.computeScroll();

		OverScroller overScroller = scroller;
		if (overScroller.computeScrollOffset()) {
			scrollX = overScroller.getCurrX();
			if (0 < scrollX) {
				scrollX = 0;
				EdgeEffect left = leftEdge;
				if (left.isFinished() && !leftEdgeAbsorbed) {
					left.onAbsorb((int) overScroller.getCurrVelocity());
					leftEdgeAbsorbed = true;
				}
			} else {
				if (scrollX < getWidth() - contentWidth - leftMargin) {
					scrollX = Math.min(0, getWidth() - contentWidth - leftMargin);
					EdgeEffect right = rightEdge;
					if (right.isFinished() && !rightEdgeAbsorbed) {
						right.onAbsorb((int) overScroller.getCurrVelocity());
						rightEdgeAbsorbed = true;
					}
				}
			}
			// Requests another frame so computeScroll keeps being called until the fling ends.
			postInvalidateOnAnimation();
		} else {
			// Once the fling is over, clears the flag and fades the indicator, which onTouch
			// skipped on release.
			if (flinging) {
				flinging = false;
				hideIndicator();
			}
		}
	}

	/**
	 * Draws in layers: visible bars, edge glows clipped to the plot, the tooltip strip and pointer
	 * for the picked bar, the frame and tick labels, then the scroll indicator.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final Paint barStaticPaint = this.barPaint;
		final Paint highlightStaticPaint = this.highlightPaint;
		final Paint barBackgroundStaticPaint = this.barBackgroundPaint;

		// draw only the bars that can be visible
		List<? extends Labelled> bars = this.items;
		int len = bars.size();
		float barWidth = this.barWidth;
		float startOffset = this.leftMargin + edgePadding;
		float pixelsPerUnit = this.pixelsPerValue;
		float corner = this.cornerRadius;
		float scrollXVal = Math.abs(this.scrollX);
		// With scrollX -300, leftMargin 40, barWidth 60 and width 400: first = (300 + 40 - 30) /
		// 60 - 1 = 4 and max = 4 + 1 + 6 + 1 = 12. Bar 4 spans -16..44 (edgePadding 4) and is
		// drawn only from x 40; bars with barRight not past leftMargin are skipped.
		int firstVisible = (int) ((scrollXVal + leftMargin - barWidth / 2) / (barWidth + 0)) - 1;
		if (firstVisible < 0) {
			firstVisible = 0;
		}

		int maxVisible = firstVisible + 1 + (int) ((getWidth() - leftMargin) / (barWidth + 0)) + 1;
		if (maxVisible > len) {
			maxVisible = len;
		}

		float bottom = this.axisY;

		Labelled pickedItem = null;

		float pickedCenterX = 0;
		// centeredIndex holds a pixel x: the middle of the area between leftMargin and the view
		// width.
		int centeredIndex = (getWidth() + leftMargin) / 2;

		for (int i = firstVisible; i < maxVisible; i++) {

			final Labelled sale = bars.get(i);
			float value = sale.getValue();

			// Bar i starts at leftMargin + edgePadding + i * barWidth, shifted by scrollX; newLeft
			// keeps it out of the label column.
			final float barLeft = barWidth * i + startOffset + this.scrollX;
			final float barRight = barLeft + barWidth;

			final float newLeft = Math.max(barLeft, leftMargin);

			if (barRight > this.leftMargin) {
				final float barHeight = value * pixelsPerUnit;

				float barTop = (int) (bottom - barHeight + 0.5f);

				Paint paint = barBackgroundStaticPaint;

				// An explicit selection wins, and its pointer sits at the middle of the bar's
				// visible part.
				if (hasSelection && i == selectedIndex) {
					pickedCenterX = (newLeft + barRight) / 2.0f;
					paint = highlightStaticPaint;
					pickedItem = sale;
				}

				// without a selection the bar under the view center is highlighted
				if (null == pickedItem && !hasSelection && (newLeft <= centeredIndex && centeredIndex <= barRight)) {
					pickedCenterX = centeredIndex;
					paint = highlightStaticPaint;
					pickedItem = sale;
				}

				float barBottom;
				// A nonzero bar gets its whole column in the background or highlight paint, then a
				// solid cap cornerRadius tall at the top; if the bar is shorter than the cap, the
				// cap is moved down to end at the axis.
				if (0 != value) {
					// drawing background
					canvas.drawRect(newLeft, barTop, barRight, bottom, paint);

					if (barTop + corner > bottom) {
						barTop = bottom - corner;
					}

					barBottom = barTop + corner;

					paint = barStaticPaint;
				} else {
					// A zero bar gets a stub max(1, cornerRadius / 2) tall above the axis, e.g. 3
					// px for a 6 px radius.
					float alternateCorner = Math.max(1.0f, corner / 2);
					barTop -= alternateCorner;
					barBottom = bottom;
				}

				canvas.drawRect(newLeft, barTop, barRight, barBottom, paint);
			}
		}

		boolean drawEdge;

		if (null != leftEdge) {
			final EdgeEffect leftEffect = leftEdge;
			final EdgeEffect rightEffect = rightEdge;
			final boolean left = leftEffect.isFinished();
			final boolean right = rightEffect.isFinished();
			int restoreCount;
			int width;
			// Saves and clips to the plot area only when a glow is active; restoreCount stays -1
			// otherwise and is restored below only under the same condition.
			if (left && right) {
				// No need to do all this work if we're not going to draw anything
				restoreCount = -1;
				width = 0;
			} else {
				restoreCount = canvas.save();
				width = getWidth();
				canvas.clipRect(leftMargin, 0f, width, axisY);
			}
			if (!left) {
				// Draw left edge
				final int restoreCount2 = canvas.save();
				// Rotating -90 degrees about the axis-left corner makes the glow run up the label
				// column border; setSize gets the plot height as its width because of the
				// rotation.
				canvas.translate(leftMargin, (int) axisY);
				canvas.rotate(-90, 0, 0);
				int height = (int) axisY;
				leftEffect.setSize(height, width);
				drawEdge = leftEffect.draw(canvas);
				canvas.restoreToCount(restoreCount2);
			} else {
				drawEdge = false;
			}
			if (!right) {
				// Draw right edge
				final int restoreCount2 = canvas.save();
				// The right glow is rotated 90 degrees about the top-right corner so it runs down
				// the right border.
				canvas.translate(width, 0f);
				canvas.rotate(90, 0, 0);
				int height = (int) axisY;
				rightEffect.setSize(height, width);
				if (rightEffect.draw(canvas)) {
					drawEdge = true;
				}
				canvas.restoreToCount(restoreCount2);
			}
			if (!left || !right) {
				canvas.restoreToCount(restoreCount);
			}
		} else {
			drawEdge = false;
		}

		// Keeps animating while either glow still reports it needs drawing.
		if (drawEdge) {
			postInvalidateOnAnimation();
		}

		if (null != pickedItem) {

			// Fills the tooltip strip between chartTop and chartBottom with the bar color.
			canvas.drawRect(leftMargin, chartTop, getWidth(), chartBottom, barStaticPaint);

			// triangle pointing from the tooltip strip to the picked bar
			float anchorY = this.axisY + marginBottom;
			float baseY = anchorY + marginTop;
			float indicatorLeft = pickedCenterX - marginTop;
			float indicatorRight = marginTop + pickedCenterX;
			// The pointer is marginTop tall and 2 * marginTop wide, with its apex under the bar
			// and its base on chartTop. If its left corner would pass leftMargin, that side is cut
			// there: center 45, marginTop 8 and leftMargin 40 give overflow 3, so the path goes to
			// (40, baseY - 3), then (40, baseY).
			float overflow = leftMargin - indicatorLeft;

			Path path = indicatorPath;
			path.reset();
			path.moveTo(pickedCenterX, anchorY);

			if (0 < overflow) {
				path.lineTo(leftMargin, baseY - overflow);
				path.lineTo(leftMargin, baseY);
			} else {
				path.lineTo(indicatorLeft, baseY);
			}

			path.lineTo(indicatorRight, baseY);
			canvas.drawPath(path, barStaticPaint);

			Paint tooltipStaticPaint = this.tooltipPaint;
			Paint.Align currentAlign = tooltipStaticPaint.getTextAlign();
			String itemLabel = pickedItem.getLabel(this.getContext());
			if (null != itemLabel) {
				// The label is centered on the plot middle, not on the picked bar.
				canvas.drawText(itemLabel, centeredIndex, this.labelBaseline, tooltipStaticPaint);
			}

			String itemSubtitle = pickedItem.getSubtitle();
			if (null != itemSubtitle) {
				// The shared paint's alignment is switched to right for the subtitle and then
				// restored, so the centered label draw keeps its alignment.
				tooltipStaticPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(itemSubtitle, getWidth() - edgePadding,
					labelBaseline, tooltipStaticPaint);
				tooltipStaticPaint.setTextAlign(currentAlign);
			}
		}

		Paint strokePaint = this.gridPaint;

		Paint availablePaint = this.labelPaint;

		// Frame: the axis line at leftMargin, the right border one pixel inside the width, and a
		// top line.
		canvas.drawLine(leftMargin, 0, leftMargin, axisY, strokePaint);
		canvas.drawLine(getMeasuredWidth() - 1, 0, getMeasuredWidth() - 1, axisY, strokePaint);
		canvas.drawLine(leftMargin, 0, this.getMeasuredWidth(), 0, strokePaint);

		List<YAxisElement> availableLabels = labels;
		for (int i = 0, size = availableLabels.size(); i < size; i++) {
			final YAxisElement item = availableLabels.get(i);
			canvas.drawLine(item.lineStartX, item.lineStartY, item.lineEndX, item.lineEndY, strokePaint);
			// labelX is the label column's right edge, since labelPaint aligns text to the right.
			canvas.drawText(item.label, item.labelX, item.labelY, availablePaint);
		}

		// With a visible width of 360 and contentWidth 1000, indicatorScale is 0.36 and the bar is
		// 129.6 wide; at scrollX -640 it starts 230.4 past leftMargin and ends at the view's right
		// edge.
		if (indicatorPaint.getAlpha() != 0 && getWidth() < contentWidth) {
			float indicatorPosition = Math.abs(this.scrollX) * indicatorScale;
			float left = leftMargin + indicatorPosition;

			canvas.drawRect(left, axisY, left + indicatorWidth, axisY + indicatorHeight, indicatorPaint);
		}
	}

	/**
	 * Each new touch stops a fling, re-arms both glows for absorption, releases any pull glow and
	 * shows the indicator.
	 */
	@Override
	public final boolean onDown(MotionEvent motionEvent) {
		OverScroller overScroller = this.scroller;
		if (!overScroller.isFinished()) {
			overScroller.abortAnimation();
		}

		this.flinging = false;
		this.rightEdgeAbsorbed = false;
		this.leftEdgeAbsorbed = false;

		EdgeEffect edge = this.leftEdge;
		edge.onRelease();
		edge.isFinished();

		edge = this.rightEdge;
		edge.onRelease();
		edge.isFinished();

		showIndicator();
		return true;
	}

	@Override
	public final void onShowPress(MotionEvent motionEvent) {
	}

	/**
	 * v is negated twice, so the OverScroller gets the raw horizontal velocity and a rightward
	 * fling moves scrollX toward 0. Bounds are minX..0 with overscroll up to half the visible
	 * width; computeScroll clamps to the bounds and starts the glow.
	 */
	@Override
	public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v1) {
		OverScroller overScroller = this.scroller;
		overScroller.abortAnimation();

		int startX = (int) (scrollX + 0.5f); // Starting position
		int minX = getWidth() - contentWidth - leftMargin; // Minimum X position
		int overX = (getWidth() - leftMargin) / 2; // Horizontal overscroll range

		int velocityX = -(int) v; // Horizontal velocity of the fling

		overScroller.fling(startX, 0, -velocityX, 0, // Horizontal fling
			minX, 0, // Min and max X values
			0, 0, // No vertical scrolling
			overX, 0);

		flinging = true; // Set flinging to true

		postInvalidateOnAnimation();
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent motionEvent) {
	}

	/**
	 * Recomputes the layout from the measured size, items and labelFormatter; at zero size it
	 * returns early and keeps the previous layout.
	 */
	@Override
	public final void onMeasure(int widthMS, int heightMS) {
		super.onMeasure(widthMS, heightMS);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		if (0 == height || 0 == width) {
			return;
		}

		Paint availablePaint = this.tooltipPaint;
		Rect availableRect = textBounds;
		availablePaint.getTextBounds("0", 0, 1, availableRect);

		labelTextHeight = availableRect.height();

		// A tooltip "0" 18 px tall gives labelGap (int)(39.6 + 0.5) = 40 and each margin (int)(8 +
		// 0.5) = 8.
		labelGap = (int) (labelTextHeight * 2.2f + 0.5f);
		marginBottom = marginTop = marginSide = (int) (labelGap * 0.2f + 0.5f);

		availablePaint = this.labelPaint;
		availablePaint.getTextBounds("0", 0, 1, availableRect);

		// Half a label height is kept above the tallest bar so the top tick label fits. With axisY
		// placed as below, axisY plus the three margins, labelGap and edgePadding equals the view
		// height.
		float availableHeight = height - (edgePadding * 2) - (availableRect.height() / 2) - (marginBottom
			+ marginTop + labelGap + marginSide);

		this.axisY = edgePadding + availableHeight + availableRect.height() / 2;

		float anchorY = axisY + marginBottom;
		chartTop = marginTop + anchorY;
		chartBottom = anchorY + labelGap;

		labelBaseline = (int) ((labelTextHeight / 4) + ((labelGap / 2) + chartTop) + 0.5f);

		// maxValue starts at 0, so empty or non-positive data leaves it and pixelsPerValue at 0.
		maxValue = 0;
		List<? extends Labelled> bars = this.items;
		for (Labelled bar : bars) {
			float value = bar.getValue();
			if (maxValue < value) {
				maxValue = value;
			}
		}

		// valueStep truncates: a maxValue of 100 with 7 ticks gives 16, so the top grid line is at
		// 96.
		int stepValue = (int) (maxValue / (tickCount - 1));
		float pixelsPerUnit = 0 == maxValue ? 0 : availableHeight / maxValue;
		valueStep = stepValue;
		pixelsPerValue = pixelsPerUnit;

		contentWidth = (int) (edgePadding * 2f + (barWidth + 0) * bars.size() + 0.5f);
		// pixelsPerValue expressed in dp, rounded and raised to at least 2, then converted back:
		// 1.5 px per value at 480 dpi gives 1, raised to 2 dp, which is 6 px.
		cornerRadius = dpToPx(Math.max((int) (pixelsPerValue / (getContext().getResources().getDisplayMetrics()
			.densityDpi / 160.0f) + 0.5f), 2), getContext());

		labels.clear();

		// Labels and leftMargin are rebuilt only when labelFormatter is set; otherwise labels stay
		// empty and leftMargin keeps its earlier value.
		if (null != this.labelFormatter) {
			int i;
			float f;
			float maxLabelWidth = 0;
			for (i = 0; i < this.tickCount; i++) {
				// Tick i sits i * valueStep * pixelsPerValue above the axis, rounded; labelY adds
				// half the text height to center the label on its line.
				int y = (int) ((this.valueStep * this.pixelsPerValue) * ((float) i) + 0.5f);
				String label = this.labelFormatter.format(this.valueStep * i);
				this.labelPaint.getTextBounds(label, 0, label.length(), this.textBounds);
				f = (float) this.textBounds.width();
				if (maxLabelWidth < f) {
					maxLabelWidth = f;
				}

				YAxisElement axisElement = new YAxisElement();
				axisElement.label = label;
				axisElement.labelY = (this.axisY - ((float) y)) + ((float) (this.textBounds.height() / 2));
				axisElement.lineStartY = this.axisY - ((float) y);

				axisElement.lineEndX = getMeasuredWidth();
				axisElement.lineEndY = this.axisY - ((float) y);
				this.labels.add(axisElement);
			}

			labelWidth = (int) (maxLabelWidth + 0.5f);
			leftMargin = (labelPaddingStart + labelWidth + labelPaddingEnd);

			// A second pass sets x positions because leftMargin depends on the widest label, known
			// only after every label is measured.
			for (i = 0; i < this.tickCount; i++) {
				final YAxisElement item = labels.get(i);
				item.labelX = labelPaddingStart + labelWidth;
				item.lineStartX = leftMargin;
			}
		}

		// Each measure scrolls to the right end, capped at 0 when the bars fit, e.g. 400 - 1000 -
		// 40 = -640.
		scrollX = width - contentWidth - leftMargin;

		if (0 < scrollX) {
			scrollX = 0;
		}

		// The indicator is sized only when the bars overflow the view.
		if (width < contentWidth) {
			float availableWidth = width - leftMargin;
			indicatorWidth = availableWidth * (indicatorScale = availableWidth / contentWidth);
			indicatorHeight = dpToPx(3, getContext());
		}

		// A non-empty chart starts with its last bar selected.
		if (!bars.isEmpty()) {
			hasSelection = true;
			selectedIndex = bars.size() - 1;
		}
	}

	/**
	 * Dragging clears the selection, so the bar under the plot middle is highlighted instead;
	 * finger motion to the left (positive distanceX) makes scrollX more negative.
	 */
	@Override
	public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
		final EdgeEffect left = this.leftEdge;
		final EdgeEffect right = this.rightEdge;

		hasSelection = false;

		scrollX -= distanceX;

		int visibleWidth = (this.getWidth() - leftMargin);
		// Inside the bounds it returns early; only a clamped drag, or content narrower than the
		// plot, reaches the glow code below.
		if (contentWidth >= visibleWidth) {
			if (0.0f < scrollX) {
				scrollX = 0;
			} else if (scrollX < visibleWidth - contentWidth) {

				scrollX = visibleWidth - contentWidth;
			} else {
				showIndicator();
				postInvalidateOnAnimation();
				return true;
			}
		} else {
			scrollX = 0;
		}

		// A drag to the right pulls the left glow and a drag to the left pulls the right one; the
		// opposite glow is released.
		if (distanceX < 0) {
			left.onPull(distanceX / visibleWidth);
			if (!right.isFinished()) {
				EdgeEffect effect = right;
				effect.onRelease();
				effect.isFinished();
			}
		} else if (distanceX > 0) {
			right.onPull(distanceX / visibleWidth);
			if (!left.isFinished()) {
				EdgeEffect effect = left;
				effect.onRelease();
				effect.isFinished();
			}
		}

		showIndicator();
		postInvalidateOnAnimation();
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent motionEvent) {
		hasSelection = true;

		float value = motionEvent.getX();
		// Inverts the bar position: with scrollX -300, leftMargin 40, edgePadding 4 and barWidth
		// 60, a tap at x 200 gives (300 - 40 - 4 + 200) / 60 = 7.6, which is bar 7, spanning
		// 164..224.
		selectedIndex = (int) ((Math.abs(this.scrollX) - leftMargin - edgePadding + value) / (barWidth + 0));

		if (0.0f > selectedIndex) {
			selectedIndex = 0;
		} else {
			// With no items this yields -1, which matches no bar.
			if (items.size() <= selectedIndex) {
				selectedIndex = items.size() - 1;
			}

		}
		if (isSoundEffectsEnabled()) {
			// Sound effect 0 is SoundEffectConstants.CLICK.
			playSoundEffect(0);
		}

		postInvalidateOnAnimation();
		return true;
	}

	/**
	 * Each event reaches the gesture detector first, so on ACTION_UP onFling has already set
	 * flinging before the check below; every event is consumed.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		gestureDetector.onTouchEvent(motionEvent);

		final int action = motionEvent.getAction();

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// Remember the pointer that started the gesture
				activePointerId = motionEvent.getPointerId(0);
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The 'active pointer' is the one currently moving our object.
				if (-1 != activePointerId) {
					final int pointerId = motionEvent.getPointerId(0);
					// Fades only for the pointer that began the gesture and only when no fling
					// follows; computeScroll fades after a fling.
					if ((pointerId == activePointerId) && !flinging) {
						hideIndicator();
					}
					activePointerId = -1;
				}
				break;
		}

		return true;
	}

	/**
	 * Sets chart main color
	 *
	 * @param color new main color
	 */
	public void setMainColor(final int color) {
		// Uses the same color derivation as the constructor.
		final com.android.billingclient.api.ColorShade assetColors = new com.android.billingclient.api.ColorShade
			(color);

		barBackgroundPaint.setColor(assetColors.withAlpha(0.12f));
		highlightPaint.setColor(assetColors.withAlpha(0.353f));
		barPaint.setColor(color);
	}
}
