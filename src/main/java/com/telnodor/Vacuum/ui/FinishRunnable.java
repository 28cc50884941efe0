/*
 * Finishes the given SendActivity whenever this Runnable is run.
 */
package com.telnodor.Vacuum.ui;

final class FinishRunnable implements Runnable {
    final SendActivity activity;

    FinishRunnable(final SendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
