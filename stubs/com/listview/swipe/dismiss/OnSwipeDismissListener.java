/*
 * Stand-in for the swipe-to-dismiss list library, which no registry serves: the callbacks of
 * SwipeDismissTouchListener.
 */
package com.listview.swipe.dismiss;

public interface OnSwipeDismissListener {

    /** Whether the row at this list position may be swiped away. */
    boolean canDismiss(int position);

    /** Reports the swiped rows, highest position first. */
    void onDismiss(int[] reverseSortedPositions);
}
