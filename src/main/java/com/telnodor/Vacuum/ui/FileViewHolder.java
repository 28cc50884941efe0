/*
 * Child views of one file row, kept as a view tag so FilesAdapter can refill recycled rows.
 */
package com.telnodor.Vacuum.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class FileViewHolder {
    ImageView icon;
    TextView name;
    ProgressBar progressBar;
    TextView information;
    View progressContainer;
}
