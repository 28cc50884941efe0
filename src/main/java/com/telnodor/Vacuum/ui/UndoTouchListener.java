/*
 * Wraps the swipe-to-dismiss touch listener so that every touch on the list first hides a showing
 * undo bar, then forwards the event unchanged and returns its result.
 */
package com.telnodor.Vacuum.ui;

import android.view.MotionEvent;
import android.view.View;

import com.listview.swipe.dismiss.SwipeDismissTouchListener;

final class UndoTouchListener implements View.OnTouchListener {
	final TrustedDevicesFragment fragment;
	final SwipeDismissTouchListener swipeTouchListener;

	UndoTouchListener(TrustedDevicesFragment fragment, SwipeDismissTouchListener swipeTouchListener) {
		this.fragment = fragment;
		this.swipeTouchListener = swipeTouchListener;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (fragment.undoBar.isShowing()) {
			fragment.undoBar.hide();
		}
		return swipeTouchListener.onTouch(v, event);
	}
}
