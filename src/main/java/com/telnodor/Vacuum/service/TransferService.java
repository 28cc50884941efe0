/*
 * Handles the answer chosen on a transfer notification. It reads the original request and the
 * button index from the intent extras, dismisses the notification, optionally adds the sender to
 * TrustedDevices, and posts a TransferResponse on the default EventBus. It then stops itself.
 * Nothing is bound, and the service is not restarted if it is killed.
 */
package com.telnodor.Vacuum.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telnodor.Vacuum.TrustedDevice;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.service.events.TransferEvent;
import com.telnodor.Vacuum.service.events.TransferRequest;
import com.telnodor.Vacuum.service.events.TransferResponse;

import de.greenrobot.event.EventBus;

public class TransferService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null
                && intent.hasExtra("com.telnodor.Vacuum.EXTRA.TRANSFER_REQUEST")
                && intent.hasExtra("com.telnodor.Vacuum.EXTRA.TRANSFER_RESPONSE")) {

            // The request extra must be a TransferEvent, or reading it throws.
            TransferEvent event = intent
                    .getParcelableExtra("com.telnodor.Vacuum.EXTRA.TRANSFER_REQUEST");

            // A new TransferRequest is rebuilt from the event's ID and header, and that ID also
            // identifies the notification to cancel.
            TransferRequest request = new TransferRequest(
                    event.getRequestId(), event.getRequestHeader());

            // Button clicked?
            int buttonId = intent
                    .getIntExtra("com.telnodor.Vacuum.EXTRA.TRANSFER_RESPONSE", 1);

            NotificationHelper.cancelNotification(request.getRequestId());

            // 0: accept, 1: reject, 2: accept and trust the device.
            switch (buttonId) {
                // A button value other than 0, 1 or 2 posts no response, but the notification has
                // already been cancelled.
                case 0:
                    EventBus.getDefault()
                            .post(new TransferResponse(request, true));
                    break;
                case 2:
                    // The sender's family, name and ID from the request header are saved as a
                    // TrustedDevice before the acceptance is posted.
                    TrustedDevice device = new TrustedDevice();
                    device.deviceFamily = request.getRequestHeader().deviceFamily;
                    device.deviceName = request.getRequestHeader().deviceName;
                    device.deviceID = request.getRequestHeader().deviceID;
                    TrustedDevices.addTrustedDevice(this, device);
                    EventBus.getDefault()
                            .post(new TransferResponse(request, true));
                    break;
                case 1:
                    EventBus.getDefault()
                            .post(new TransferResponse(request, false));
                    break;
            }
        }
        // Stops with this startId, so the service stays alive if a newer start command has already
        // arrived.
        stopSelf(startId);
        return Service.START_NOT_STICKY;
    }
}
