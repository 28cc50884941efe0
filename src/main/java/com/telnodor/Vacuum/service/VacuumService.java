/*
 * Runs the share server thread as a foreground service while the device is on Wi-Fi. A BIND
 * intent, built by createIntent and sent by ensureServiceStarted or startIfAuthorized, checks
 * Wi-Fi, starts at most one ShareServer thread and shows an ongoing notification with a stop
 * action. The service stops on a STOP intent, on a VacuumServiceStopEvent from the EventBus, or on
 * the last unbind when background running is not authorized. The server thread, bind count and
 * bound flag are static and guarded by one lock, so the static helpers and the instance callbacks
 * share them.
 */
package com.telnodor.Vacuum.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.ui.HomeActivity;
import com.util.log.Logger;

import java.io.IOException;

import de.greenrobot.event.EventBus;

public class VacuumService extends Service {

    /**
     * Posted by postStopEvent and handled by onEvent, which receives it only while an instance is
     * registered on the default bus.
     */
    public static class VacuumServiceStopEvent {
    }

    /**
     * Only the presence of this extra matters, not its value; it makes a BIND command stop the
     * current server before starting a new one.
     */
    public final static String EXTRA_RESTART_IF_RUNNING = "com.telnodor.Vacuum.EXTRA.RESTART_IF_RUNNING";

    public final static String INTENT_ACTION_BIND = "instashare.intent.action.BIND";
    public final static String INTENT_ACTION_STOP = "instashare.intent.action.STOP";

    private static final String LOG_TAG = VacuumService.class.getSimpleName();

    /**
     * Guards boundCount, serviceBound and serverThread across the service callbacks and the static
     * entry points.
     */
    private static Object lock = new Object();

    // Amount of bound clients. We can shut down the service
    // as soon as all clients were unbound to not unnecessarily
    // use resources.
    private static int boundCount = 0;

    /**
     * Derived from boundCount: true while at least one client is bound.
     */
    private static boolean serviceBound = false;

    // Server thread started by the service.
    private static ShareServer serverThread = null;

    /**
     * Gets the intent which can be used to ensure that the VC service is
     * started.
     */
    public static Intent createIntent(Context context) {
        Intent dataServiceIntent = new Intent(context, VacuumService.class);
        dataServiceIntent.setAction(INTENT_ACTION_BIND);
        return dataServiceIntent;
    }

    /**
     * Ensures that the data service is started.
     */
    public static void ensureServiceStarted(Context context) {
        Intent dataServiceIntent = createIntent(context);
        context.startService(dataServiceIntent);
    }

    /**
     * [RECEIVER] Request VC service to automatically start as soon as
     * possible to accept incoming discovery requests.
     */
    public static void startIfAuthorized(Context context) {
        /*
         * VacuumService will only start automatically if the user
         * has accepted that.
         */

        if (!TrustedDevices.isBackgroundServiceAuthorized(context)
                && !VacuumService.isServiceBound()) {
            // Reached only when background running is not authorized and no client is bound;
            // either condition alone lets the start go ahead.
            Logger
                    .warn(LOG_TAG,
                            "onUnbind: serviceBound="
                                    + Boolean.toString(VacuumService
                                    .isServiceBound())
                                    + " - backgroundServiceAuthorized="
                                    + Boolean.toString(TrustedDevices.isBackgroundServiceAuthorized(context)));
            return;
        }
        Intent dataServiceIntent = createIntent(context);

        // With this extra, a running server is replaced, so each Wi-Fi connect broadcast gets a
        // new server thread.
        dataServiceIntent.putExtra(
                VacuumService.EXTRA_RESTART_IF_RUNNING,
                true);

        context.startService(dataServiceIntent);
    }

    @SuppressWarnings("deprecation")
    public static void postStopEvent() {
        // Has an effect only between onCreate and onDestroy, when an instance is registered;
        // otherwise nothing here receives the event.
        EventBus.getDefault().post(new VacuumService.VacuumServiceStopEvent());
    }

    protected static boolean isServiceBound() {
        synchronized (lock) {
            return serviceBound;
        }
    }

    // Notification manager and builder for our service in foreground.
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();

        Logger.debug(LOG_TAG, "[>] onCreate");

        // Registering lets onEvent receive stop events; onDestroy unregisters first.
        EventBus.getDefault().register(this);

        this.notificationManager = (NotificationManager) this
                .getSystemService(VacuumService.NOTIFICATION_SERVICE);

