/*
 * Cancel button of SendActivity: it stops a running send task and closes the activity.
 */
package com.telnodor.Vacuum.ui;

import android.os.AsyncTask;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final SendActivity activity;

    CancelClickListener(final SendActivity sendActivity) {
        this.activity = sendActivity;
    }

    @Override
    public final void onClick(final View view) {
        // Only a task in the RUNNING state is cancelled, with interruption allowed; the activity
        // finishes in every case.
        if (activity.sendTask != null && activity.sendTask.getStatus() == AsyncTask.Status.RUNNING) {
            activity.sendTask.cancel(true);
            activity.sendTask = null;
        }
        activity.finish();
    }
}
