package com.telnodor.Vacuum.ui;

import android.os.Environment;

import com.telnodor.Vacuum.ui.filelist.FileInfo;
import com.telnodor.Vacuum.ui.filelist.FileListLoader;

final class FilesLoaderCallbacks implements android.support.v4.app.ab<FileInfo[]> {
    final FilesFragment files;

    private FilesLoaderCallbacks(final FilesFragment filesFragment) {
        this.files = filesFragment;
    }

    /**
     * Only forwards to the private constructor; the byte value is ignored.
     */
    FilesLoaderCallbacks(final FilesFragment filesFragment, final byte unused) {
        this(filesFragment);
    }

    @Override
    public final void a(final Object result) {
        FileInfo[] items = (FileInfo[]) result;
        this.files.adapter.setItems(items);
    }

    @Override
    public final android.support.v4.a.c<FileInfo[]> a() {
        // Loads from the app's directory under external storage; FileLongClickListener builds
        // paths from the same root.
        return new FileListLoader(this.files.getActivity(), Environment.getExternalStorageDirectory() + "/Android/data/" + files.getActivity().getPackageName() + "/");
    }

    @Override
    public final void b() {
        // Passing null makes the adapter show its no-files row.
        this.files.adapter.setItems(null);
    }

}
