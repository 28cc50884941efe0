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
        // Only a RUNNING task is cancelled, with interruption; the activity finishes in every
        // case.
        if (activity.discoveryListener != null && activity.discoveryListener.getStatus() == AsyncTask.Status.RUNNING) {
            activity.discoveryListener.cancel(true);
            activity.discoveryListener = null;
        }
        activity.finish();
    }
}
