/*
 * Common contract for clipboard implementations: change notification through start and stop,
 * writing, and content queries.
 */
package com.telnodor.Vacuum.clipboard;

public interface ClipboardBackend {

    void start(final ClipboardListener l);

    void stop();

    void setData(final byte[] data);

    boolean hasContent();

    CharSequence getText();

    String getMimeType();

    CharSequence getLabel();
}
