/*
 * Ends the looper of whichever thread runs it; ClipboardUpdater posts it to stop its own loop.
 */
package com.telnodor.Vacuum.service;

import android.os.Looper;

final class QuitLooperTask implements Runnable {

    final ClipboardUpdater owner;

    QuitLooperTask(ClipboardUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Looper.myLooper().quit();
    }
}
