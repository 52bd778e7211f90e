/*
 * Draws a page indicator for a ViewPager by registering itself as the pager's page change listener
 * and keeping the selected item's index in currentPage. Pager positions are folded into the range
 * 0 to count - 1, so a pager with more positions than items still lights a valid dot. Each pager
 * callback is passed on to the optional listener set by setOnPageChangeListener.
 */
package com.melvonex.components.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melvonex.components.infiniteviewpager.InfiniteViewPager;
import com.melvonex.components.viewpagerindicator.PageIndicator;

/**
 * A row of dots, one for each item of the bound pager's adapter, centred in the view. The dot of
 * the current item is drawn in the strong colour, the others in the faint one. Pager positions
 * are mapped onto items with InfiniteViewPager.toRealPosition.
 */
public class PagerIndicator extends View implements PageIndicator {

    /**
     * Sizes are in density-independent pixels, and init converts them to pixels. On a screen of
     * density 2, the radius is 8 px and the gap between dots is 16 px.
     */
    private static final float DOT_RADIUS_DP = 4f;
    private static final float DOT_GAP_DP = 8f;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius;
    private float dotGap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Index of the lit dot, already folded into the item range.
     */
    private int currentPage;

    public PagerIndicator(Context context) {
        super(context);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        dotRadius = DOT_RADIUS_DP * density;
        dotGap = DOT_GAP_DP * density;
        pagePaint.setStyle(Paint.Style.FILL);
        currentPagePaint.setStyle(Paint.Style.FILL);
        // ARGB colours: half-transparent white for the other dots and opaque white for the current
        // one.
        setColors(0x80FFFFFF, 0xFFFFFFFF);
    }

    /**
     * Sets the colours of the other dots and of the current item's dot.
     */
    protected void setColors(int pageColor, int currentPageColor) {
        pagePaint.setColor(pageColor);
        currentPagePaint.setColor(currentPageColor);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // The adapter's count sizes and draws the indicator, so a pager without an adapter is
        // refused at once.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Removed first so that binding the same pager again does not register twice.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // setViewPager must be called before this.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // Set here as well as in onPageSelected.
        currentPage = InfiniteViewPager.toRealPosition(item, getItemCount());
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        if (viewPager != null) {
            currentPage = InfiniteViewPager.toRealPosition(viewPager.getCurrentItem(), getItemCount());
        }
        // The measured width depends on the item count, so a changed adapter needs a new layout
        // and not just a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // position is a pager position, so with 3 items, position 4 lights dot 1.
        currentPage = InfiniteViewPager.toRealPosition(position, getItemCount());
        invalidate();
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

    /**
     * Returns 0 when no pager is bound or the pager has no adapter; onMeasure and onDraw then
     * produce a row with no dots.
     */
    private int getItemCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getItemCount();
        // n dots take n diameters plus n - 1 gaps. With 3 dots, a radius of 8 px and a gap of 16
        // px, that is 48 + 32 = 80 px, rounded up so the last dot is not clipped.
        int dotsWidth = count > 0 ? (int) Math.ceil(count * 2 * dotRadius + (count - 1) * dotGap) : 0;
        int width = getPaddingLeft() + dotsWidth + getPaddingRight();
        int height = getPaddingTop() + (int) Math.ceil(2 * dotRadius) + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemCount();
        if (count == 0) {
            return;
        }
        // Clamped because the adapter may have shrunk since currentPage was last computed, which
        // would leave it past the last dot.
        int current = Math.min(currentPage, count - 1);
        float step = 2 * dotRadius + dotGap;
        float dotsWidth = count * 2 * dotRadius + (count - 1) * dotGap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centre of the first dot, which puts the row in the middle of the padded area. With 80 px
        // of dots in 100 px of content and no padding, cx is 10 + 8 = 18, and the next centres
        // follow in steps of 32 px at 50 and 82.
        float cx = getPaddingLeft() + (contentWidth - dotsWidth) / 2 + dotRadius;
        float cy = getPaddingTop() + contentHeight / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cx + i * step, cy, dotRadius, i == current ? currentPagePaint : pagePaint);
        }
    }
}
