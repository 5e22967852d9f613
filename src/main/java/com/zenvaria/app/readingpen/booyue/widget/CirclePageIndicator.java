/*
 * Circles run along a row or a column, and the filled one slides with the pager's scroll offset
 * unless snap is set. setViewPager installs this view as the pager's page listener, replacing any
 * listener already there, so other code must register through setOnPageChangeListener to keep
 * getting the events. Colors, sizes and flags come from styled attributes with resource defaults,
 * and both measuring and drawing read the page count from the adapter.
 */
package com.zenvaria.app.readingpen.booyue.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvaria.app.readingpen.booyue.R;

/**
 * One circle per page of a ViewPager, the current one filled. It listens to the pager itself and
 * passes the page events on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle radius in pixels; it also sets the spacing, because centers sit 3 radii apart.
     */
    private float radius;
    private boolean centered;
    /**
     * When true the filled circle jumps from page to page instead of following pageOffset.
     */
    private boolean snap;
    /**
     * Compared with LinearLayout.HORIZONTAL; any other value lays the circles out vertically.
     */
    private int orientation;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Fraction of the way from currentPage toward the next page, as last reported by
     * onPageScrolled.
     */
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        // Values set on the view override the style, and each read falls back to a resource
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, res.getBoolean(R.bool.default_circle_indicator_centered));
        orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, res.getInteger(R.integer.default_circle_indicator_orientation));
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, res.getColor(R.color.default_circle_indicator_page_color)));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, res.getColor(R.color.default_circle_indicator_stroke_color)));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, res.getColor(R.color.default_circle_indicator_fill_color)));
        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, res.getDimension(R.dimen.default_circle_indicator_radius));
        snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
        Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }
        // Returns the TypedArray; no attribute can be read after this.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is bound.
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        int length = horizontal ? getWidth() : getHeight();
        int before = horizontal ? getPaddingLeft() : getPaddingTop();
        int after = horizontal ? getPaddingRight() : getPaddingBottom();
        // The cross-axis center sits one radius inside the leading padding, so the circles touch
        // that padding edge.
        float across = (horizontal ? getPaddingTop() : getPaddingLeft()) + radius;
        float step = radius * 3;
        float start = before + radius;
        if (centered) {
            // The span of count circles is count*step minus one radius, so this centers it: width
            // 200, no padding, 3 pages, radius 10 gives start 10 + (200 - 90 + 10)/2 = 70 and
            // centers at 70, 100 and 130.
            start += (length - before - after - count * step + radius) / 2.0f;
        }
        // Inset by half the stroke width because a stroke is centered on the path; the outline's
        // outer edge then lands on radius.
        float strokeRadius = radius - strokePaint.getStrokeWidth() / 2.0f;
        for (int i = 0; i < count; i++) {
            float along = start + i * step;
            // Each page circle is filled with pagePaint first and is outlined on top only when the
            // stroke width is positive.
            drawCircle(canvas, horizontal, along, across, strokeRadius, pagePaint);
            if (strokePaint.getStrokeWidth() > 0) {
                drawCircle(canvas, horizontal, along, across, strokeRadius, strokePaint);
            }
        }
        // Page 1 with offset 0.5 puts the fill halfway between circles 1 and 2; with snap the
        // offset is ignored.
        float current = start + (currentPage + (snap ? 0 : pageOffset)) * step;
        // Drawn last and at full radius, so it covers the outline of the circle beneath it.
        drawCircle(canvas, horizontal, current, across, radius, fillPaint);
    }

    private void drawCircle(Canvas canvas, boolean horizontal, float along, float across, float r, Paint paint) {
        if (horizontal) {
            canvas.drawCircle(along, across, r, paint);
        } else {
            canvas.drawCircle(across, along, r, paint);
        }
    }

    private int getPageCount() {
        // Zero when no pager or adapter is bound, which makes onDraw return early.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Fails at once without an adapter, because the page count comes from it.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        // Replaces any listener already set on the pager; this view forwards every event to its
        // own listener instead.
        viewPager.setOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Binding comes first because setCurrentItem throws when no pager is bound.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // Set directly rather than waiting for the pager's callbacks, so the fill moves at once.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Call this after the adapter's count changes; measuring and drawing both read the count, so
     * both are redone.
     */
    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stored before forwarding, so with snap off the fill follows the drag on every scroll
        // callback.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is under way with snap off, the position is left to onPageScrolled, so
        // the fill does not jump ahead of the slide.
        if (snap || pageOffset == 0) {
            currentPage = position;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        int count = getPageCount();
        // Padding plus count diameters plus count-1 gaps of one radius, plus 1 for rounding: 3
        // pages of radius 10 with no padding give 60 + 20 + 1 = 81.
        int along = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        int across = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        // resolveSize keeps the wanted size unless the parent's AT_MOST limit is smaller, and
        // takes the parent's size under EXACTLY.
        setMeasuredDimension(resolveSize(horizontal ? along : across, widthMeasureSpec),
                resolveSize(horizontal ? across : along, heightMeasureSpec));
    }
}
