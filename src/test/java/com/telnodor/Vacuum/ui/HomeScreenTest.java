/*
 * Drives HomeActivity through the package's launch intent, using real files written into the app's
 * folder on external storage and a clip placed on the clipboard. The first test checks the files
 * list: the clipboard row comes first, then files from newest to oldest by last-modified time. It
 * also checks that a new file shows up without any action, that long clicks start SendActivity
 * with a file stream or the clip's text, and how swiping behaves with and without undo. The second
 * test checks that a service connection is still bound after the share screen returns with a
 * cancelled result. TrustedDevicesTest reuses the swipe helper.
 */
package com.telnodor.Vacuum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnodor.Vacuum.Host;
import com.telnodor.Vacuum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The folder the home screen's list shows; SendTest looks for received files under the same
     * path.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.telnodor.Vacuum");

    @After
    public void tearDown() {
        Host.shutdown();
    }

    /**
     * Creates the folder if needed, writes the text as UTF-8, then sets the last-modified time so
     * the test controls the list order.
     */
    private File write(String name, String text, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        file.setLastModified(modified);
        return file;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Simulates a rightward swipe along the row's vertical middle. It sends DOWN at x 10, MOVE at
     * 40 and 200, and UP at 300, at t, t+20, t+40 and t+60 ms, recycling each event after it is
     * dispatched.
     */
    static void swipe(ListView list, int position) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = {10, 40, 200, 300};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last is UP, and every event in between is MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        Host.settle();
    }

    @Test
    public void filesList() throws Exception {
        Host.connectWifi();
        // The modified times are 1,000,000 ms and 2,000,000 ms, so "new.png" must be listed above
        // "old.txt". The sizes are 3 bytes and 5 bytes, which are checked below as "3 B" and "5
        // B".
        File old = write("old.txt", "abc", 1000000L);
        write("new.png", "12345", 2000000L);
        ClipboardManager clipboard = (ClipboardManager) Host.context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "hello"));
        Intent launch = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // Three rows means the clipboard row plus the two files.
        Host.await("the files", () -> list.getChildCount() == 3);

        // The clip's label, "note", is shown after "Clipboard: ", and a plain-text clip is
        // described as "TXT".
        assertEquals("Clipboard: note", text(list.getChildAt(0), R.id.clipboard_name));
        assertEquals("TXT", text(list.getChildAt(0), R.id.clipboard_description));
        assertEquals("new", text(list.getChildAt(1), R.id.file_name));
        assertEquals("png - 5 B", text(list.getChildAt(1), R.id.file_information));
        assertEquals(R.drawable.icon_image, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("old", text(list.getChildAt(2), R.id.file_name));
        assertEquals("txt - 3 B", text(list.getChildAt(2), R.id.file_information));
        assertEquals(R.drawable.icon_text, shadowOf(((ImageView) list.getChildAt(2).findViewById(R.id.file_icon)).getDrawable()).getCreatedFromResId());

        // The current time makes "doc.pdf" the newest file, so it takes row 1 and pushes "old.txt"
        // down to row 3.
        write("doc.pdf", "1", System.currentTimeMillis());
        Host.await("the new file", () -> list.getChildCount() == 4);
        assertEquals("doc", text(list.getChildAt(1), R.id.file_name));

        // Row 3 now holds "old.txt", so its long click must send that file's Uri.
        list.getChildAt(3).performLongClick();
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(Uri.fromFile(old), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A long click on the clipboard row shares the clip's text as text/plain, not a stream.
        list.getChildAt(0).performLongClick();
        send = shadowOf(home).getNextStartedActivity();
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());

        // The first swipe is undone, and the file must survive six seconds of looper time. The
        // second swipe is left alone, and after six seconds the file is deleted and its row
        // removed.
        swipe(list, 3);
        View undoBar = home.findViewById(R.id.undobar);
        assertEquals(View.VISIBLE, undoBar.getVisibility());
        undoBar.findViewById(R.id.undobar_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.settle();
        assertTrue(old.exists());
        swipe(list, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.await("the file gone", () -> list.getChildCount() == 3);
        assertFalse(old.exists());
    }

    @Test
    public void shareWithNoTrustedDeviceKeepsHomeBoundOnceItReturns() throws Exception {
        Host.connectWifi();
        write("a.txt", "abc", 1000000L);
        Intent launch = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        HomeActivity home = screen.get();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // A non-null item at position 1 means a file row; the "no files" row has a null item, as
        // FilesAdapterTest shows.
        Host.await("the file", () -> list.getChildCount() == 2 && list.getAdapter().getItem(1) != null);
        list.getChildAt(1).performLongClick();
        Intent send = shadowOf(home).getNextStartedActivityForResult().intent;
        screen.pause().stop();
        Host.settle();
        screen.restart();
        shadowOf(home).receiveResult(send, Activity.RESULT_CANCELED, null);
        screen.resume();
        Host.settle();
        screen.pause();
        Host.settle();
        // Checked after pause and before stop, so only the binding that outlives pause is tested.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        screen.stop().destroy();
    }
}