        Logger.debug(LOG_TAG, "[<] onCreate");
    }

    private PendingIntent createStopServiceIntent() {
        Intent stopIntent = new Intent();
        stopIntent
                .setComponent(new ComponentName(this, VacuumService.class));
        stopIntent.setAction(INTENT_ACTION_STOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls return one matching pending
        // intent with its extras updated.
        return PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.debug(LOG_TAG, "[>] onStartCommand");

        // The system restarts a killed sticky service with no intent: start the server again, as a
        // Wi-Fi connect would.
        if (intent == null && TrustedDevices.isBackgroundServiceAuthorized(this)) {
            intent = createIntent(this);
        }
        if (intent != null) {

            String action = intent.getAction();
            // Intents with any other action only return not sticky.
            if (INTENT_ACTION_BIND.equals(action)) {

                // Same test as WifiStateReceiver: only a connected, active Wi-Fi network lets the
                // server start.
                ConnectivityManager connectivityManager = (ConnectivityManager) this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isClientConnected = false;
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager
                            .getActiveNetworkInfo();
                    if (networkInfo != null
                            && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        isClientConnected = networkInfo.isConnected();
                    }
                }

                if (isClientConnected) {

                    if (intent.hasExtra(EXTRA_RESTART_IF_RUNNING)) {
                        Logger
                                .debug(LOG_TAG,
                                        "[?] onStartCommand: restart requested");
                        // This clears serverThread, so the isServerRunning check below fails and a
                        // new thread is started.
                        stopServerThread();
                    }
                    // -- The server thread is not running or got requested to
                    // -- stop -> We can restart it without problems.

                    if (!isServerRunning()) {
                        // If a server is already running and no restart was requested, nothing
                        // starts and the command falls through to START_NOT_STICKY.
                        Logger.debug(LOG_TAG, "onStartCommand: starting server...");
                        // Returns false only while another server thread is still alive.
                        if (startServerThread(this)) {
                            Logger
                                    .debug(LOG_TAG,
                                            "[?] onStartCommand: starting server - DONE");
                            // The builder is made once per service instance and reused on later
                            // starts, so its when time stays that of the first start.
                            if (this.notificationBuilder == null) {
                                this.notificationBuilder = new NotificationCompat.Builder(
                                        this);
                                this.notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify);
                                this.notificationBuilder.setContentTitle(getString(R.string.app_name));
                                this.notificationBuilder.setContentText(getString(R.string.service_running_text));
                                this.notificationBuilder.setOngoing(true);
                                this.notificationBuilder.setWhen(System.currentTimeMillis());
                                this.notificationBuilder
                                        .addAction(R.drawable.ic_action_cancel, getText(R.string.button_stop_service),
                                                createStopServiceIntent());
                                PendingIntent pendingActivityIntent = PendingIntent
                                        .getActivity(this, 0, new Intent(this,
                                                HomeActivity.class), 0);
                                this.notificationBuilder.setContentIntent(pendingActivityIntent);
                            }
                            // Notification ID 2024 is also cancelled in onDestroy. START_STICKY is
                            // returned only on this path, after a server thread was started.
                            startForeground(2024, this.notificationBuilder.build());
                            return START_STICKY;
                        }
                    }
                }

            } else if (INTENT_ACTION_STOP.equals(action)) {
                // Stopping leads to onDestroy, which stops the server thread and removes the
                // notification.
                this.stopSelf();
            }
        }

        Logger.debug(LOG_TAG, "[<] onStartCommand");

        // Reached for other actions, no Wi-Fi, an already running server without a restart
        // request, or a refused start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.debug(LOG_TAG, "[>] onDestroy");

        EventBus.getDefault().unregister(this);

        // Exceptions from stopping the server or removing the notification are discarded, so
        // super.onDestroy and the final log still run.
        try {
            stopServerThread();

            this.stopForeground(true);

            if (this.notificationBuilder != null) {
                // Cancelled only if this instance ever built the notification, which happens only
                // after it started a server.
                this.notificationManager.cancel(2024);
            }
        } catch (Exception x) {
            // Discard any exception upon stopping the service.
        }

        super.onDestroy();

        Logger.debug(LOG_TAG, "[<] onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind counts one client; no binder is handed out.
        setServiceBound(true);
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        // Called because onUnbind returns true; counts the returning client in again.
        setServiceBound(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Mark the service as unbound.
        setServiceBound(false);

        // The service stops itself only when no client remains and background running is not
        // authorized; otherwise it keeps serving.
        if (!VacuumService.isServiceBound()
                && !TrustedDevices.isBackgroundServiceAuthorized(this)) {
            Logger
                    .warn(LOG_TAG,
                            "onUnbind: serviceBound=FALSE - backgroundServiceAuthorized=FALSE");
            this.stopSelf();
        }

        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    @SuppressWarnings("unused")
    public void onEvent(VacuumServiceStopEvent event) {
        // onDestroy runs stopServerThread again; that second call finds serverThread null and does
        // nothing.
        stopServerThread();
        stopSelf();
    }

    private static void setServiceBound(boolean isBound) {
        Logger.debug(LOG_TAG, "setServiceBound(isBound="
                + Boolean.toString(isBound) + ")");
        synchronized (lock) {
            // Count the client in or out.
            boundCount += isBound ? 1 : -1;
            // E.g. two binds and one unbind leave a count of 1, so the service is still bound; the
            // second unbind gives 0 and false.
            serviceBound = boundCount > 0;
        }
    }

    private static boolean isServerRunning() {
        synchronized (lock) {
            // A thread that is alive but not running makes this false, but startServerThread then
            // refuses because the thread is alive, so onStartCommand returns START_NOT_STICKY.
            return serverThread != null && serverThread.isRunning() && serverThread.isAlive();
        }
    }

    private static boolean startServerThread(final Context context) {
        synchronized (lock) {
            // Only one server runs at a time; a second start returns false. A thread that has
            // ended on its own is replaced.
            if (serverThread == null || !serverThread.isAlive()) {
                serverThread = new ShareServer(context);
                serverThread.start();
                return true;
            }
        }
        return false;
    }

    private static void stopServerThread() {
        synchronized (lock) {
            if (serverThread != null) {
                // This only signals: the flag is set and the socket closed, and the thread is not
                // joined. The thread may still be finishing when serverThread is cleared, and
                // startServerThread then sees null and creates a new one.
                ShareServer server = serverThread;
                Logger.debug(ShareServer.TAG, "[>] cancel");
                synchronized (server) {
                    server.stopRequested = true;
                }
                // The socket can still be null if the thread has not opened it yet; then only the
                // flag carries the stop request.
                if (server.serverSocket != null) {
                    Logger.debug(ShareServer.TAG, "[?] cancel: closing socket");
                    try {
                        server.serverSocket.close();
                    } catch (IOException e) {
                        // A close failure is printed and ignored, and the reference is still
                        // cleared below.
                        e.printStackTrace();
                    }
                }
                Logger.debug(ShareServer.TAG, "[<] cancel");
                serverThread = null;
            }
        }
    }
}
