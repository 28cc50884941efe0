/*
 * Links swipe-to-dismiss on the file list to FilesAdapter's selection. Swiped positions are marked
 * selected, so they redraw as empty rows. The undo bar then shows how many rows are selected in
 * total, earlier swipes included.
 */
package com.telnodor.Vacuum.ui;

import com.listview.swipe.dismiss.OnSwipeDismissListener;

final class SelectionListener implements OnSwipeDismissListener {
    final FilesFragment files;

    SelectionListener(final FilesFragment filesFragment) {
        this.files = filesFragment;
    }

    @Override
    public final void onDismiss(final int[] reverseSortedPositions) {
        for (int i : reverseSortedPositions) {
            this.files.adapter.selected.put(Integer.valueOf(i), Boolean.TRUE);
        }

        this.files.adapter.notifyDataSetChanged();
        this.files.undoBar.setUndoTankSize(this.files.adapter.getSelectedPositions().length);
        this.files.undoBar.show();
    }

    @Override
    public final boolean canDismiss(final int position) {
        // Only file rows not in transfer can be swiped; clipboard and placeholder rows never can.
        return (! this.files.adapter.isTransferring(position)) && ((this.files.adapter.getItemViewType(position) != FilesAdapter.VIEW_TYPE_NO_FILE) && (this.files.adapter.getItemViewType(position) != FilesAdapter.VIEW_TYPE_CLIPBOARD_INFO));
    }
}
