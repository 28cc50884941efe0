/*
 * Delayed task that hides the undo bar once its auto-hide timeout elapses.
 */
package com.telnodor.Vacuum.ui.widgets;

final class HideRunnable implements Runnable {
   final UndoBar undoBar;
   
   HideRunnable(UndoBar undoBar) {
      this.undoBar = undoBar;
   }
   
   public final void run() {
      this.undoBar.hide();
   }
}
