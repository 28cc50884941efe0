/*
 * Callback with no arguments, invoked when the clipboard contents change.
 */
package com.telnodor.Vacuum.clipboard;

public interface ClipboardListener {
    public abstract void onChanged();
}
