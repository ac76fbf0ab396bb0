/*
 * A ViewPager whose swiping can be switched off at runtime through setPagingEnabled; it pages
 * normally by default.
 */
package sk.oblerex.ticket.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FixedViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public FixedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While disabled, the short-circuit skips ViewPager handling entirely and returns false,
		// so touches are neither intercepted nor consumed.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}
}
