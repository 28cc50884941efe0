/*
 * Implements ClipboardBackend over the older text-only clipboard manager, which has no change
 * callback. start runs a monitor thread that polls for changes and reports them to the listener,
 * and stop asks that thread to quit.
 */
package com.telnodor.Vacuum.clipboard;

import android.content.Context;

public final class ClipboardLegacy implements ClipboardBackend {

    private Context context;

    private android.text.ClipboardManager clipboardManager;

    private ClipboardMonitorThread monitor;

    @SuppressWarnings("deprecation")
    public ClipboardLegacy(Context context) {
        this.context = context;
        this.clipboardManager = (android.text.ClipboardManager) this.context
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public final void start(final ClipboardListener l) {
        monitor = new ClipboardMonitorThread(this.context, l);
        monitor.start();
    }

    @Override
    public final void stop() {
        // The null check means stop does nothing before start or on a repeated call; the reference
        // is cleared so a later start creates a new monitor.
        if (monitor != null) {
            monitor.quit();
            monitor = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean hasContent() {
        return clipboardManager.hasText();
    }

    @Override
    public final String getMimeType() {
        // This manager holds only text, so the type is fixed, and getLabel has no label to return.
        return "text/plain";
    }

    @Override
    public final CharSequence getLabel() {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final CharSequence getText() {
        return clipboardManager.getText();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void setData(final byte[] data) {
        // The bytes are decoded with the platform default charset.
        clipboardManager.setText(new String(data));
    }
}
