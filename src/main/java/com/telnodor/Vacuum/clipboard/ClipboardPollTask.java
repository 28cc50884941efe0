/*
 * Runs on the monitor thread's looper about once a second. It compares the clipboard text with the
 * last text seen, and when they differ it stores the new text and asks the monitor to notify the
 * listener.
 */
package com.telnodor.Vacuum.clipboard;

final class ClipboardPollTask implements Runnable {

    final ClipboardMonitorThread owner;

    ClipboardPollTask(ClipboardMonitorThread owner) {
        this.owner = owner;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void run() {
        if (this.owner.clipboardManager.hasText()) {
            String text = this.owner.clipboardManager.getText().toString();

            // The first read counts as a change because lastText starts null. While hasText is
            // false, lastText is kept, so text that is cleared and then set again unchanged is not
            // reported.
            boolean changed = this.owner.lastText == null && text != null
                    || this.owner.lastText != null
                    && !this.owner.lastText.equals(text);

            if (changed) {
                this.owner.lastText = text;
                this.owner.notifyListener();
            }
        }

        // Restart at the end so we don't interfere with the execution time
        // of the poll task.
        this.owner.handler.postDelayed(this.owner.pollTask, 1000);
    }
}
