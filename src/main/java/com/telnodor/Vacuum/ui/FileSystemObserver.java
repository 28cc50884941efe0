/*
 * Watches one path for finished writes, creations and deletions. For each such event it posts a
 * FilesFragment.FileSystemEvent on the default EventBus; the event kind and path are not passed
 * on.
 */
package com.telnodor.Vacuum.ui;

import android.os.FileObserver;

import de.greenrobot.event.EventBus;

final class FileSystemObserver extends FileObserver {
    final FilesFragment files;

    FileSystemObserver(final FilesFragment filesFragment, final String path) {
        super(path,
            // Events to watch for
            FileObserver.CLOSE_WRITE | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF
        );

        this.files = filesFragment;
    }

    @Override
    public final void onEvent(final int event, final String path) {
        EventBus.getDefault().post(new FilesFragment.FileSystemEvent());
    }
}
