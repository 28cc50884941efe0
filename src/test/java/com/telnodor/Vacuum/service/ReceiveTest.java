/*
 * Drives complete transfers from a trusted peer and checks where the data lands. Ordinary files go
 * to the app folder on external storage. Images are also copied to Pictures/Instashare and handed
 * to the media scanner unless the gallery switch is off. Clipboard text goes onto the clipboard
 * instead of into a file. The file also covers how headers are read and refused, and watches
 * progress through TransferProgress events on the EventBus and through notifications.
 */
package com.telnodor.Vacuum.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.telnodor.Vacuum.Host;
import com.telnodor.Vacuum.TrustedDevice;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.service.events.TransferProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    private final Context context = Host.context();
    private final List<TransferProgress.State> progress = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TrustedDevice peer = new TrustedDevice();
        peer.deviceID = "peer-1";
        peer.deviceName = "Peer";
        peer.deviceFamily = "Android - Phone";
        TrustedDevices.addTrustedDevice(context, peer);
        // Registering makes onEvent receive TransferProgress posts; unregistering in tearDown
        // keeps one test's listener from outliving it.
        EventBus.getDefault().register(this);
        Host.connectWifi();
        Host.await("the server", BackgroundServiceTest::serverAccepts);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Host.shutdown();
    }

    /**
     * This EventBus finds handlers by the public onEvent name, so the method must stay public;
     * posts may arrive off the test thread, hence the copy-on-write list.
     */
    public void onEvent(TransferProgress event) {
        progress.add(event.getState());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Fills a patterned array so content mismatches show; for example, seed 3 at index 100 gives
     * 300, stored as the byte 44.
     */
    private static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * seed);
        }
        return data;
    }

    @Test
    public void receivesFilesAndCopiesImagesToPictures() throws Exception {
        byte[] text = bytes(2000, 3);
        byte[] image = bytes(700, 7);
        Peer peer = new Peer(Peer.header("peer-1", Peer.file("notes.txt", text.length, "text/plain", 0),
                Peer.file("photo.png", image.length, "image/png", 0)));
        // Both reply lines come before any file bytes are sent.
        peer.await(" can send files: YES ");
        peer.await(" transfer confirmation ");
        // Only the first 1000 of the 2000 text bytes are sent at first, so a progress notification
        // above 0 can be seen before the file completes.
        peer.send(java.util.Arrays.copyOf(text, 1000));
        Host.await("the progress notification", () -> notifications().stream()
                .anyMatch(n -> n.extras.getInt(Notification.EXTRA_PROGRESS) > 0));
        peer.send(java.util.Arrays.copyOfRange(text, 1000, text.length));
        // Replies report each finished file by its index: 0 for the text and 1 for the image.
        peer.await(" received: 0 ");
        peer.send(image);
        peer.await(" received: 1 ");
        peer.await(" finished all files ");

        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.telnodor.Vacuum");
        assertArrayEquals(text, Files.readAllBytes(new File(folder, "notes.txt").toPath()));
        assertArrayEquals(image, Files.readAllBytes(new File(folder, "photo.png").toPath()));
        // Only the image is copied to Pictures/Instashare and scanned; the text file is not
        // copied.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Instashare/photo.png");
        assertArrayEquals(image, Files.readAllBytes(picture.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getAbsolutePath()));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Instashare/notes.txt").exists());
        assertTrue(progress.contains(TransferProgress.State.PROGRESS));
        // The last progress state must be FINISHED, after at least one PROGRESS.
        assertEquals(TransferProgress.State.FINISHED, progress.get(progress.size() - 1));
        Host.await("the finished notification", () -> notifications().stream()
                .anyMatch(n -> "Files received".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
    }

    @Test
    public void imageStaysOutOfPicturesWhenTheGallerySwitchIsOff() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("add_images_to_gallery", false).commit();
        byte[] image = bytes(300, 5);
        Peer peer = new Peer(Peer.header("peer-1", Peer.file("kept.png", image.length, "image/png", 0)));
        peer.await(" can send files: YES ");
        peer.send(image);
        peer.await(" finished all files ");
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.telnodor.Vacuum");
        assertArrayEquals(image, Files.readAllBytes(new File(folder, "kept.png").toPath()));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Instashare/kept.png").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void receivesClipboardText() throws Exception {
        byte[] text = "Shared from the other device".getBytes();
        // Source 1 marks clipboard content: the text goes to the clipboard and a notification, and
        // nothing is written to the app folder.
        Peer peer = new Peer(Peer.header("peer-1", Peer.file("vc-clipboard.txt", text.length, "text/plain", 1)));
        peer.await(" can send files: YES ");
        peer.send(text);
        peer.await(" received: 0 ");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        Host.await("the clipboard text", () -> clipboard.hasPrimaryClip()
                && "Shared from the other device".equals(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText())));
        Host.await("the clipboard notification", () -> notifications().stream()
                .anyMatch(n -> "Clipboard received".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.telnodor.Vacuum");
        assertEquals(0, folder.list().length);
    }

    @Test
    public void headerIsReadLineByLineWithinItsSizeLimit() throws Exception {
        // A header split over lines and writes is put together.
        Peer peer = new Peer("{\"VCHeaderAPIVersion\":\"1.1\",\r\n\"VCHeaderDeviceID\":\"peer-1\",");
        peer.send("\"VCHeaderDeviceFamily\":\"Android - Phone\",\"VCHeaderDeviceName\":\"Peer\",\n\"VCHeaderFilesCount\":0,\"VCHeaderFilesArray\":[]}\r\n end of header \r\n".getBytes());
        peer.await(" finished all files ");

        // A line longer than the buffer may grow to closes the connection unanswered.
        StringBuilder longLine = new StringBuilder();
        // Each repeat adds 29 characters, so 69 repeats give 2001; the string has no line break
        // and is never terminated.
        while (longLine.length() < 2000) {
            longLine.append("{\"VCHeaderDeviceName\":\"Peer\"}");
        }
        Peer flooding = new Peer(longLine.toString());
        flooding.awaitClosed();
        assertTrue(flooding.lines.isEmpty());
    }

    @Test
    public void malformedOrMissingHeaderClosesTheConnection() throws Exception {
        for (String header : new String[] {"{\"VCHeaderFilesCount\": [\r\n end of header \r\n", " end of header \r\n"}) {
            Peer peer = new Peer(header);
            peer.awaitClosed();
            assertTrue(peer.lines.isEmpty());
        }
        // Even after failed headers, no wake lock stays held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void fileNameLeavingTheFolderIsRefused() throws Exception {
        // The file name climbs out of the app folder. The request is approved, yet the connection
        // closes with no received line and no file one level up.
        Peer peer = new Peer(Peer.header("peer-1", Peer.file("../escaped.txt", 4, "text/plain", 0)));
        peer.await(" can send files: YES ");
        peer.awaitClosed();
        assertFalse(peer.lines.contains(" received: 0 "));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/escaped.txt").exists());
    }
}
