package com.telnodor.Vacuum.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnodor.Vacuum.Host;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.TrustedDevice;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.service.DiscoveryRegistry;
import com.telnodor.Vacuum.service.events.TransferRequest;
import com.telnodor.Vacuum.service.events.TransferResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import javax.jmdns.JmDNS;

import de.greenrobot.event.EventBus;

/**
 * Job 6: the send screen, opened by a share intent, sends to the peer tapped in its list. The
 * receiving peer is the app's own server on 127.0.0.1, or a socket of the test's on port 1243 once
 * that server is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * The non-ASCII characters must reach the clipboard unchanged, because the final check
     * compares with equals.
     */
    private static final String TEXT = "some text: Grüße, привет, 世界";
    private JmDNS peers;
    private ServerSocket fakePeer;
    /**
     * Set by onEvent when the app's server posts a TransferRequest; only refusingPeerShowsRefused
     * registers for it.
     */
    private TransferRequest request;
    /**
     * Every screen that was opened is kept here so that tearDown can destroy each one.
     */
    private final List<ActivityController<SendActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // "sender-1" is the deviceID that the first test adds as a trusted device.
        Settings.Secure.putString(Host.context().getContentResolver(), "android_id", "sender-1");
        peers = JmDNS.create(InetAddress.getByName("127.0.0.1"));
        peers.registerService(DiscoveryTest.peer("Peer", "pc", "Windows", "1.1"));
        Host.connectWifi();
        // Found before the screen opens, so the refresh it asks for lists the peer too.
        Host.await("the peer", () -> DiscoveryRegistry.getInstance().getServices() != null);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<SendActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        if (fakePeer != null) {
            fakePeer.close();
        }
        peers.close();
        Host.shutdown();
    }

    @Test
    public void sendsFilesAndTextToTheTappedPeerAndCloses() throws Exception {
        TrustedDevice me = new TrustedDevice();
        me.deviceID = "sender-1";
        TrustedDevices.addTrustedDevice(Host.context(), me);
        // The files go into the cache dir as random bytes, 10000, 3 and 70000 bytes long.
        Uri one = file("one.txt", 10000), two = file("two.txt", 3), three = file("three.txt", 70000);
        // A content stream may tell fewer bytes available than it holds.
        Uri four = Uri.parse("content://com.telnodor.Vacuum.test/four.txt");
        byte[] fourBytes = new byte[9000];
        new Random(4).nextBytes(fourBytes);
        shadowOf(Host.context().getContentResolver()).registerInputStreamSupplier(four, () -> new SequenceInputStream(
                new ByteArrayInputStream(fourBytes, 0, 100), new ByteArrayInputStream(fourBytes, 100, 8900)));
        // The four shares are: one file stream, two streams in one SEND_MULTIPLE, text, and a
        // content stream.
        Intent[] shares = {
            new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, one),
            new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(two, three))),
            textShare(),
            new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, four),
        };
        String completed = text(R.string.transfer_completed);
        for (Intent share : shares) {
            SendActivity activity = openAndTap(share);
            // follow records only changes, so this asserts the exact sequence: empty, waiting for
            // confirmation, progress, completed, with no other state in between.
            assertEquals(Arrays.asList("", text(R.string.transfer_waiting_confirmation), "progress", completed),
                    follow(activity, completed));
            // One second of looper time after completion must be enough for the screen to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(activity.isFinishing());
        }
        // Each received file has the same last path segment under the app's external storage
        // folder and must match the sent bytes exactly.
        for (Uri sent : new Uri[] {one, two, three}) {
            File received = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/com.telnodor.Vacuum/" + sent.getLastPathSegment());
            assertArrayEquals(Files.readAllBytes(new File(sent.getPath()).toPath()), Files.readAllBytes(received.toPath()));
        }
        File receivedFour = new File(Environment.getExternalStorageDirectory(), "Android/data/com.telnodor.Vacuum/four.txt");
        assertArrayEquals(fourBytes, Files.readAllBytes(receivedFour.toPath()));
        ClipboardManager clipboard = (ClipboardManager) Host.context().getSystemService(Context.CLIPBOARD_SERVICE);
        Host.await("the text on the clipboard", () -> clipboard.hasPrimaryClip()
                && TEXT.equals(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText())));
    }

    @Test
    public void refusingPeerShowsRefused() throws Exception {
        // The receiving side is the app itself, so the test catches its TransferRequest through
        // EventBus and answers it with a refusal.
        EventBus.getDefault().register(this);
        SendActivity activity = openAndTap(textShare());
        follow(activity, text(R.string.transfer_waiting_confirmation));
        // The request may be posted after the waiting state is already shown, so the test waits
        // for it separately.
        Host.await("the request", () -> request != null);
        EventBus.getDefault().post(new TransferResponse(request, false));
        follow(activity, text(R.string.transfer_refused));
    }

    /**
     * This EventBus finds subscribers by their public methods named onEvent and picks which one to
     * call by the event's type.
     */
    public void onEvent(TransferRequest request) {
        this.request = request;
    }

    @Test
    public void unreachablePeerShowsTheError() throws Exception {
        // The screen is opened while the app's server still advertises the peer. Then the server
        // is stopped and the test's socket closed, so nothing listens on port 1243 when the row is
        // tapped.
        SendActivity activity = open(textShare());
        stopOwnServer();
        fakePeer.close();
        tap(activity);
        follow(activity, text(R.string.transfer_error_occured));
    }

    @Test
    public void cancelStopsARunningSend() throws Exception {
        // 32 << 20 is 33,554,432 bytes. That is big enough that the send is still running when
        // cancel is clicked.
        int size = 32 << 20;
        SendActivity activity = open(new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, file("big.bin", size)));
        stopOwnServer();
        tap(activity);
        try (Socket socket = fakePeer.accept()) {
            InputStream in = socket.getInputStream();
            readHeader(in);
            // This exact reply is accepted: the permission line with YES, then the confirmation
            // line.
            socket.getOutputStream().write("\r\n can send files: YES \r\n\r\n transfer confirmation \r\n".getBytes());
            follow(activity, "progress");
            activity.findViewById(R.id.cancel_button).performClick();
            assertTrue(activity.isFinishing());
            long total = 0;
            // Reads until read returns an empty array, that is, until the stream ends. Fewer bytes
            // than the file size show that cancel stopped the send.
            for (byte[] bytes; (bytes = read(in)).length > 0; ) {
                total += bytes.length;
            }
            assertTrue(total < size);
        }
    }

    /** The reply must be the permission YES and then the confirmation, each exactly. */
    @Test
    public void anyOtherReplyIsADecline() throws Exception {
        SendActivity activity = open(textShare());
        stopOwnServer();
        // Each of these replies is refused: an empty reply, YES without a confirmation, a
        // different confirmation word, and a lowercase "yes".
        String[] replies = {
            "",
            "\r\n can send files: YES \r\n",
            "\r\n can send files: YES \r\n\r\n transfer confirmed \r\n",
            "\r\n can send files: yes \r\n\r\n transfer confirmation \r\n",
        };
        for (String reply : replies) {
            tap(activity);
            try (Socket socket = fakePeer.accept()) {
                readHeader(socket.getInputStream());
                socket.getOutputStream().write(reply.getBytes());
            }
            // The same activity is tapped again on each round, and every round must pass through
            // waiting for confirmation and end in refused.
            follow(activity, text(R.string.transfer_waiting_confirmation));
            follow(activity, text(R.string.transfer_refused));
        }
    }

    /**
     * Each chunk is searched on its own, so the marker has to arrive within a single read.
     */
    private static void readHeader(InputStream in) throws Exception {
        while (!new String(read(in)).contains(" end of header ")) {
        }
    }

    /**
     * Makes one read of up to 64 KiB and returns only the bytes read; -1 at the end of the stream
     * gives an empty array.
     */
    private static byte[] read(InputStream in) throws Exception {
        byte[] buffer = new byte[65536];
        int n = in.read(buffer);
        return Arrays.copyOf(buffer, Math.max(n, 0));
    }

    /** Stops the app's server by taking Wi-Fi away, and takes port 1243 for the test's peer. */
    private void stopOwnServer() {
        Host.disconnectWifi();
        // Binding is retried until it succeeds, since the app's server may still hold the port
        // just after Wi-Fi is taken away.
        Host.await("port 1243", () -> {
            try {
                fakePeer = new ServerSocket();
                fakePeer.bind(new InetSocketAddress("127.0.0.1", 1243));
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static Intent textShare() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, TEXT).putExtra(Intent.EXTRA_SUBJECT, "note");
    }

    private SendActivity open(Intent share) {
        screens.add(Robolectric.buildActivity(SendActivity.class, share).setup());
        SendActivity activity = screens.get(screens.size() - 1).get();
        // The screen is only used once its adapter lists exactly the one advertised peer.
        Host.await("the peer", () -> activity.adapter.getCount() == 1);
        return activity;
    }

    private static void tap(SendActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Clicks position 0 with no view and id 0.
        list.performItemClick(null, 0, 0);
    }

    private SendActivity openAndTap(Intent share) {
        SendActivity activity = open(share);
        tap(activity);
        return activity;
    }

    /**
     * Runs the main looper one task at a time until the peer's row shows the given state, and
     * returns each state it showed on the way.
     */
    private static List<String> follow(SendActivity activity, String state) throws Exception {
        // Starts from the row's current state and gives up after 20 seconds of wall time. When the
        // looper is idle, it sleeps 5 ms so background threads can post work. It records a state
        // only when it differs from the last one, so a result looks like ["", waiting, "progress",
        // completed].
        List<String> seen = new ArrayList<>();
        seen.add(shown(activity));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!seen.get(seen.size() - 1).equals(state)) {
            assertTrue("waiting for " + state + ", saw " + seen, System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            looper.runOneTask();
            String now = shown(activity);
            if (!now.equals(seen.get(seen.size() - 1))) {
                seen.add(now);
            }
        }
        return seen;
    }

    /** The state the adapter's row for the first peer shows: its text, "progress" or "". */
    private static String shown(SendActivity activity) {
        // A fresh row is built from the adapter on every call, so the state reflects the adapter's
        // data even before the list itself redraws.
        View row = activity.adapter.getView(0, null, (ListView) activity.findViewById(android.R.id.list));
        TextView state = (TextView) row.findViewById(R.id.transfer_state);
        // Visible state text wins over the progress view; when neither is visible, the state is
        // "".
        if (state.getVisibility() == View.VISIBLE) {
            return state.getText().toString();
        }
        return row.findViewById(R.id.transfer_progress).getVisibility() == View.VISIBLE ? "progress" : "";
    }

    private static String text(int id) {
        return Host.context().getString(id);
    }

    private static Uri file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes each file's content the same on every run.
        new Random(size).nextBytes(bytes);
        File file = new File(Host.context().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }
}
