/*
 * Maps a content point through the view's draw matrix to view coordinates, then sends a down event
 * and, 40 ms later, an up event there, so the view's own touch handling sees a tap.
 */
package sk.oblerex.ticket.views;

import android.os.SystemClock;
import android.view.MotionEvent;

/** Test helper: a finger tap on a laid-out plan or seat view at a point of its content. */
public final class Taps {
    private Taps() {
    }

    public static void tap(ZoomableView view, float x, float y) {
        float[] p = {x, y};
        view.getDrawMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }
}
