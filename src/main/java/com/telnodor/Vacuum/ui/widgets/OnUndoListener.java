/*
 * Callback run when the undo bar's button is clicked.
 */
package com.telnodor.Vacuum.ui.widgets;

public interface OnUndoListener {
   void onUndo();

}
