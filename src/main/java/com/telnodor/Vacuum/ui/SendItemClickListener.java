/*
 * Starts sending to the network service picked in SendActivity's list, using the intent that
 * opened the activity as the payload. A single stream, a subject and text pair, or a list of
 * streams each build a FileSendTask. The task is stored in activity.sendTask so
 * CancelClickListener can cancel it, then executed.
 */
package com.telnodor.Vacuum.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import javax.jmdns.ServiceInfo;

final class SendItemClickListener implements AdapterView.OnItemClickListener {
    final SendActivity activity;

    SendItemClickListener(final SendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final ServiceInfo info = (ServiceInfo) activity.adapter.getItem(position);
        // A row without a ServiceInfo, or an activity without an intent, does nothing.
        if (info != null && activity.getIntent() != null) {
            final Intent intent = activity.getIntent();
            final String action = intent.getAction();
            final String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                // A stream takes precedence over text when an ACTION_SEND intent carries both.
                if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                    // Handle single file being sent
                    activity.sendTask = new FileSendTask(
                        info,
                        new Uri[]{
                            (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)
                        },
                        type,
                        activity
                    );
                } else if (intent.hasExtra(Intent.EXTRA_TEXT) && intent.hasExtra(Intent.EXTRA_SUBJECT)) {
                    // Text needs both extras, and the subject becomes the file name: vc-clipboard
                    // from FileLongClickListener becomes vc-clipboard.txt.
                    activity.sendTask = new FileSendTask(info, intent.getStringExtra(Intent.EXTRA_SUBJECT)+".txt", intent.getStringExtra(Intent.EXTRA_TEXT), type, activity);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                // Handle multiple files being sent
                final ArrayList<Uri> fileUriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                activity.sendTask = new FileSendTask(info, fileUriList.toArray(new Uri[fileUriList.size()]), type, activity);
            }

            // Other actions, or a missing type, build no task here.
            if (activity.sendTask != null) {
                activity.sendTask.execute();
            }
        }
    }
}
