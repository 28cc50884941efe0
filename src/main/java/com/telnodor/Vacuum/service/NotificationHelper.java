package com.telnodor.Vacuum.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.ap;
import android.support.v4.app.aq;
import android.text.TextUtils;

import com.telnodor.Vacuum.InstashareApplication;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.model.VacuumHeader;
import com.telnodor.Vacuum.service.events.TransferRequest;
import com.telnodor.Vacuum.ui.HomeActivity;
import com.telnodor.Vacuum.util.SizeFormatter;

/**
 * Request and finished notifications share the id requestId.hashCode() + 4242. The finished one
 * therefore replaces the request, and cancelNotification removes either.
 */
public final class NotificationHelper {

    public static void showTransferRequest(TransferRequest request) {
        Context context = InstashareApplication.getAppContext();
        VacuumHeader header = request.getRequestHeader();

        // Treated as clipboard only when exactly one item is sent and it comes from the clipboard.
        // An empty file list counts as a file transfer of 0 bytes.
        boolean IS_CLIPBOARD = header.files.length == 1 && header.files[0].isSourceClipboard();

        String message;
        if (IS_CLIPBOARD) {
            message = context.getString(R.string.clipboard_transfer_request_message, header.deviceName);
        } else {
            // Summed in an int, so totals above Integer.MAX_VALUE bytes wrap.
            int totalBytes = 0;
            for (int index = 0; index < header.files.length; index++) {
                totalBytes += header.files[index].fileSize;
            }
            message =
                    context.getString(
                            R.string.transfer_request_message,
                            header.deviceName,
                            header.files.length,
                            SizeFormatter.formatSize(totalBytes)
                    );
        }

        aq builder = new aq(context).a();
        builder.b = context.getString(IS_CLIPBOARD ? R.string.clipboard_transfer_request_title : R.string.transfer_request_title);

        ap style = new ap();

        style.a = message;
        builder.a(context.getString(IS_CLIPBOARD ? R.string.clipboard_transfer_request_title : R.string.transfer_request_title));
        builder.c = message;
        builder.a(style);
        // Response codes are 0 for allow, 1 for cancel and 2 for always allow. Each code is also
        // the PendingIntent request code.
        builder.a(
                R.drawable.ic_action_cancel, context.getText(R.string.button_cancel),
                buildResponseIntent(context, request, 1)
        );
        // Offered only when the sender supplies a device id that is not yet trusted.
        if (!TextUtils.isEmpty(header.deviceID) && !com.telnodor.Vacuum.TrustedDevices.isTrusted(context, header.deviceID)) {
            builder.a(
                    0, context.getText(R.string.button_always_allow),
                    buildResponseIntent(context, request, 2)
            );
        }

        builder.a(
                R.drawable.ic_action_ok, context.getText(R.string.button_allow),
                buildResponseIntent(context, request, 0)
        );

        // Swiping the notification away answers the request the same way as Cancel.
        PendingIntent dismissPendingIntent = buildResponseIntent(context, request, 1);
        builder.w.deleteIntent = dismissPendingIntent;

        builder.j = 1;
        builder.a(System.currentTimeMillis());

        int color = context.getResources().getColor(R.color.notification_color);
        builder.w.ledARGB = color;
        builder.w.ledOnMS = 150;
        builder.w.ledOffMS = 150;

        // Both durations are fixed at 150 ms, so this always sets the lights flag.
        boolean blink = false;
        if ((builder.w.ledOnMS != 0) && (builder.w.ledOffMS != 0)) {
            blink = true;
        }
        builder.w.flags = (builder.w.flags & ~Notification.FLAG_SHOW_LIGHTS) | (blink ? Notification.FLAG_SHOW_LIGHTS : 0);

        Notification notification = builder.b();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(request.getRequestId().hashCode() + 4242, notification);
    }

    public static void cancelNotification(String requestId) {
        int notificationId = requestId.hashCode() + 4242;
        Context c = InstashareApplication.getAppContext();
        ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    public static void showTransferFinished(String requestId, String receivedFrom, int totalFiles) {
        Context ctx = InstashareApplication.getAppContext();

        Resources resources = ctx.getResources();

        aq builder;
        // An empty sender marks a clipboard transfer. ClipboardTask passes null here.
        if (TextUtils.isEmpty(receivedFrom)) {
            String action = resources.getString(R.string.clipboard_transfer_finished_title);

            builder = new aq(ctx).a().a(action);
            builder.b = resources.getText(R.string.clipboard_transfer_finished_title);
            builder.c = resources.getString(R.string.clipboard_transfer_finished_text);
        } else {
            // totalFiles picks the plural form and is also passed as a format argument.
            String action = resources.getQuantityString(
                    R.plurals.notification_transfer_finished_ticker,
                    totalFiles,
                    receivedFrom,
                    totalFiles
            );

            builder = new aq(ctx).a().a(action);
            builder.b = resources.getQuantityText(R.plurals.notification_transfer_finished_title, totalFiles);
            builder.c = resources.getQuantityString(
                    R.plurals.notification_transfer_finished_text,
                    totalFiles,
                    receivedFrom,
                    totalFiles
            );

        }
        builder.a(16);
        builder.d = buildHomeIntent(ctx);
        builder.j = 1;
        builder.a(System.currentTimeMillis());
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(requestId.hashCode() + 4242, builder.b());
    }

    /**
     * PendingIntents match on component and request code, not on extras. With FLAG_UPDATE_CURRENT,
     * an earlier notification's button with the same code therefore carries the extras of the
     * latest request.
     */
    private static PendingIntent buildResponseIntent(Context context, TransferRequest request, int result) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context, TransferService.class));
        i.putExtra("com.telnodor.Vacuum.EXTRA.TRANSFER_REQUEST", request);
        i.putExtra("com.telnodor.Vacuum.EXTRA.TRANSFER_RESPONSE", result);
        return PendingIntent.getService(context, result, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static PendingIntent buildHomeIntent(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context, HomeActivity.class));
        i.putExtra("com.telnodor.Vacuum.EXTRA.SHOW_FILES", true);
        // Brings an existing HomeActivity to the front instead of stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
