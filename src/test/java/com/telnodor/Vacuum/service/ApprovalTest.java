/*
 * Covers how a transfer request from an untrusted device is approved. With the home screen open,
 * the request shows as a dialog. Otherwise it shows as a notification whose actions refuse, always
 * allow or allow. A request left unanswered is dropped. Each test starts the server over Wi-Fi,
 * drives a Peer, and waits for the reply line the server sends back.
 */
package com.telnodor.Vacuum.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telnodor.Vacuum.Host;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.model.VacuumHeader;
import com.telnodor.Vacuum.ui.HomeActivity;
import com.telnodor.Vacuum.ui.TransferRequestDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {
    private final Context context = Host.context();

    @Before
    public void setUp() throws Exception {
        Host.connectWifi();
        Host.await("the server", BackgroundServiceTest::serverAccepts);
    }

    @After
    public void tearDown() {
        Host.shutdown();
    }

    /**
     * Opens a connection offering one 4-byte text file, so a device not stored as trusted is asked
     * about as soon as the header arrives.
     */
    private static Peer request(String deviceId) throws Exception {
        return new Peer(Peer.header(deviceId, Peer.file("notes.txt", 4, "text/plain", 0)));
    }

    /**
     * The request notifications, leaving out the service's own.
     */
    private List<Notification> notifications() {
        // Only notifications titled 'Incoming files' count, so the service's own foreground
        // notification never makes the list non-empty.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> "Incoming files".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                .collect(Collectors.toList());
    }

    private AlertDialog awaitDialog(HomeActivity home) {
        // The dialog is shown as a fragment tagged transfer_request, so its presence is awaited
        // before the fragment is cast and its dialog read.
        Host.await("the request dialog", () -> home.getSupportFragmentManager().findFragmentByTag("transfer_request") != null);
        TransferRequestDialog fragment = (TransferRequestDialog) home.getSupportFragmentManager().findFragmentByTag("transfer_request");
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void homeScreenDialogAllowsOrRefuses() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context, HomeActivity.class)).setup();
        Host.settle();
        assertTrue(VacuumService.isServiceBound());

        Peer allowed = request("peer-1");
        awaitDialog(home.get()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        allowed.await(" can send files: YES ");
        // After YES, the four data bytes match the announced file size, so the server reports all
        // files done.
        allowed.send("data".getBytes());
        allowed.await(" finished all files ");

        Peer refused = request("peer-1");
        awaitDialog(home.get()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        refused.await(" can send files: NO ");
        // Answering from the dialog leaves no request notification behind.
        assertTrue(notifications().isEmpty());
        home.pause().stop().destroy();
    }

    @Test
    public void notificationAlwaysAllowTrustsTheSender() throws Exception {
        Peer first = request("peer-2");
        Host.await("the request notification", () -> !notifications().isEmpty());
        Notification.Action[] actions = notifications().get(0).actions;
        // Actions are taken by position: index 0 answers NO, index 1 is 'Always allow', and index
        // 2, used in eachNotificationAnswersItsOwnRequest, answers YES.
        assertEquals("Always allow", actions[1].title.toString());
        actions[1].actionIntent.send();
        first.await(" can send files: YES ");
        assertTrue(TrustedDevices.isTrusted(context, "peer-2"));
        Host.await("the notification to go", () -> notifications().isEmpty());

        // Once the sender is trusted, a second request from the same ID is answered YES with no
        // notification.
        Peer second = request("peer-2");
        second.await(" can send files: YES ");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notificationCancelRefuses() throws Exception {
        Peer peer = request("peer-3");
        Host.await("the request notification", () -> !notifications().isEmpty());
        notifications().get(0).actions[0].actionIntent.send();
        peer.await(" can send files: NO ");
        assertFalse(TrustedDevices.isTrusted(context, "peer-3"));
    }

    @Test
    public void eachNotificationAnswersItsOwnRequest() throws Exception {
        Peer older = request("peer-5");
        Host.await("the first request notification", () -> notifications().size() == 1);
        Notification olderNotification = notifications().get(0);
        Peer newer = request("peer-6");
        Host.await("the second request notification", () -> notifications().size() == 2);
        // The notification captured before the second request is used, so its answer must reach
        // the older connection only.
        olderNotification.actions[0].actionIntent.send();
        older.await(" can send files: NO ");
        // The newer peer has had no reply yet, and its notification is now the only one, hence
        // index 0 below.
        assertTrue(newer.lines.isEmpty());
        notifications().get(0).actions[2].actionIntent.send();
        newer.await(" can send files: YES ");
    }

    @Test
    public void headersWithoutAFilesArrayCompareWithoutFailing() {
        // A header built with no files has an empty array, so null compares unequal to it in both
        // directions, while two nulls compare equal.
        VacuumHeader none = Peer.header("peer-7");
        none.files = null;
        VacuumHeader alsoNone = Peer.header("peer-7");
        alsoNone.files = null;
        assertTrue(none.equals(alsoNone));
        assertFalse(none.equals(Peer.header("peer-7")));
        assertFalse(Peer.header("peer-7").equals(none));
    }

    @Test
    public void unansweredRequestIsCancelled() throws Exception {
        Peer peer = request("peer-4");
        Host.await("the request notification", () -> !notifications().isEmpty());
        long asked = System.currentTimeMillis();
        peer.awaitClosed();
        // The server waits at least 25000 ms for an answer, then closes the connection without a
        // reply and withdraws the notification.
        assertTrue(System.currentTimeMillis() - asked >= 25000);
        assertTrue(peer.lines.isEmpty());
        assertTrue(notifications().isEmpty());
    }
}
