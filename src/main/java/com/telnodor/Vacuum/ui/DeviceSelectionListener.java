/*
 * Callback that passes on a chosen service together with its transfer status.
 */
package com.telnodor.Vacuum.ui;

import javax.jmdns.ServiceInfo;

public interface DeviceSelectionListener {
   public void onTransferSelected(ServiceInfo transferClient, TransferStatus transfer);
}
