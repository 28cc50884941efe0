package com.telnodor.Vacuum.ui.widgets;

import android.view.View;

/**
 * Passed by UndoBar.hide. Only this callback sets the bar GONE, so isShowing turns false here.
 */
final class HideAnimatorListener extends com.d.a.c {
   final UndoBar undoBar;
   
   HideAnimatorListener(UndoBar undoBar) {
      this.undoBar = undoBar;
   }
   
   public final void a(com.d.a.a_2 animation) {
      this.undoBar.setVisibility(View.GONE);
   }
}
