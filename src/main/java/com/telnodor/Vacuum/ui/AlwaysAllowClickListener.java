/*
 * Handles the Always allow button. It records the requesting device as trusted, then accepts the
 * transfer the same way the Allow button does and dismisses the dialog.
 */
package com.telnodor.Vacuum.ui;

import android.content.DialogInterface;

import com.telnodor.Vacuum.TrustedDevice;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.service.events.TransferResponse;

import de.greenrobot.event.EventBus;

final class AlwaysAllowClickListener implements DialogInterface.OnClickListener {
    final TransferRequestDialog dialog;

    AlwaysAllowClickListener(final TransferRequestDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Family, name and ID are copied from the request header and stored before the accepting
        // response is posted.
        final TrustedDevice trusted = new TrustedDevice();
        trusted.deviceFamily = this.dialog.request.getRequestHeader().deviceFamily;
        trusted.deviceName = this.dialog.request.getRequestHeader().deviceName;
        trusted.deviceID = this.dialog.request.getRequestHeader().deviceID;
        TrustedDevices.addTrustedDevice(this.dialog.getActivity(), trusted);
        EventBus.getDefault().post(new TransferResponse(this.dialog.request, true));
        dialog.dismiss();
    }
}
