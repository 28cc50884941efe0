/*
 * Picks a clipboard implementation by platform level once, at construction, and forwards content
 * and MIME queries to it.
 */
package com.telnodor.Vacuum.clipboard;

import android.content.Context;
import android.os.Build;

public final class ClipboardCompat {

    public ClipboardBackend backend;

    @SuppressWarnings("deprecation")
    public ClipboardCompat(Context context) {

        // Below Honeycomb the text-only legacy manager is used; from Honeycomb on, the
        // clip-description implementation is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.backend = new ClipboardLegacy(context);
        } else {
            this.backend = new ClipboardApi11(context);
        }
    }

    public final boolean hasContent() {
        /* We query the clipboard manager metadata first before querying the actual data. */
        return backend.hasContent();
    }

    public final String getMimeType() {
        return backend.getMimeType();
    }
}
