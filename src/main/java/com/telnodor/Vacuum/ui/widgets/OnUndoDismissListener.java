/*
 * Callback run when the undo bar is hidden, or detached while shown.
 */
package com.telnodor.Vacuum.ui.widgets;

public interface OnUndoDismissListener {
   void onDismiss();

}
