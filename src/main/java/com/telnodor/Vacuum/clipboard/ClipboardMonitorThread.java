package com.telnodor.Vacuum.clipboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;

import com.util.log.Logger;

/**
 * Polls the text clipboard once a second on its own looper and reports changes on the thread that
 * built it.
 */
final class ClipboardMonitorThread extends Thread {

    ClipboardListener listener;
    ClipboardManager clipboardManager;

    // Poll task used to check for clipboard updates.
    Runnable pollTask = new ClipboardPollTask(this);

    private boolean quitRequested;

    // We store the handler for the clipboard monitor thread,
    // this will be initialized as soon as the thread's loop code runs,
    // and used mostly to cancel polling again.
    Handler handler;

    // This is used to notify the main (UI) thread upon data changes.
    private Handler mainHandler;

    /**
     * Last seen text; it starts null, so the first poll that finds text counts as a change.
     */
    String lastText;

    public ClipboardMonitorThread(Context context, ClipboardListener l) {
        this.listener = l;
        // This Handler binds to the constructing thread's Looper, so construct on a thread that
        // has one, such as the UI thread.
        this.mainHandler = new Handler();
        this.clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Cancels the monitor.
     */
    public final synchronized void quit() {
        // Holding this monitor keeps this check ordered against the handler being published in
        // run().
        if (this.handler == null) {
            /*
             * Looper wasn't initialized yet. We'll quit as soon as the Looper
             * is initialized.
             */
            this.quitRequested = true;
        } else {
            /*
             * Looper is initialized, we can quit it from our own thread.
             */
            this.handler.post(new StopLooperTask(this));
        }
    }

    /**
     * All polling and the quit request run on this thread's looper, which is why quit() posts
     * instead of stopping directly.
     */
    @SuppressWarnings("static-access")
    @Override
    public final void run() {
        // Ensure that we run at somewhat lower priority to not
        // strain resources too much.
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Don't start the looper if the quit function of our thread was already
        // called.
        if (!this.quitRequested) {
            try {
                // The looper must be prepared before the Handler below is created, or the Handler
                // has no looper.
                Looper.prepare();

                // Publish the handler so quit() can post to this thread's looper.
                synchronized (this) {
                    this.handler = new Handler();
                    // quit() may have come after the check above.
                    if (this.quitRequested) {
                        this.handler.post(new StopLooperTask(this));
                    }
                }

                // The first poll runs one second after start; each poll schedules the next one.
                this.handler.postDelayed(pollTask, 1000);

                Looper.loop();

            } catch (Throwable e) {
                // Any failure ends the thread after logging; polling does not restart.
                Logger.warn("ClipboardMonitorThread",
                        "Error -- " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the listener on the UI thread about the clipboard data change.
     */
    final synchronized void notifyListener() {
        // Posting to the main handler makes listeners run on the constructing thread, not the poll
        // thread.
        this.mainHandler.post(new NotifyListenerTask(this));
    }
}
