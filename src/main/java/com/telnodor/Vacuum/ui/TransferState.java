package com.telnodor.Vacuum.ui;

/**
 * Send states that FileSendTask reports, counted from 1; ActionOrdinalMap maps each to the way
 * DeviceListAdapter shows it.
 */
public final class TransferState {
    public static final int REQUEST_SENT = 1;
    public static final int PROGRESS = 2;
    public static final int COMPLETED = 3;
    public static final int CANCELLED = 4;
    public static final int ACCEPTED = 5;
    public static final int DECLINED = 6;
    public static final int FAILED = 7;

    static int[] values() {
        return new int[] {REQUEST_SENT, PROGRESS, COMPLETED, CANCELLED, ACCEPTED, DECLINED, FAILED};
    }
}
