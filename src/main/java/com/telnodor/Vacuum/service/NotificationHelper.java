/*
 * Builds and posts the notifications for incoming transfers. A request notification carries
 * buttons that answer the request through TransferService, and a finished notification opens
 * HomeActivity. Every posting or cancelling method computes the notification id as
 * requestId.hashCode() + 4242, so a finished notification or a cancel for a request acts on that
 * request's notification. The response codes sent to TransferService are 0 from the allow button,
 * 1 from cancel or dismiss, and 2 from always allow.
 */
package com.telnodor.Vacuum.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.telnodor.Vacuum.InstashareApplication;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.model.VacuumHeader;
import com.telnodor.Vacuum.service.events.TransferRequest;
import com.telnodor.Vacuum.ui.HomeActivity;
import com.telnodor.Vacuum.util.SizeFormatter;

public final class NotificationHelper {

    public static void showTransferRequest(TransferRequest request) {
        Context context = InstashareApplication.getAppContext();
        VacuumHeader header = request.getRequestHeader();

        // Only a header with exactly one file whose source is the clipboard counts as a clipboard
        // request. That request is worded with the sender's name alone.
        boolean isClipboard = header.files.length == 1 && header.files[0].isSourceClipboard();

        String message;
        if (isClipboard) {
            message = context.getString(R.string.clipboard_transfer_request_message, header.deviceName);
        } else {
            // Sums fileSize over all files for the message. For example, files of 1000 and 2048
            // bytes show SizeFormatter.format(3048) beside a count of 2.
            long totalBytes = 0;
            for (int index = 0; index < header.files.length; index++) {
                totalBytes += header.files[index].fileSize;
            }
            message =
                    context.getString(
                            R.string.transfer_request_message,
                            header.deviceName,
                            header.files.length,
                            SizeFormatter.format(totalBytes)
                    );
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notify);
        builder.setContentTitle(context.getString(isClipboard ? R.string.clipboard_transfer_request_title : R.string.transfer_request_title));

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        style.bigText(message);
        builder.setTicker(context.getString(isClipboard ? R.string.clipboard_transfer_request_title : R.string.transfer_request_title));
        builder.setContentText(message);
        builder.setStyle(style);
        // Buttons appear in the order they are added: cancel, then optionally always allow, then
        // allow.
        builder.addAction(
                R.drawable.ic_action_cancel, context.getText(R.string.button_cancel),
                buildResponseIntent(context, request, 1)
        );
        // Always allow is offered only when the header carries a non-empty device ID that
        // TrustedDevices doesn't already trust.
        if (!TextUtils.isEmpty(header.deviceID) && !TrustedDevices.isTrusted(context, header.deviceID)) {
            builder.addAction(
                    0, context.getText(R.string.button_always_allow),
                    buildResponseIntent(context, request, 2)
            );
        }

        builder.addAction(
                R.drawable.ic_action_ok, context.getText(R.string.button_allow),
                buildResponseIntent(context, request, 0)
        );

        // Dismissing the notification sends the same response code 1 as the cancel button, through
        // an identical intent and request code.
        PendingIntent dismissPendingIntent = buildResponseIntent(context, request, 1);
        builder.setDeleteIntent(dismissPendingIntent);

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setWhen(System.currentTimeMillis());

        // The light blinks in the app's notification colour.
        int color = context.getResources().getColor(R.color.notification_color);
        // Both durations are 150 ms, so the lights flag is set.
        builder.setLights(color, 150, 150);

        // cancelNotification and showTransferFinished compute this same id, which is how they
        // reach this notification later.
        Notification notification = builder.build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(request.getRequestId().hashCode() + 4242, notification);
    }

    /**
     * requestId must be non-null, since its hashCode is taken.
     */
    public static void cancelNotification(String requestId) {
        int notificationId = requestId.hashCode() + 4242;
        Context c = InstashareApplication.getAppContext();
        ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    public static void showTransferFinished(String requestId, String receivedFrom, int totalFiles) {
        Context ctx = InstashareApplication.getAppContext();

        Resources resources = ctx.getResources();

        NotificationCompat.Builder builder;
        // A null or empty sender selects the clipboard texts; ClipboardTask takes this path by
        // passing null and 0.
        if (TextUtils.isEmpty(receivedFrom)) {
            String action = resources.getString(R.string.clipboard_transfer_finished_title);

            builder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_stat_notify).setTicker(action);
            builder.setContentTitle(resources.getText(R.string.clipboard_transfer_finished_title));
            builder.setContentText(resources.getString(R.string.clipboard_transfer_finished_text));
        } else {
            // The plural form is chosen from totalFiles by the locale's plural rules, and the
            // string is formatted with the sender and the count.
            String action = resources.getQuantityString(
                    R.plurals.notification_transfer_finished_ticker,
                    totalFiles,
                    receivedFrom,
                    totalFiles
            );

            builder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_stat_notify).setTicker(action);
            builder.setContentTitle(resources.getQuantityText(R.plurals.notification_transfer_finished_title, totalFiles));
            builder.setContentText(resources.getQuantityString(
                    R.plurals.notification_transfer_finished_text,
                    totalFiles,
                    receivedFrom,
                    totalFiles
            ));

        }
        // Tapping the notification opens the home screen with its files view and removes the
        // notification.
        builder.setAutoCancel(true);
        builder.setContentIntent(buildHomeIntent(ctx));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setWhen(System.currentTimeMillis());
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(requestId.hashCode() + 4242, builder.build());
    }

    /**
     * PendingIntents match on component, data and request code, not on extras. The request id in
     * the data keeps each notification's buttons on its own request.
     */
    private static PendingIntent buildResponseIntent(Context context, TransferRequest request, int result) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context, TransferService.class));
        i.setData(Uri.fromParts("request", request.getRequestId(), null));
        i.putExtra("com.telnodor.Vacuum.EXTRA.TRANSFER_REQUEST", request);
        i.putExtra("com.telnodor.Vacuum.EXTRA.TRANSFER_RESPONSE", result);
        // The result doubles as the request code, so cancel, always allow and allow each get their
        // own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of a matching existing one
        // with this request.
        return PendingIntent.getService(context, result, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Every caller gets the same PendingIntent with request code 0. CLEAR_TOP together with
     * SINGLE_TOP delivers the SHOW_FILES extra to an existing HomeActivity instead of stacking
     * another copy of it.
     */
    static PendingIntent buildHomeIntent(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context, HomeActivity.class));
        i.putExtra("com.telnodor.Vacuum.EXTRA.SHOW_FILES", true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
