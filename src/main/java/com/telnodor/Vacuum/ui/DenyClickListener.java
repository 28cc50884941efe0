/*
 * Handles the dialog's cancel button. It posts a refusing TransferResponse (false) for the
 * dialog's request on the default EventBus, then dismisses the dialog.
 */
package com.telnodor.Vacuum.ui;

import android.content.DialogInterface;

import com.telnodor.Vacuum.service.events.TransferResponse;

import de.greenrobot.event.EventBus;

final class DenyClickListener implements DialogInterface.OnClickListener {
    final TransferRequestDialog dialog;

    DenyClickListener(final TransferRequestDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        EventBus.getDefault().post(new TransferResponse(this.dialog.request, false));
        dialog.dismiss();
    }
}
