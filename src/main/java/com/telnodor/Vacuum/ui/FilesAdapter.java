/*
 * Backs the file list with a fixed layout: row 0 always shows the clipboard, and the other rows
 * show the loaded files, or a single placeholder row when there are none. Adapter position p maps
 * to items[p - 1]. The selected and transferProgress maps hold per-row swipe state and per-file
 * transfer state beside the array. setItems replaces the data and resets both maps, and
 * getItemViewType decides which of the four row layouts getView builds. SelectionListener,
 * FileLongClickListener and FilesLoaderCallbacks read and drive this state from the fragment.
 */
package com.telnodor.Vacuum.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.service.events.TransferProgress;
import com.telnodor.Vacuum.ui.filelist.FileInfo;
import com.telnodor.Vacuum.util.SizeFormatter;
import com.telnodor.Vacuum.clipboard.ClipboardCompat;

import java.util.HashMap;
import java.util.Set;

public final class FilesAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
    /**
     * View type ids must stay within 0..3 to match getViewTypeCount, because ListView uses them to
     * index its recycle bins.
     */
    public static final int VIEW_TYPE_FILE = 0;
    public static final int VIEW_TYPE_SELECTED_FILE = 1;
    public static final int VIEW_TYPE_CLIPBOARD_INFO = 2;
    public static final int VIEW_TYPE_NO_FILE = 3;

    private Context context;
    private FileInfo[] items;

    private LayoutInflater inflater;

    /**
     * Keys are adapter positions, not indexes into items, of rows that were swiped away; such rows
     * render as an empty view.
     */
    HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
    /**
     * Keyed by FileInfo.fileName, so progress stays tied to a file whatever row it is in.
     */
    HashMap<String, TransferProgress> transferProgress = new HashMap<String, TransferProgress>();
    private ClipboardCompat clipboard;

    public FilesAdapter(final Context context, final ListView listView) {
        this.context = context;
        this.clipboard = new ClipboardCompat(this.context);

        inflater = LayoutInflater.from(this.context);

        // Registering here makes onMovedToScrapHeap run for every row this ListView recycles.
        listView.setRecyclerListener(this);
    }

    public final boolean isTransferring(final int position) {
        // Starts true, so only proven cases clear it: non-file rows, an empty list, or a file with
        // no progress or a FINISHED one.
        boolean transferring = true;
        final int type = getItemViewType(position);
        if (type == VIEW_TYPE_CLIPBOARD_INFO || type == VIEW_TYPE_NO_FILE) {
            transferring = false;
        } else {
            if (items == null || items.length == 0) {
                transferring = false;
            } else {
                // Example: with items [a, b], position 2 looks up the progress for b's fileName.
                final TransferProgress tp = this.transferProgress.get(items[position - 1].fileName);
                if (tp == null || tp.getState() == TransferProgress.State.FINISHED) {
                    transferring = false;
                }
            }
        }
        return transferring;
    }

    public final Integer[] getSelectedPositions() {
        // Returns null rather than an empty array when nothing is selected, so callers must check
        // before using length.
        Integer[] positions = null;
        Set<Integer> selectedSet = this.selected.keySet();
        if (selectedSet != null && selectedSet.size() != 0) {
            positions = selectedSet.toArray(new Integer[selectedSet.size()]);
        }
        return positions;
    }

    public final void setItems(final FileInfo[] items) {
        this.items = items;

        // Old positions and progress entries would point at the wrong rows after a reload, so both
        // maps are emptied.
        this.selected.clear();
        this.transferProgress.clear();

        // An empty result invalidates the data instead of reporting a change; getCount still
        // returns 2, for the clipboard and placeholder rows.
        if (this.items == null || this.items.length == 0) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 4;
    }

    @Override
    public final int getItemViewType(final int position) {
        // Position 0 wins over every other rule, so the clipboard row never counts as selected or
        // empty.
        if (position == 0) {
            return VIEW_TYPE_CLIPBOARD_INFO;
        } else if (items == null || items.length == 0) {
            return VIEW_TYPE_NO_FILE;
        }

        if (this.selected.containsKey(Integer.valueOf(position))) {
            return VIEW_TYPE_SELECTED_FILE;
        } else {
            return VIEW_TYPE_FILE;
        }
    }

    @Override
    public final int getCount() {
        // Examples: 3 items give 4 rows; null or 0 items give 2 rows, the second being the
        // placeholder.
        int size = 0;
        if (this.items != null) {
            size = this.items.length;
        }
        if (size == 0) {
            size = 1;
        }

        // there is +1 the first row for clipboard info
        return 1 + size;
    }

    @Override
    public final Object getItem(final int position) {
        Object object = null;

        // Row 0, the placeholder and any position outside the array return null.
        if (position != 0) {
            final int dataPosition = position - 1;
            if (this.items != null && dataPosition >= 0 && dataPosition < this.items.length) {
                object = this.items[dataPosition];
            }
        }

        return object;
    }

    @Override
    public final long getItemId(final int position) {
        // Ids are just positions, so they do not follow a file when the list changes.
        return position;
    }

    @Override
    public final boolean isEnabled(final int position) {
        // The placeholder row cannot be clicked.
        return getItemViewType(position) != VIEW_TYPE_NO_FILE;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // False because the placeholder row is disabled, which makes ListView ask isEnabled for
        // each row.
        return false;
    }

    @Override
    @SuppressLint("NewApi")
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;

        if (position == 0) {
            // The clipboard row is inflated fresh on every call and ignores convertView, so its
            // text always reflects the current clipboard.
            view = inflater.inflate(R.layout.row_file_list_item_clipboard, parent, false);

            final TextView title = (TextView) view.findViewById(R.id.clipboard_name);
            final TextView subtitle = (TextView) view.findViewById(R.id.clipboard_description);

            if (! this.clipboard.hasContent()) {
                subtitle.setText("EMPTY");
            } else {
                final CharSequence label = this.clipboard.backend.getLabel();
                // A null or empty label falls back to the plain clipboard title.
                if (label == null || label.length() <= 0) {
                    title.setText(R.string.clipboard);
                } else {
                    title.setText(this.context.getResources().getString(R.string.clipboard_with_name, label));
                }

                final String mimeType = this.clipboard.getMimeType();
                if (TextUtils.isEmpty(mimeType)) {
                    subtitle.setText("UNKNOWN");
                } else {
                    // The subtitle shows the upper-cased extension the MIME type maps to, or
                    // UNKNOWN when either the type or its mapping is empty.
                    final String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    if (TextUtils.isEmpty(extension)) {
                        subtitle.setText("UNKNOWN");
                    } else {
                        subtitle.setText(extension.toUpperCase());
                    }
                }
            }
        } else {
            if (this.items == null || this.items.length == 0) {
                view = inflater.inflate(R.layout.row_file_list_item_no_files, parent, false);
            } else {
                if (this.selected.containsKey(Integer.valueOf(position))) {
                    // A swiped row is drawn as an empty view for as long as its position stays in
                    // selected.
                    view = inflater.inflate(R.layout.empty_view, parent, false);
                } else {
                    final int dataPosition = position - 1;
                    FileViewHolder holder = null;
                    // A convertView is reused only if it carries a FileViewHolder tag. Clipboard,
                    // placeholder and empty rows have none, so they force a new inflate.
                    if (view != null && view.getTag(R.id.itemview_data) != null) {
                        holder = (FileViewHolder) view.getTag(R.id.itemview_data);
                    } else {
                        view = inflater.inflate(R.layout.row_files_list_item, parent, false);

                        holder = new FileViewHolder();
                        holder.icon = (ImageView) view.findViewById(R.id.file_icon);
                        holder.name = (TextView) view.findViewById(R.id.file_name);
                        holder.information = (TextView) view.findViewById(R.id.file_information);
                        holder.progressContainer = view.findViewById(R.id.file_transfer_progress_container);
                        holder.progressBar = (ProgressBar) view.findViewById(R.id.file_transfer_progress);

                        view.setTag(R.id.itemview_data, holder);
                    }

                    final FileInfo info = this.items[dataPosition];

                    // The order of tests matters: a type such as application/pdf reaches the
                    // contains(pdf) test, and anything unmatched keeps the generic icon.
                    int drawable = R.drawable.icon_random;
                    final String mimeType = info.mimeType;
                    if (TextUtils.isEmpty(mimeType) == false) {
                        if (mimeType.startsWith("image/")) {
                            drawable = R.drawable.icon_image;
                        } else if (mimeType.startsWith("video/")) {
                            drawable = R.drawable.icon_movie;
                        } else if (mimeType.startsWith("audio/")) {
                            drawable = R.drawable.icon_music;
                        } else if (mimeType.contains("pdf")) {
                            drawable = R.drawable.icon_pdf;
                        } else if (mimeType.startsWith("text/")) {
                            drawable = R.drawable.icon_text;
                        }
                    }
                    holder.icon.setImageResource(drawable);

                    holder.name.setText(info.baseName);

                    final TransferProgress progress = transferProgress.get(info.fileName);
                    // During a transfer, the size shown comes from the progress event instead of
                    // the FileInfo.
                    if (progress != null) {
                        holder.progressContainer.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(progress.getProgress());

                        setInformation(holder, info.extension, progress.getFileSize());
                    } else {
                        holder.progressContainer.setVisibility(View.GONE);

                        setInformation(holder, info.extension, info.size);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Updates and sets the information label on the adapter view with the given file parameters
     */
    private static void setInformation(final FileViewHolder holder, final String extension, final long fileSize) {
        // Example: extension png gives png - followed by the formatted size; an empty extension
        // shows the size alone.
        if (TextUtils.isEmpty(extension)) {
            holder.information.setText(SizeFormatter.format(fileSize));
        } else {
            holder.information.setText(extension +" - "+ SizeFormatter.format(fileSize));
        }
    }

    @Override
    public final void onMovedToScrapHeap(final View view) {
        final FileViewHolder holder = (FileViewHolder) view.getTag(R.id.itemview_data);
        if (holder != null) {
            // Dropping the image drawable keeps a scrapped row from holding its icon while it
            // waits for reuse.
            holder.icon.setImageDrawable(null);
        }
    }
}
