/*
 * On each broadcast it receives, checks whether the active network is a connected Wi-Fi network.
 * If it is, the receiver asks VacuumService to start under its authorization rule; otherwise it
 * posts the stop event that a running service handles.
 */
package com.telnodor.Vacuum.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnodor.Vacuum.service.VacuumService;

public class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isClientConnected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            // Any other active network type, or no active network, counts as disconnected, so
            // moving to mobile data also posts the stop event.
            if (networkInfo != null
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isClientConnected = networkInfo.isConnected();
            }
        }

        if (isClientConnected) {
            // -- Restart VacuumService here
            VacuumService.startIfAuthorized(context);
        } else {
            VacuumService.postStopEvent();
        }
    }
}
