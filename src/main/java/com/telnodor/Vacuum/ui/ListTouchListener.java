/*
 * Wraps the swipe-to-dismiss touch listener for the file list. Any touch first hides the undo bar
 * if it is showing, then the event goes to the delegate, whose return value decides whether the
 * touch is consumed.
 */
package com.telnodor.Vacuum.ui;

import android.view.MotionEvent;
import android.view.View;

import com.listview.swipe.dismiss.SwipeDismissTouchListener;

final class ListTouchListener implements View.OnTouchListener {
    final FilesFragment fragment;
    final SwipeDismissTouchListener delegate;

    ListTouchListener(final FilesFragment filesFragment, final SwipeDismissTouchListener delegate) {
        this.fragment = filesFragment;
        this.delegate = delegate;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        if (this.fragment.undoBar.isShowing()) {
            this.fragment.undoBar.hide();
        }
        return this.delegate.onTouch(view, motionEvent);
    }
}
