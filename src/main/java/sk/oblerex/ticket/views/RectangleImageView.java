/*
 * An image view whose height follows its measured width through a fixed aspect ratio taken from
 * Event.
 */
package sk.oblerex.ticket.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ticket.Event;

public class RectangleImageView extends AppCompatImageView {

	private static final double aspectRatio = Event.aspectRatio;

	public RectangleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height spec is ignored and the result truncated; with a ratio of 2, a width of 1080
		// px gives 540 px.
		setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio));
	}
}
