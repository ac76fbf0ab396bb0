/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (com.viewpagerindicator; no AndroidX
 * build is served): one dot per page of the attached ViewPager, the current page's dot filled.
 * Only setViewPager, which the app calls, is offered.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius (3dp) and white colours are fixed here, while the real indicator reads them from
        // XML attributes and setters.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(observer);
        }
        viewPager = view;
        observedAdapter = view.getAdapter();
        if (observedAdapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        observedAdapter.registerDataSetObserver(observer);
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(4 * radius) + getPaddingTop() + getPaddingBottom();
        // Takes whatever width the parent offers, while the real indicator measures the width its
        // dots need.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = observedAdapter == null ? 0 : observedAdapter.getCount();
        if (count == 0) {
            return;
        }
        float gap = 3 * radius;
        float start = (getWidth() - (count - 1) * gap) / 2f;
        float y = getHeight() / 2f;
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * gap, y, radius, i == current ? fillPaint : strokePaint);
        }
    }

    /**
     * Scrolling is ignored, so the filled dot jumps when a page is selected; the real indicator
     * does this only with snap on and otherwise slides the dot with the drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
