/*
 * Click handler for the undo button: if an undo listener is set it calls onUndo, then hides the
 * bar, which also fires onDismiss.
 */
package com.telnodor.Vacuum.ui.widgets;

import android.view.View;

final class UndoButtonListener implements View.OnClickListener {
   final UndoBar undoBar;
   
   UndoButtonListener(UndoBar undoBar) {
      this.undoBar = undoBar;
   }

   public final void onClick(View v) {
      if (this.undoBar.undoListener != null) {
         this.undoBar.undoListener.onUndo();
         this.undoBar.hide();
      }
   }
}
