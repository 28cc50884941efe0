/*
 * Adapts the framework ClipboardManager, which describes clips by MIME type, to the
 * ClipboardBackend interface. start registers this object as the primary-clip listener and passes
 * each change on to the stored ClipboardListener; stop clears the listener and unregisters. Each
 * query reads the primary clip description again, and a null description or one with no MIME types
 * counts as no content, so the query returns null.
 */
package com.telnodor.Vacuum.clipboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

@SuppressLint("NewApi")
public final class ClipboardApi11 implements
        ClipboardManager.OnPrimaryClipChangedListener, ClipboardBackend {

    private Context context;

    ClipboardListener listener;
    ClipboardManager clipboardManager;

    @SuppressWarnings("deprecation")
    public ClipboardApi11(Context context) {
        this.context = context;
        // The service is looked up through the application context, while the passed context is
        // kept for coerceToText.
        this.clipboardManager = (ClipboardManager) this.context
                .getApplicationContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
    }

    @Override
    public final void start(final ClipboardListener listener) {
        this.listener = listener;
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    @Override
    public final void stop() {
        // The listener is cleared before unregistering, so a change that still arrives after stop
        // finds no listener and is dropped in onPrimaryClipChanged.
        this.listener = null;
        clipboardManager.removePrimaryClipChangedListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final boolean hasContent() {
        ClipDescription description = clipboardManager.getPrimaryClipDescription();
        return description != null
                && description.getMimeTypeCount() > 0;
    }

    @Override
    public final String getMimeType() {
        ClipDescription description = clipboardManager
                .getPrimaryClipDescription();

        boolean hasContent = description != null
                && description.getMimeTypeCount() > 0;

        // Only the MIME type at index 0 is reported, even when the description lists several.
        return hasContent ? description.getMimeType(0) : null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final CharSequence getLabel() {
        ClipDescription description = clipboardManager
                .getPrimaryClipDescription();

        boolean hasContent = description != null
                && description.getMimeTypeCount() > 0;

        return hasContent ? description.getLabel() : null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final CharSequence getText() {
        CharSequence text = null;

        ClipDescription description = clipboardManager
                .getPrimaryClipDescription();

        boolean hasContent = description != null
                && description.getMimeTypeCount() > 0;

        if (hasContent) {
            String mimeType = description.getMimeType(0);
            if (!TextUtils.isEmpty(mimeType)) {
                // Only the first item is read, and coerceToText converts a non-text item to text
                // using the context; an empty first MIME type leaves text null.
                text = clipboardManager.getPrimaryClip().getItemAt(0)
                        .coerceToText(this.context);
            }
        }

        return text;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void setData(final byte[] data) {

        // The bytes are decoded with the platform default charset and stored as a plain-text clip
        // with a null label.
        ClipData clipData = ClipData.newPlainText(null, new String(data));

        clipboardManager.setPrimaryClip(clipData);
    }

    @Override
    public final void onPrimaryClipChanged() {
        // Change events that come before start or after stop find no listener and are ignored.
        if (this.listener != null) {
            this.listener.onChanged();
        }
    }
}
