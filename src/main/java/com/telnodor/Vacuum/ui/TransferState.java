package com.telnodor.Vacuum.ui;

/**
 * Send states that FileSendTask reports; DeviceListAdapter shows each in the peer's row.
 */
public final class TransferState {
    public static final int REQUEST_SENT = 1;
    public static final int PROGRESS = 2;
    public static final int COMPLETED = 3;
    public static final int CANCELLED = 4;
    public static final int ACCEPTED = 5;
    public static final int DECLINED = 6;
    public static final int FAILED = 7;
}
