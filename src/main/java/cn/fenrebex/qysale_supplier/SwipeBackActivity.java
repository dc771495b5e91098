/*
 * Feeds every touch to a gesture detector before normal dispatch, so child views still receive the
 * same events.
 */
package cn.fenrebex.qysale_supplier;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the single-fragment screens: a fast rightward fling that starts at the left edge acts
 * as Back.
 */
public class SwipeBackActivity extends ActionBarActivity {

	private GestureDetector mSwipeDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is 24 dp in pixels; at density 2, a fling must begin within 48 px of the left edge.
		final float edge = 24 * getResources().getDisplayMetrics().density;
		mSwipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly horizontal, to the right, from the edge: Back (which walks web history first).
				if (e1 != null && e1.getX() < edge && velocityX > 0
						&& e2.getX() - e1.getX() > 2 * Math.abs(e2.getY() - e1.getY())) {
					// Reached, for example, by a fling from x 10 to x 310 with less than 150 px of
					// vertical travel; a null start event never counts.
					onBackPressed();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector exists only after onCreate, so events that arrive earlier skip it.
		if (mSwipeDetector != null)
			mSwipeDetector.onTouchEvent(ev);
		// The detector's answer is ignored, so a fling that triggers Back still reaches the views
		// beneath.
		return super.dispatchTouchEvent(ev);
	}
}
