package com.telnodor.Vacuum.ui;

/**
 * One step of a send: a TransferState value and, for PROGRESS, the percent sent.
 */
public final class TransferStatus {
    final int state;
    final int progress;

    public TransferStatus(int state) {
        this(state, 0);
    }

    public TransferStatus(int state, int progress) {
        this.state = state;
        this.progress = progress;
    }
}
