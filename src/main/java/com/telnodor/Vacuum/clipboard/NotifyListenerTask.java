/*
 * Posted to the handler the monitor created on its constructing thread, and calls the monitor's
 * listener there if one is set.
 */
package com.telnodor.Vacuum.clipboard;

final class NotifyListenerTask implements Runnable {

    final ClipboardMonitorThread owner;

    NotifyListenerTask(ClipboardMonitorThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.listener != null) {
            this.owner.listener.onChanged();
        }
    }
}
