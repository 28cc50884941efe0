/*
 * Connects the fragment's loader to FilesAdapter. The loader lists the app's folder under external
 * storage, /Android/data/<package>/, and each finished load replaces the adapter's items. A reset
 * passes null, which shrinks the list to the clipboard and placeholder rows and clears selections
 * and progress.
 */
package com.telnodor.Vacuum.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.telnodor.Vacuum.ui.filelist.FileInfo;
import com.telnodor.Vacuum.ui.filelist.FileListLoader;

final class FilesLoaderCallbacks implements LoaderManager.LoaderCallbacks<FileInfo[]> {
    final FilesFragment files;

    FilesLoaderCallbacks(final FilesFragment filesFragment) {
        this.files = filesFragment;
    }

    @Override
    public final void onLoadFinished(final Loader<FileInfo[]> loader, final FileInfo[] result) {
        this.files.adapter.setItems(result);
    }

    @Override
    public final Loader<FileInfo[]> onCreateLoader(final int id, final Bundle args) {
        return new FileListLoader(this.files.getActivity(), Environment.getExternalStorageDirectory() + "/Android/data/" + files.getActivity().getPackageName() + "/");
    }

    @Override
    public final void onLoaderReset(final Loader<FileInfo[]> loader) {
        this.files.adapter.setItems(null);
    }

}
