/*
 * Posted to the monitor thread's handler; it quits that thread's looper, so polling ends and run
 * returns.
 */
package com.telnodor.Vacuum.clipboard;

import android.os.Looper;

final class StopLooperTask implements Runnable {

    final ClipboardMonitorThread owner;

    StopLooperTask(ClipboardMonitorThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Looper.myLooper().quit();
    }
}
