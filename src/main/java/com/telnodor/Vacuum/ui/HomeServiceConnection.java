/*
 * ServiceConnection held for HomeActivity. Both callbacks have empty bodies, so a connect or
 * disconnect of the service changes no state in the activity.
 */
package com.telnodor.Vacuum.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class HomeServiceConnection implements ServiceConnection {
    final HomeActivity activity;

    HomeServiceConnection(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
    }
}
