package com.telnodor.Vacuum.ui;

import b.a.g;

/**
 * Receives the device together with its transfer status when a transfer is selected.
 */
public interface DeviceSelectionListener {
   public void onTransferSelected(g transferClient, TransferStatus transfer);
}
