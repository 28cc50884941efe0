/*
 * Stand-in for the swipe-to-dismiss list library, which no registry serves: a row dragged
 * sideways past a third of the list's width is reported to OnSwipeDismissListener.onDismiss,
 * if canDismiss allows it. The listener pauses while the list scrolls.
 */
package com.listview.swipe.dismiss;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Fakes the swipe-dismiss listener. A row that canDismiss accepts follows a horizontal drag once
 * the drag passes the touch slop and outweighs vertical motion. Released beyond a third of the
 * list's width, it sends only its own position to onDismiss, after snapping back to zero
 * translation without animation. Touch-scrolling pauses new swipes.
 */
public final class SwipeDismissTouchListener implements View.OnTouchListener {
    private final ListView listView;
    private final OnSwipeDismissListener callback;
    private final int touchSlop;

    private boolean paused;
    private boolean swiping;
    private float downX;
    private float downY;
    private int downPosition = AbsListView.INVALID_POSITION;
    private View downView;

    public SwipeDismissTouchListener(ListView listView, OnSwipeDismissListener callback) {
        this.listView = listView;
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                if (paused) {
                    return false;
                }
                downX = event.getRawX();
                downY = event.getRawY();
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (downPosition != AbsListView.INVALID_POSITION && callback.canDismiss(downPosition)) {
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null || paused) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                if (!swiping && Math.abs(deltaX) > touchSlop
                        && Math.abs(deltaX) > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                boolean dismissed = swiping && Math.abs(event.getRawX() - downX) > listView.getWidth() / 3;
                int position = downPosition;
                boolean handled = swiping;
                reset();
                if (dismissed) {
                    callback.onDismiss(new int[]{position});
                }
                return handled;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
            default:
                return false;
        }
    }

    private void reset() {
        if (downView != null) {
            downView.setTranslationX(0);
        }
        downView = null;
        downPosition = AbsListView.INVALID_POSITION;
        swiping = false;
    }
}
