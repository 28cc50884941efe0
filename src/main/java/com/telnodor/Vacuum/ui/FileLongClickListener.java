/*
 * Turns a long press on a file-list row into a share intent aimed at SendActivity. A file row
 * shares the URI of the file in the app's external data folder, and the clipboard row shares the
 * clipboard text under a fixed subject. Rows still in transfer start nothing, and the press is
 * always reported as consumed.
 */
package com.telnodor.Vacuum.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.ui.filelist.FileInfo;

import java.io.File;

final class FileLongClickListener implements AdapterView.OnItemLongClickListener {
    final FilesFragment files;

    FileLongClickListener(final FilesFragment filesFragment) {
        this.files = filesFragment;
    }

    @Override
    @SuppressLint("NewApi")
    public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        if (this.files.adapter.isTransferring(position) == false) {
            final Intent intent = new Intent(this.files.getActivity(), SendActivity.class);
            intent.setAction(Intent.ACTION_SEND);

            boolean valid = false;
            // getItem yields null for the clipboard row at position 0, so that row falls through
            // to the clipboard branch.
            final FileInfo info = (FileInfo) this.files.adapter.getItem(position);
            if (info != null) {
                // This is the same folder FilesLoaderCallbacks lists, so the name from FileInfo
                // resolves to the file on disk.
                final String filePath = Environment.getExternalStorageDirectory() + "/Android/data/" + files.getActivity().getPackageName() + "/" + info.fileName;
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                intent.setType(info.mimeType);

                valid = true;
            } else if (this.files.clipboard.hasContent()) {
                final String mimeType = this.files.clipboard.getMimeType();
                // Text is sent only when the clipboard reports a type. SendItemClickListener later
                // turns the subject into the file name vc-clipboard.txt.
                if (TextUtils.isEmpty(mimeType) == false) {
                    final CharSequence clipboardText = this.files.clipboard.backend.getText();
                    if (clipboardText != null) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, "vc-clipboard");
                        intent.putExtra(Intent.EXTRA_TEXT, clipboardText.toString());
                        intent.setType(mimeType);

                        valid = true;
                    }
                }
            }

            if (valid) {
                // Without trusted devices, keepBoundOnPause is cleared before launching. If no
                // activity handles the intent, it is set back to true.
                if (! TrustedDevices.hasTrustedDevices(this.files.getActivity())) {
                    ((HomeActivity) this.files.getActivity()).keepBoundOnPause = false;
                }
                try {
                    // The intent is started from the fragment, so the result with request code
                    // 4242 returns to the fragment.
                    this.files.startActivityForResult(intent, 4242);
                } catch (ActivityNotFoundException e) {
                    if (! TrustedDevices.hasTrustedDevices(files.getActivity())) {
                        ((HomeActivity) this.files.getActivity()).keepBoundOnPause = true;
                    }
                }
            }
        }

        return true;
    }
}
