/*
 * Background looper thread that writes incoming clipboard data on its own queue. postClipboardData
 * and quit are called from other threads and lock this object against run(), which creates the
 * Handler under the same lock. Until the Handler exists, posted data is dropped and a quit is
 * remembered in quitPending.
 */
package com.telnodor.Vacuum.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import com.util.log.Logger;

final class ClipboardUpdater extends Thread {

    private Handler handler;
    private boolean quitPending;
    Context context;

    public ClipboardUpdater(Context ctx) {
        context = ctx;
    }

    /**
     * Drops the data silently if run() hasn't created the handler yet, or if the thread was never
     * started.
     */
    public final synchronized void postClipboardData(String requestId, byte[] data, String label) {
        if (handler != null) {
            handler.post(new ClipboardTask(this, data, label, requestId));
        }
    }

    public final synchronized void quit() {
        if (handler == null) {
            quitPending = true;
        } else {
            // The task is queued behind any ClipboardTask already posted, so those writes run
            // before the looper quits.
            handler.post(new QuitLooperTask(this));
        }
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // If quit() came before the thread started, no looper is prepared and the thread ends at
        // once.
        if (!quitPending) {
            try {
                Looper.prepare();
                synchronized (this) {
                    handler = new Handler();
                    // quit() may have come after the check above.
                    if (quitPending) {
                        handler.post(new QuitLooperTask(this));
                    }
                }
                Looper.loop();
            } catch (Throwable error) {
                Logger.warn("ClipboardUpdater", "Error -- " + error.getMessage());
            }
        }
    }
}
