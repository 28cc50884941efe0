package com.telnodor.Vacuum.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.listview.swipe.dismiss.SwipeDismissTouchListener;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.clipboard.ClipboardCompat;
import com.telnodor.Vacuum.clipboard.ClipboardListener;
import com.telnodor.Vacuum.service.events.TransferProgress;
import com.telnodor.Vacuum.ui.filelist.FileInfo;
import com.telnodor.Vacuum.ui.widgets.OnUndoDismissListener;
import com.telnodor.Vacuum.ui.widgets.OnUndoListener;
import com.telnodor.Vacuum.ui.widgets.UndoBar;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * Lists the received files under the clipboard row. It follows the folder, the clipboard and
 * incoming transfers; swiped files are deleted once the undo bar goes.
 */
public class FilesFragment extends SherlockFragment
        implements OnUndoListener, OnUndoDismissListener, ClipboardListener {

    /**
     * Posted by FileSystemObserver for any change in the received-files folder.
     */
    public static class FileSystemEvent {
    }

    FilesAdapter adapter;
    ClipboardCompat clipboard;
    UndoBar undoBar;
    private FileSystemObserver fileSystemObserver;

    private String getFolder() {
        return Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_files_list, container, false);
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        undoBar = (UndoBar) rootView.findViewById(R.id.undobar);
        adapter = new FilesAdapter(getActivity(), listView);
        listView.setAdapter(adapter);
        undoBar.setOnUndoClickListener(this);
        undoBar.setOnUndoDismissListener(this);
        SwipeDismissTouchListener swipeTouchListener = new SwipeDismissTouchListener(listView, new SelectionListener(this));
        listView.setOnScrollListener(swipeTouchListener.getScrollListener());
        listView.setOnTouchListener(new ListTouchListener(this, swipeTouchListener));
        listView.setOnItemLongClickListener(new FileLongClickListener(this));
        clipboard = new ClipboardCompat(getActivity());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, new FilesLoaderCallbacks(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        clipboard.backend.start(this);
        new File(getFolder()).mkdirs();
        fileSystemObserver = new FileSystemObserver(this, getFolder());
        fileSystemObserver.startWatching();
        reload();
    }

    @Override
    public void onPause() {
        fileSystemObserver.stopWatching();
        clipboard.backend.stop();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4242) {
            ((HomeActivity) getActivity()).keepBoundOnPause = true;
        }
    }

    private void reload() {
        Loader<FileInfo[]> loader = getLoaderManager().getLoader(0);
        if (loader != null) {
            loader.onContentChanged();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FileSystemEvent event) {
        reload();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TransferProgress progress) {
        adapter.transferProgress.put(progress.getFileName(), progress);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onUndo() {
        adapter.selected.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onDismiss() {
        Integer[] positions = adapter.getSelectedPositions();
        if (positions != null) {
            for (Integer position : positions) {
                FileInfo info = (FileInfo) adapter.getItem(position);
                if (info != null) {
                    new File(getFolder(), info.fileName).delete();
                }
            }
            adapter.selected.clear();
            reload();
        }
    }
}
