/*
 * Click handler for the message dialog's close button; it dismisses the DialogInterface that
 * reported the click, whichever button was pressed.
 */
package com.telnodor.Vacuum.ui.dialog;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
   final MessageDialogFragment dialog;
   
   DismissClickListener(MessageDialogFragment dialog) {
      this.dialog = dialog;
   }
   
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
