/*
 * Tests FilesAdapter directly on a bare ListView in the Robolectric application context, with no
 * activity. Position 0 is always the clipboard row, and files follow from position 1. When there
 * are no files, a second row appears that is disabled and has a null item. The adapter's selected
 * map, keyed by list position, turns a swiped row into a view without a file name, and setItems
 * clears that map. Its transferProgress map, keyed by file name, drives isTransferring, which
 * SelectionListener.canDismiss consults before allowing a swipe.
 */
package com.telnodor.Vacuum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.service.events.TransferProgress;
import com.telnodor.Vacuum.ui.filelist.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The files list's rows: the clipboard row on top, the file rows, swiped and transferring rows. */
@RunWith(RobolectricTestRunner.class)
public class FilesAdapterTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh context, list
     * and adapter, with no selection or progress carried over.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ListView list = new ListView(context);
    private final FilesAdapter adapter = new FilesAdapter(context, list);

    /**
     * Splits the name at its first dot: "b.jpg" gives baseName "b" and extension "jpg". A name
     * without a dot makes indexOf return -1, and substring then throws. The size is fixed at 10
     * bytes.
     */
    private static FileInfo file(String name) {
        FileInfo info = new FileInfo();
        info.fileName = name;
        info.baseName = name.substring(0, name.indexOf('.'));
        info.extension = name.substring(name.indexOf('.') + 1);
        info.size = 10;
        return info;
    }

    @Test
    public void withoutFilesTheClipboardRowStandsOverADisabledNoFilesRow() {
        // Null items still yield two rows: the clipboard row and the "no files" row.
        adapter.setItems(null);
        assertEquals(2, adapter.getCount());
        assertEquals(FilesAdapter.VIEW_TYPE_CLIPBOARD_INFO, adapter.getItemViewType(0));
        assertEquals(FilesAdapter.VIEW_TYPE_NO_FILE, adapter.getItemViewType(1));
        assertTrue(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(1));
        assertNull(adapter.getItem(1));
        // Nothing is put on the clipboard in this test, and the clipboard row's description is
        // expected to read "EMPTY".
        assertEquals("EMPTY", ((TextView) adapter.getView(0, null, list).findViewById(R.id.clipboard_description)).getText());
        assertEquals(context.getString(R.string.files_empty), ((TextView) adapter.getView(1, null, list)).getText());
    }

    @Test
    public void fileRowsFollowTheClipboardRowAndASwipedRowTurnsEmptyUntilTheNextLoad() {
        FileInfo a = file("a.txt");
        FileInfo b = file("b.jpg");
        adapter.setItems(new FileInfo[] {a, b});
        // The count is the number of files plus one for the clipboard row, which is why getItem(0)
        // is null and the files sit at positions 1 and 2.
        assertEquals(3, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertSame(a, adapter.getItem(1));
        assertSame(b, adapter.getItem(2));
        // The key is the list position, so 2 marks "b.jpg", not the second file in the array.
        adapter.selected.put(2, true);
        assertEquals(FilesAdapter.VIEW_TYPE_FILE, adapter.getItemViewType(1));
        assertEquals(FilesAdapter.VIEW_TYPE_SELECTED_FILE, adapter.getItemViewType(2));
        // The swiped row's view has no file_name view at all.
        assertNull(adapter.getView(2, null, list).findViewById(R.id.file_name));
        // a recycled empty row is not taken for a file row
        View row = adapter.getView(1, adapter.getView(2, null, list), list);
        assertEquals("a", ((TextView) row.findViewById(R.id.file_name)).getText());
        // Loading the same items again drops the swipe mark, so position 2 is back to an ordinary
        // file row.
        adapter.setItems(new FileInfo[] {a, b});
        assertEquals(FilesAdapter.VIEW_TYPE_FILE, adapter.getItemViewType(2));
    }

    @Test
    public void aRowInTransferShowsItsProgressAndCannotBeSwipedUntilFinished() {
        // The fragment is never attached; it only has to carry the adapter that SelectionListener
        // reads.
        FilesFragment files = new FilesFragment();
        files.adapter = adapter;
        SelectionListener swipe = new SelectionListener(files);
        adapter.setItems(new FileInfo[] {file("a.txt")});
        // A file row can be swiped, but the clipboard row at position 0 cannot.
        assertTrue(swipe.canDismiss(1));
        assertFalse(swipe.canDismiss(0));
        // Progress is looked up by file name, "a.txt", and not by position.
        adapter.transferProgress.put("a.txt", new TransferProgress("a.txt", TransferProgress.State.PROGRESS, 40, 2048));
        assertTrue(adapter.isTransferring(1));
        assertFalse(swipe.canDismiss(1));
        View row = adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.file_transfer_progress_container).getVisibility());
        // The size shown is the 2048 carried by the progress event, which renders as 2.0 KB, not
        // the FileInfo's 10 bytes (which would show as "10 B").
        assertEquals("txt - 2.0 KB", ((TextView) row.findViewById(R.id.file_information)).getText());
        // The entry stays in the map, but the FINISHED state alone ends the transfer, so the row
        // can be swiped again.
        adapter.transferProgress.put("a.txt", new TransferProgress("a.txt", TransferProgress.State.FINISHED, 100, 2048));
        assertFalse(adapter.isTransferring(1));
        assertTrue(swipe.canDismiss(1));
    }
}
