/*
 * Runnable that ClipboardUpdater posts to its looper thread. It writes the received bytes to the
 * clipboard through ClipboardCompat's backend built from the updater's context, then updates the
 * notification of the request.
 */
package com.telnodor.Vacuum.service;

import android.annotation.SuppressLint;

import com.telnodor.Vacuum.clipboard.ClipboardCompat;

final class ClipboardTask implements Runnable {

    final ClipboardUpdater owner;
    final byte[] data;
    final String label;
    final String requestId;

    ClipboardTask(ClipboardUpdater owner, byte[] data, String label, String requestId) {
        this.owner = owner;
        this.data = data;
        this.label = label;
        this.requestId = requestId;
    }

    @SuppressLint("NewApi")
    @Override
    public final void run() {
        ClipboardCompat clipboard = new ClipboardCompat(owner.context);
        clipboard.backend.setData(data);
        // When the service isn't bound, showTransferFinished with a null sender posts the
        // clipboard finished texts under the same id as the request notification, replacing it;
        // otherwise that notification is just cancelled.
        if (!VacuumService.isServiceBound()) {
            NotificationHelper.showTransferFinished(requestId, null, 0);
        } else {
            NotificationHelper.cancelNotification(requestId);
        }
    }
}
