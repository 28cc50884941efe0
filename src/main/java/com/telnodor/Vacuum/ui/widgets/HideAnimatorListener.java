/*
 * Fade-out end handler for the undo bar: when the alpha animation finishes it sets the bar GONE,
 * so the bar no longer takes layout space.
 */
package com.telnodor.Vacuum.ui.widgets;

import android.view.View;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class HideAnimatorListener extends AnimatorListenerAdapter {
   final UndoBar undoBar;
   
   HideAnimatorListener(UndoBar undoBar) {
      this.undoBar = undoBar;
   }
   
   public final void onAnimationEnd(Animator animation) {
      this.undoBar.setVisibility(View.GONE);
   }
}
