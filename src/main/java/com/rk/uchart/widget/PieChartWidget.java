/*
 * Renders proportional segments as colored wedges of a ring, with one legend row per segment below
 * it, a stroked marker arc on the inner edge of the selected segment, and that segment's
 * percentage and name in the hole. setPieChartElements turns the input list into angle entries and
 * selects the first one. onMeasure derives radii, text sizes and height, and onLayout then places
 * the center, the marker oval and the offscreen ring bitmap, so sizes stay zero until both have
 * run. Touches pick a segment, step through segments from the center, or toggle the legend between
 * full and collapsed, with selection changes animated through the public property setters.
 */
package com.rk.uchart.widget;

import com.rk.meldaro.R;

import app.chart.ChartEntry;
import app.chart.ChartSegment;
import app.chart.LayoutRequester;

import util.StringUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PieChartWidget extends View
{
    /**
     * Set on sectorPaint while wedges are drawn into the ring bitmap, so a wedge colors only
     * pixels the ring mask already covers and the hole stays empty.
     */
    public static final PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    /**
     * Direction of the last marker turn chosen by selectSector; a tap on the center steps the
     * selection the same way.
     */
    public boolean forward = true;
    /**
     * Entry the marker sits on, or -1 before any selection. selectSector reads the old entry from
     * it before overwriting it, and onDraw shows the center text only when it is 0 or more.
     */
    public int activeIndex = -1;
    /**
     * 0 shows every legend row and 1 collapses the list to the first row plus a fading second one;
     * onMeasure derives the height from it.
     */
    public int displayMode;
    public boolean displayModeLocked = false;

    /**
     * Ring with colored wedges, sized bitmapWidth by bitmapHeight and drawn centered on the chart;
     * onDraw rebuilds it while needsBitmapRedraw is set, and onLayout drops it when its size no
     * longer matches.
     */
    public Bitmap cacheBitmap;
    /**
     * Whole-bitmap rectangle used as the wedge oval, so every wedge is centered on the bitmap
     * center where the ring mask is drawn.
     */
    public final RectF cacheBounds;
    public int bitmapWidth;
    public int bitmapHeight;
    public final RectF selectedBounds;
    /**
     * Outer circle in view coordinates; a pressed sector is tinted over the cached ring with this
     * oval.
     */
    public final RectF highlightBounds;
    public boolean needsBitmapRedraw;

    public float padding;

    public float outerRadius;
    public float innerRadius;
    /**
     * Hit tests compare against these squares, so no square root is taken per touch.
     */
    public float outerRadiusSquared;
    public float innerRadiusSquared;
    public float centerX;
    public float centerY;
    public float horizontalPadding;

    public final Paint highlightPaint;
    public final Paint sectorPaint;
    public final Paint percentPaint;
    public final TextPaint sectorTextPaint;
    public final Paint selectedStrokePaint;
    public final TextPaint percentSignPaint;
    public final TextPaint labelPaint;
    /**
     * Entry whose legend row gets the enlarged highlightRect swatch, and the base index for
     * stepping from the center.
     */
    public int selectedIndex;
    public int labelAlpha;

    /**
     * Half the height of a digit in percentPaint; the number, the percent sign and the name are
     * placed at multiples of it around centerY.
     */
    public float textHalfHeight;
    public final Rect textBounds = new Rect();

    /**
     * Legend swatch: bounds of a digit in sectorTextPaint, with its right edge moved to rowHeight
     * in onMeasure.
     */
    public final Rect labelBounds = new Rect();
    public int rowHeight;

    /**
     * labelBounds grown by 3 pixels on every side, used as the swatch of the selected row.
     */
    public final Rect highlightRect = new Rect();

    public float labelMaxWidth;

    /**
     * True from a down event inside the hole until the gesture ends; onDraw then dims all center
     * text to maxAlpha.
     */
    public boolean centerPressed;
    /**
     * Sector under the down event, or -1; tinted with highlightPaint and compared with the sector
     * under the up event.
     */
    public int highlightedIndex;
    public String label;

    public float nameMaxWidth;

    /**
     * Marker arc angles; the ObjectAnimators in selectSector drive them by property name through
     * the matching getter and setter.
     */
    public float selectedSectorSweepAngle;
    public float selectedSectorStartAngle;
    public int percents;

    public final DecimalFormat percentFormat;

    /**
     * ChartEntry objects built by setPieChartElements in drawing order; null until a list is given
     * and after a null list.
     */
    public ArrayList sectors;

    public final int percentColor;
    public final int percentSignColor;
    public final int labelColor;
    public final int sectorTextColor;
    public final int selectedStrokeColor;

    public final int highlightColor;
    public final int maxAlpha;
    public final int maxRadius;
    public int labelTextSize;
    public int sectorTextSize;

    public PieChartWidget( Context context, AttributeSet attributeSet )
    {
        super( context, attributeSet, 0 );

        // Attribute indexes refer to R.styleable.PieChart. Text sizes left unset stay 0 and are
        // derived in onMeasure.
        TypedArray attributes = context.obtainStyledAttributes( attributeSet, R.styleable.PieChart );
        percentColor = attributes.getColor( 4, Color.argb( 240, 50, 50, 50 ) );
        percentSignColor = attributes.getColor( 5, Color.argb( 200, 50, 50, 50 ) );
        labelColor = attributes.getColor( 0, Color.argb( 240, 50, 50, 50 ) );
        sectorTextColor = attributes.getColor( 8, Color.argb( 240, 50, 50, 50 ) );
        selectedStrokeColor = attributes.getColor( 7, Color.argb( 200, 50, 50, 50 ) );
        highlightColor = attributes.getColor( 6, Color.argb( 100, 255, 255, 255 ) );
        maxAlpha = attributes.getInt( 10, 180 );
        labelTextSize = attributes.getDimensionPixelSize( 1, 0 );
        sectorTextSize = attributes.getDimensionPixelSize( 9, 0 );
        displayMode = attributes.getInt( 2, 0 );
        // The Integer.MAX_VALUE default leaves the view width as the only limit on the outer
        // radius.
        maxRadius = attributes.getDimensionPixelSize( 3, 0x7fffffff );

        highlightBounds = new RectF();
        selectedBounds = new RectF();
        cacheBounds = new RectF();

        sectorPaint = createPaint( 0xffcccccc );

        // Style 0 is Typeface.NORMAL; the condensed face is shared by the center number, the
        // percent sign and the name.
        Typeface typeface = Typeface.create( "sans-serif-condensed", 0 );
        percentPaint = createPaint( percentColor );
        percentPaint.setTextAlign( Paint.Align.RIGHT );
        percentPaint.setTypeface( typeface );
        percentSignPaint = new TextPaint( createPaint( percentSignColor ) );
        percentSignPaint.setTypeface( typeface );

        labelPaint = new TextPaint( createPaint( labelColor ) );
        labelPaint.setTextAlign( Paint.Align.CENTER );
        labelPaint.setTypeface( typeface );
        sectorTextPaint = new TextPaint( createPaint( sectorTextColor ) );
        selectedStrokePaint = createPaint( selectedStrokeColor );
        selectedStrokePaint.setStyle( Paint.Style.STROKE );
        highlightPaint = createPaint( highlightColor );
        highlightedIndex = -1;
        centerPressed = false;
        postInvalidate();
        percentFormat = new DecimalFormat( "0.#" );
        attributes.recycle();
    }

    /**
     * Returns a new anti-aliased, dithered fill paint of the given color; each member paint of the
     * chart is built from one.
     */
    public static Paint createPaint( int color )
    {
        Paint paint = new Paint();
        paint.setAntiAlias( true );
        paint.setDither( true );
        paint.setColor( color );
        return paint;
    }

    /**
     * Removes whole turns and maps negatives up by 360, so the result lies in 0 to 360 inclusive.
     * Example: 725.5 keeps fraction 0.5 and 725 % 360 = 5, giving 5.5; -400.25 gives -0.25 + -40 =
     * -40.25, then 319.75.
     */
    public static final float normalizeAngle( float angle )
    {
        if( 360F < Math.abs( angle ) )
        {
            int whole = (int)angle;
            angle = angle - whole + whole % 360;
        }
        return angle >= 0F? angle : angle + 360F;
    }

    /**
     * Returns the index of the first entry whose wedge contains the point, or -1 when sectors is
     * null, the point is off the ring, or it lies exactly on a wedge boundary, since every
     * comparison is strict.
     */
    public final int findSectorAt( float x, float y )
    {
        if( sectors != null )
        {
            float cx = centerX;
            float cy = centerY;
            float distanceSquared = StringUtils.computeDistanceSquared( y, cy, y - cy, ( x - cx ) * ( x - cx ) );
            // only touches on the ring between the inner and the outer circle hit a sector
            if( distanceSquared < outerRadiusSquared && distanceSquared > innerRadiusSquared )
            {
                float angle;
                if( y == cy )
                {
                    if( x < cx )
                    {
                        angle = 180F;
                    }
                    else
                    {
                        angle = 0.0F;
                    }
                }
                else
                {
                    // atan2 on the offsets gives -180 to 180 degrees, clockwise on screen because
                    // y grows downward, the same convention as the angles passed to drawArc.
                    angle = (float)Math.toDegrees( Math.atan2( y - cy, x - cx ) );
                }
                int count = sectors.size();
                for( int i = 0; i < count; i++ )
                {
                    ChartEntry  entry = (ChartEntry)sectors.get( i );
                    float touchAngle = normalizeAngle( angle );
                    float start = normalizeAngle( entry.startX );
                    float end = normalizeAngle( entry.startX + entry.startY );
                    // A wedge crossing 0 degrees has end below start and is tested as two ranges.
                    // Example: start 300, sweep 90, end 30; touch 330 falls in 300..390, touch 10
                    // falls in -60..30.
                    if( start < end? start < touchAngle && touchAngle < end : ( start < touchAngle && touchAngle < start + entry.startY || end - entry.startY < touchAngle && touchAngle < end ) )
                    {
                        return i;
                    }
                }

            }
        }
        return -1;
    }

    /**
     * True only strictly inside the hole, using the same squared-distance test as findSectorAt.
     */
    public final boolean isInsideInnerCircle( float x, float y )
    {
        float cx = centerX;
        float cy = centerY;
        float distanceSquared = StringUtils.computeDistanceSquared( y, cy, y - cy, ( x - cx ) * ( x - cx ) );
        return distanceSquared < innerRadiusSquared;
    }

    /**
     * Moves the marker, percentage and name to the entry at index. sectors must be non-null and
     * index in range, or the list lookup throws. The marker turns from its previous entry, or from
     * its current angles when activeIndex is invalid, and forward records the direction taken.
     */
    public final void selectSector( int index, boolean animate )
    {
        ChartEntry  previous = activeIndex < 0 || activeIndex >= sectors.size()? null : (ChartEntry)sectors.get( activeIndex );
        activeIndex = index;
        ChartEntry  target = (ChartEntry)sectors.get( index );
        AnimatorSet animationset = new AnimatorSet();
        float sweepAngle;
        float startAngle;
        if( previous != null )
        {
            sweepAngle = previous.startY;
            startAngle = previous.startX;
        }
        else
        {
            sweepAngle = getSelectedSectorSweepAngle();
            startAngle = getSelectedSectorStartAngle();
        }
        float targetSweep;
        float targetStart;
        targetSweep = target.startY;
        targetStart = target.startX;
        // the marker turns the shorter way round to the new sector
        float fromStart = normalizeAngle( startAngle );
        float toEnd = normalizeAngle( targetStart + targetSweep );
        // Backward gap: turning counterclockwise from the marker start to the target end. A target
        // end more than 0.01 degrees ahead adds a full turn first, so a smaller lead counts as a
        // tiny gap rather than almost 360. Example: fromStart 270, toEnd 135 gives 135.
        float backward = ( 0.01F < toEnd - fromStart? fromStart + 360F : fromStart ) - toEnd;
        int backwardTurns = (int)backward;
        float backwardDistance = Math.abs( backward - backwardTurns + backwardTurns % 360 );
        float toStart = normalizeAngle( targetStart );
        float fromEndRaw = startAngle + sweepAngle;
        float fromEnd = normalizeAngle( fromEndRaw );
        // Onward gap: turning clockwise from the marker end to the target start. Example: marker
        // ending at 0, target start 90 gives 90.
        float onward = ( 0.01F < fromEnd - toStart? toStart + 360F : toStart ) - fromEnd;
        int onwardTurns = (int)onward;
        float onwardDistance = Math.abs( onward - onwardTurns + onwardTurns % 360 );
        float newStart;
        // The smaller gap wins; with 135 backward and 90 onward the new start is 0 + 90 = 90. The
        // start is left unnormalized so the animation keeps turning in the chosen direction
        // instead of spinning back round.
        if( backwardDistance < onwardDistance )
        {
            newStart = startAngle - backwardDistance - targetSweep;
            forward = false;
        }
        else
        {
            newStart = onwardDistance + fromEndRaw;
            forward = true;
        }
        // Truncated, not rounded: a 45 degree sweep gives 12.5, shown as 12.
        int percent = (int)( target.startY / 360F * 100F );

        // Without animation the values snap and the name is fully opaque at once.
        if( !animate )
        {
            setSelectedSectorSweepAngle( targetSweep );
            setSelectedSectorStartAngle( newStart );
            setPercents( percent );
            setLabelAlpha( 255 );
        }
        else
        {
            // ObjectAnimator finds the setters by property name; each setter invalidates, so every
            // frame redraws. The name fades in from alpha 0 while the percentage counts from its
            // current value.
            animationset.playTogether(
                ObjectAnimator.ofFloat( this, "selectedSectorSweepAngle", sweepAngle, targetSweep ),
                ObjectAnimator.ofFloat( this, "selectedSectorStartAngle", startAngle, newStart ),
                ObjectAnimator.ofInt( this, "percents", getPercents(), percent ),
                ObjectAnimator.ofInt( this, "labelAlpha", 0, 255 )
            );
            animationset.setDuration( 300L );
            animationset.start();
        }
        // Set immediately in both cases; only its alpha is animated.
        setLabel( target.text );
        selectedIndex = index;
    }

    /**
     * Draws in order: the ring bitmap, legend rows, pressed-sector tint, marker stroke, and
     * finally the center text on top.
     */
    @Override
    public final void onDraw( Canvas canvas )
    {
        TextPaint signPaint = percentSignPaint;
        Paint namePaint = labelPaint;
        Paint numberPaint = percentPaint;
        Rect rect = labelBounds;
        Paint rowTextPaint = sectorTextPaint;
        Paint fillPaint = sectorPaint;
        super.onDraw( canvas );
        if( sectors != null )
        {
            Canvas cacheCanvas;
            // The ring is rebuilt at most once per request and only with entries present; its mask
            // is drawn here, the wedges go in during the loop below, and the bitmap is drawn after
            // it.
            if( needsBitmapRedraw && ( sectors != null && sectors.size() != 0 ) )
            {
                needsBitmapRedraw = false;
                if( cacheBitmap == null )
                {
                    cacheBitmap = Bitmap.createBitmap( bitmapWidth, bitmapHeight, android.graphics.Bitmap.Config.ARGB_8888 );
                    cacheCanvas = new Canvas( cacheBitmap );
                } else
                {
                    cacheCanvas = new Canvas( cacheBitmap );
                }
                // ring mask: sectors are drawn into it with SRC_IN
                Paint maskPaint = new Paint();
                maskPaint.setAntiAlias( true );
                maskPaint.setColor( Color.parseColor("#eeeeee") );
                // Opaque disk of the outer radius, from which the CLEAR circle then punches the
                // hole, leaving the ring the wedges are clipped to.
                cacheCanvas.drawCircle( bitmapWidth / 2, bitmapHeight / 2, outerRadius, maskPaint );
                maskPaint.setColor( 0xffffffff );
                maskPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
                cacheCanvas.drawCircle( bitmapWidth / 2, bitmapHeight / 2, innerRadius, maskPaint );
            } else
            {
                // On ordinary frames the cached ring is drawn first so the pressed-sector tint
                // lands on top of it.
                if( cacheBitmap != null && sectors.size() != 0 )
                {
                    canvas.drawBitmap( cacheBitmap, centerX - bitmapWidth / 2F, centerY - bitmapHeight / 2F, null );
                }
                cacheCanvas = null;
            }
            int count = sectors.size();
            for( int k = 0; k < count; k++ )
            {
                ChartEntry  entry = (ChartEntry)sectors.get( k );
                fillPaint.setXfermode( null );
                fillPaint.setColor( entry.count );
                // Rows sit two row heights apart below the ring. Example: rowHeight 16 puts row 0
                // at 16 and row 1 at 48 below the ring bottom plus padding.
                float rowY = centerY + outerRadius + padding + rowHeight * ( 1 + 2 * k );
                canvas.save();
                canvas.translate( horizontalPadding, rowY );
                boolean fades;
                // With exactly two entries, collapsed mode draws the second row plainly, since
                // there is no row below it to hide.
                if( 1 == k && 2 != count && 1 == displayMode)
                {
                    fades = true;
                } else
                {
                    fades = false;
                }
                // in the collapsed mode only the first row and a fading second row are shown
                if( fades || !( 1 < k && 1 == displayMode ) )
                {
                    if( fades )
                    {
                        // Gradient from the swatch color at the swatch top to transparent at the
                        // baseline, so the second row fades out downward.
                        fillPaint.setShader( new LinearGradient( 0.0F, -rect.height(), 0.0F, 0.0F, new int[] {
                            fillPaint.getColor(), 0
                        }, new float[] {
                            0.0F, 1.0F
                        }, android.graphics.Shader.TileMode.CLAMP ) );
                    }
                    if( ( selectedIndex == k ) )
                    {
                        canvas.drawRect( highlightRect, fillPaint );
                    } else
                    {
                        canvas.drawRect( rect, fillPaint );
                    }
                    fillPaint.setShader( null );
                    if( fades )
                    {
                        rowTextPaint.setShader( new LinearGradient( 0.0F, -rowHeight, 0.0F, 0.0F, new int[] {
                            rowTextPaint.getColor(), 0
                        }, new float[] {
                            0.0F, 1.0F
                        }, android.graphics.Shader.TileMode.CLAMP ) );
                    }
                    // Text starts at twice the swatch width, on the row baseline.
                    canvas.drawText( entry.unit, rect.width() * 2, 0.0F, rowTextPaint );
                }
                canvas.restore();
                rowTextPaint.setShader( null );
                if( cacheCanvas != null )
                {
                    // Same paint object as fillPaint, now carrying SRC_IN, so the wedge in the
                    // entry color only fills ring pixels.
                    fillPaint.setXfermode( srcInXfermode );
                    cacheCanvas.drawArc( cacheBounds, entry.startX, entry.startY, true, sectorPaint );
                } else
                if( k == highlightedIndex )
                {
                    // The tint is skipped on frames that rebuild the ring bitmap.
                    canvas.drawArc( highlightBounds, entry.startX, entry.startY, true, highlightPaint );
                }
            }

            if( cacheCanvas != null )
            {
                canvas.drawBitmap( cacheBitmap, centerX - bitmapWidth / 2F, centerY - bitmapHeight / 2F, null );
            }
            // Open arc along the inner edge of the ring, using the animated marker angles.
            canvas.drawArc( selectedBounds, getSelectedSectorStartAngle(), getSelectedSectorSweepAngle(), false, selectedStrokePaint );
        }
        if( activeIndex >= 0 )
        {
            String percentText = Integer.toString( getPercents() );
            int alpha;
            // A pressed center dims the number, sign and name alike; otherwise only the name
            // follows the animated labelAlpha.
            if( centerPressed )
            {
                alpha = maxAlpha;
            } else
            {
                alpha = 255;
            }
            numberPaint.setAlpha( alpha );
            signPaint.setAlpha( alpha );
            int nameAlpha;
            if( centerPressed )
            {
                nameAlpha = alpha;
            } else
            {
                nameAlpha = getLabelAlpha();
            }
            namePaint.setAlpha( nameAlpha );
            // percentPaint is right-aligned, so ending the number halfWidth right of centerX
            // centers it on the chart.
            float halfWidth = numberPaint.measureText( percentText, 0, percentText.length() ) / 2.0F;
            canvas.drawText( percentText, centerX + halfWidth, centerY + textHalfHeight * 0.6F, numberPaint );
            // The percent sign starts where the number ends and sits higher, above the number's
            // baseline.
            canvas.drawText( "%", halfWidth + centerX, centerY - textHalfHeight * 0.40F, signPaint );
            if( null != getLabel() )
            {
                canvas.drawText( getLabel(), centerX, centerY + textHalfHeight * 1.8F, namePaint );
            }
        }
    }

    /**
     * Actions 0, 1 and 3 are MotionEvent down, up and cancel. Every event is consumed, so the view
     * keeps receiving the rest of a gesture it started.
     */
    @Override
    public final boolean onTouchEvent( MotionEvent event )
    {
        if( event.getAction() == 0 )
        {
            // A down on the ring records the sector; only a miss checks the hole, so centerPressed
            // stays false for ring touches.
            highlightedIndex = findSectorAt( event.getX(), event.getY() );
            if( -1 == highlightedIndex )
            {
                centerPressed = isInsideInnerCircle( event.getX(), event.getY() );
            }
            postInvalidate();
        } else
        if( 1 == event.getAction() )
        {
            // A pressed sector is selected, with a click, only when the finger lifts over the same
            // sector.
            if( -1 != highlightedIndex )
            {
                int releasedIndex = findSectorAt( event.getX(), event.getY() );
                if( highlightedIndex == releasedIndex && isSoundEffectsEnabled() )
                {
                    playSoundEffect( 0 );
                }
                if( highlightedIndex == releasedIndex )
                {
                    selectSector( highlightedIndex, true );
                }
            } else
            {
                if( centerPressed )
                {
                    if( isInsideInnerCircle( event.getX(), event.getY() ) )
                    {
                        // a tap on the center steps on in the last direction, wrapping around
                        int next = selectedIndex + ( forward ? 1 : -1 );
                        if( sectors != null && !sectors.isEmpty() )
                        {
                            // Wraps at both ends. Example: three entries, selectedIndex 2, forward
                            // gives 3, which becomes 0; backward from 0 gives -1, which becomes 2.
                            if( sectors.size() <= next )
                            {
                                next = 0;
                            } else
                            if( next < 0 )
                            {
                                next = sectors.size() - 1;
                            }
                            selectSector( next, true );
                        }
                    }
                } else
                if( !displayModeLocked )
                {
                    // A tap that hit neither a sector nor the hole toggles between full and
                    // collapsed, unless setDisplayModeFixed locked it.
                    if( 1 == displayMode )
                    {
                        setDisplayMode( 0 );
                    } else
                    {
                        setDisplayMode( 1 );
                    }
                }
                // Sound effect 0 is the click, played on every up that did not start on a sector.
                if( isSoundEffectsEnabled() )
                {
                    playSoundEffect( 0 );
                }
            }
            // Each up ends the press state whatever branch ran.
            highlightedIndex = -1;
            centerPressed = false;
            postInvalidate();
        } else
        if( 3 == event.getAction() )
        {
            // Cancel drops the press state without selecting anything.
            highlightedIndex = -1;
            centerPressed = false;
            postInvalidate();
        } else
        {
            // Moves and other actions change nothing.
            return true;
        }
        return true;
    }

    /**
     * Replaces the entries and selects the first without animation. Sweeps are proportional to
     * each segment's angle field, starting at -90 degrees, the top of the ring, and running
     * clockwise.
     */
    public void setPieChartElements( List<ChartSegment> list )
    {
        // A null list clears the chart; the ring bitmap is left as it was but is drawn only while
        // sectors is non-null.
        if( list == null )
        {
            sectors = null;
            post( new LayoutRequester( this, 0 ) );
            return;
        }
        int count = list.size();
        sectors = new ArrayList( count );
        float total = 0.0F;
        int j;
        float startAngle;
        for( j = 0; j < count; j++ )
        {
            total += list.get( j ).angle;
        }

        startAngle = -90F;
        for( j = 0; j < count; j++ )
        {

            ChartSegment  segment = (ChartSegment)list.get( j );
            float sweep;
            // An all-zero total gives every entry a zero sweep instead of dividing by zero.
            if( 0.0F == total )
            {
                sweep = 0.0F;
            } else
            {
                // Example: angles 1, 1 and 2 total 4, so sweeps are 90, 90 and 180 starting at
                // -90, 0 and 90.
                sweep = segment.angle / total * 360F;
            }
            ChartEntry entry = new ChartEntry();
            entry.startX = startAngle;
            entry.startY = sweep;
            // entry.count becomes the wedge and swatch fill color in onDraw.
            entry.count = segment.index;
            entry.text = segment.name;
            // Legend text is the one-decimal percentage, then the segment's colorHex field; a 90
            // degree sweep starts with "25% ".
            entry.unit =  percentFormat.format( entry.startY / 360F * 100F ) + "% " +  segment.colorHex;
            // Widths are known only after onMeasure; before that onLayout ellipsizes instead.
            if( 0.0F < nameMaxWidth && 0.0F < labelMaxWidth )
            {
                entry.text = TextUtils.ellipsize( entry.text, labelPaint, nameMaxWidth, android.text.TextUtils.TruncateAt.END ).toString();
                entry.unit = TextUtils.ellipsize( entry.unit, sectorTextPaint, labelMaxWidth, android.text.TextUtils.TruncateAt.END ).toString();
            }
            sectors.add( entry );
            startAngle += sweep;
        }

        // Wedge colors and angles changed, so the cached ring must be repainted on the next draw.
        needsBitmapRedraw = true;
        if( count > 0 )
        {
            // selectSector may set forward to false while turning to the first entry, so it is
            // reset afterwards.
            selectSector( 0, false );
            forward = true;
        }
        post( new LayoutRequester( this, 1 ) );
    }

    public String getLabel()
    {
        return label;
    }

    public int getLabelAlpha()
    {
        return labelAlpha;
    }

    public int getPercents()
    {
        return percents;
    }

    public float getSelectedSectorStartAngle()
    {
        return selectedSectorStartAngle;
    }

    public float getSelectedSectorSweepAngle()
    {
        return selectedSectorSweepAngle;
    }

    /**
     * Depends on the radii from onMeasure. Places the chart center, the outer oval, the ring
     * bitmap size and the marker oval, then re-ellipsizes entry texts with the current widths.
     */
    @Override
    public final void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        super.onLayout( changed, left, top, right, bottom );
        float width = right - left;
        centerX = width / 2F;
        // Equals outerRadius plus padding for the same width as in onMeasure, so the ring's top
        // sits padding below the view top.
        centerY = outerRadius + width * 0.05F;
        highlightBounds.left = centerX - outerRadius;
        highlightBounds.right = centerX + outerRadius;
        highlightBounds.top = centerY - outerRadius;
        highlightBounds.bottom = centerY + outerRadius;
        // 5% larger than the diameter, leaving a margin around the ring; an outer radius of 180
        // gives 378 by 378.
        bitmapWidth = (int)( highlightBounds.width() * 1.05F );
        bitmapHeight = (int)( highlightBounds.height() * 1.05F );
        // A size change drops the bitmap, so onDraw allocates a new one at the new size and
        // repaints it.
        if( cacheBitmap != null && ( cacheBitmap.getWidth() != bitmapWidth || cacheBitmap.getHeight() != bitmapHeight ) )
        {
            cacheBitmap = null;
            needsBitmapRedraw = true;
        }
        cacheBounds.left = 0.0F;
        cacheBounds.top = 0.0F;
        cacheBounds.right = bitmapWidth;
        cacheBounds.bottom = bitmapHeight;
        // A tenth of the ring thickness, in whole pixels: radii 180 and 108 give 7, and the stroke
        // centered on 108 + 3 = 111 hugs the inner edge.
        int strokeWidth = (int)( outerRadius - innerRadius ) / 10;
        selectedStrokePaint.setStrokeWidth( strokeWidth );
        float strokeRadius = innerRadius * 1.0F + strokeWidth / 2;
        selectedBounds.left = centerX - strokeRadius;
        selectedBounds.right = centerX + strokeRadius;
        selectedBounds.top = centerY - strokeRadius;
        selectedBounds.bottom = centerY + strokeRadius;
        if( sectors != null )
        {
            for( int i = sectors.size() - 1; i >= 0; i-- )
            {
                ChartEntry  entry = (ChartEntry)sectors.get( i );
                entry.text = TextUtils.ellipsize( entry.text, labelPaint, nameMaxWidth, android.text.TextUtils.TruncateAt.END ).toString();
                entry.unit = TextUtils.ellipsize( entry.unit, sectorTextPaint, labelMaxWidth, android.text.TextUtils.TruncateAt.END ).toString();
            }

        }
    }

    /**
     * Example width 400: padding 20, outer radius min(180, maxRadius), inner radius 108, default
     * label size 27 and row text size 21. Unless the height is exact, it is the ring diameter, two
     * paddings and the legend.
     */
    @Override
    public final void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int heightMode = android.view.View.MeasureSpec.getMode( heightMeasureSpec );
        int width = android.view.View.MeasureSpec.getSize( widthMeasureSpec );
        int height = android.view.View.MeasureSpec.getSize( heightMeasureSpec );
        float halfWidth = 0.5F * (float)width;
        padding = 0.05F * (float)width;
        outerRadius = Math.min( halfWidth - padding, maxRadius );
        outerRadiusSquared = outerRadius * outerRadius;
        innerRadius = outerRadius * 0.6F;
        innerRadiusSquared = innerRadius * innerRadius;
        // Only sizes that are still 0 are derived, so a later measure keeps the first derived
        // value.
        if( labelTextSize == 0 )
        {
            labelTextSize = (int)( innerRadius * 0.25F );
        }
        if( sectorTextSize == 0 )
        {
            sectorTextSize = (int)( innerRadius * 0.2F );
        }
        percentPaint.setTextSize( innerRadius * 0.8F );
        percentSignPaint.setTextSize( innerRadius * 0.37F );
        labelPaint.setTextSize( labelTextSize );
        sectorTextPaint.setTextSize( sectorTextSize );
        nameMaxWidth = 2.0F * innerRadius * 0.8F;
        percentPaint.getTextBounds( "0", 0, 1, textBounds );
        textHalfHeight = textBounds.height() / 2.0F;
        textBounds.width();
        sectorTextPaint.getTextBounds( "0", 0, 1, labelBounds );
        rowHeight = labelBounds.height();
        // The swatch keeps the digit's vertical extent but becomes rowHeight wide from the digit's
        // left edge.
        labelBounds.right = rowHeight;
        highlightRect.left = labelBounds.left - 3;
        highlightRect.right = (rowHeight + 3);
        highlightRect.bottom = labelBounds.bottom + 3;
        highlightRect.top = labelBounds.top - 3;
        horizontalPadding = padding * 2.0F;
        // Room left for legend text after both side insets and the swatch plus its gap.
        labelMaxWidth = (float)width - 2.0F * horizontalPadding - 2 * labelBounds.width();
        // 0x40000000 is MeasureSpec.EXACTLY; any other mode sizes the height to the content.
        if( heightMode != 0x40000000 )
        {
            // height of the legend rows below the chart
            int count = sectors == null? 0 : sectors.size();
            float listHeight;
            if( 1 == displayMode )
            {
                // At most two rows, spaced like the full list: with 3 or more entries this is 3
                // row heights plus padding, with 1 entry a single row height.
                listHeight = ( 1 + 2 * Math.min( 1, count - 1 ) ) * rowHeight + padding;
            }
            else if ( displayMode != 0 )
            {
                listHeight =  count;
            }
            else
            {
                // Full list: 2n - 1 row heights plus padding; 3 entries with rowHeight 16 and
                // padding 20 give 100.
                listHeight =  ( 1 + 2 * ( count - 1 ) ) * rowHeight + padding;
            }
            // Example: outer radius 180, padding 20 and a 100 pixel legend give 360 + 40 + 100 =
            // 500.
            height = (int)( 2.0F * outerRadius + padding + padding + listHeight );
        }
        setMeasuredDimension( width, height );
    }

    /**
     * The height depends on the mode, so a change triggers a new measure and layout.
     */
    public void setDisplayMode( int mode )
    {
        if( displayMode != mode )
        {
            displayMode = mode;
            requestLayout();
        }
    }

    /**
     * While true, taps outside the ring and hole no longer toggle the display mode.
     */
    public void setDisplayModeFixed( boolean fixed )
    {
        displayModeLocked = fixed;
    }

    public void setLabel( String s )
    {
        label = s;
    }

    /**
     * Invalidates so each animation frame that sets it is drawn.
     */
    public void setLabelAlpha( int i )
    {
        labelAlpha = i;
        postInvalidate();
    }

    public void setPercents( int i )
    {
        percents = i;
        postInvalidate();
    }

    public void setPieChartElementsCount( int i )
    {}

    public void setSelectedSectorStartAngle( float f )
    {
        selectedSectorStartAngle = f;
        postInvalidate();
    }

    public void setSelectedSectorSweepAngle( float f )
    {
        selectedSectorSweepAngle = f;
        postInvalidate();
    }
}
