/*
 * Holds one transfer request and refuses it on demand. It posts a false TransferResponse on the
 * default EventBus, the same event the dialog's cancel button posts.
 */
package com.telnodor.Vacuum.ui;

import com.telnodor.Vacuum.service.events.TransferRequest;
import com.telnodor.Vacuum.service.events.TransferResponse;

import de.greenrobot.event.EventBus;

public final class TransferResponder {
    TransferRequest request;

    public TransferResponder(final TransferRequest request) {
        this.request = request;
    }

    public final void reject() {
        EventBus.getDefault().post(new TransferResponse(this.request, false));
    }
}
