/*
 * Exercises the service lifecycle around the file server on port 1243. A Wi-Fi connect starts the
 * server, and the notification's Stop action or a disconnect ends it. A server thread that ends on
 * its own is started again, and a system restart with no intent still runs it. Binding keeps the
 * service alive only while clients remain. Whether the server runs is judged only by whether a TCP
 * connection to the port succeeds.
 */
package com.telnodor.Vacuum.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.telnodor.Vacuum.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    @After
    public void tearDown() {
        Host.shutdown();
    }

    /**
     * A successful connect is the only sign of a listening server; try-with-resources closes the
     * socket at once, and any failure means nothing is listening.
     */
    static boolean serverAccepts() {
        try (Socket socket = new Socket("127.0.0.1", 1243)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void wifiConnectStartsServerAndStopActionOrDisconnectEndsIt() throws Exception {
        Host.connectWifi();
        Host.await("the server", BackgroundServiceTest::serverAccepts);
        VacuumService service = Host.service(VacuumService.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Stop", notification.actions[0].title.toString());

        // Sending the Stop action's intent must destroy the service and, with it, close the port.
        notification.actions[0].actionIntent.send();
        Host.settle();
        assertNull(Host.service(VacuumService.class));
        Host.await("the port to close", () -> !serverAccepts());

        // A fresh Wi-Fi connect starts the service again, which shows Stop did not leave it
        // disabled.
        Host.connectWifi();
        Host.await("the server again", BackgroundServiceTest::serverAccepts);
        Host.disconnectWifi();
        assertNull(Host.service(VacuumService.class));
        Host.await("the port to close", () -> !serverAccepts());
    }

    @Test
    public void serverThatEndedOnItsOwnStartsAgain() throws Exception {
        // Holding the port makes the server thread fail to bind and end; the wait confirms no
        // ShareServer thread is left before the port is freed.
        try (ServerSocket taken = new ServerSocket(1243)) {
            Host.connectWifi();
            Host.await("the server to give up", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> thread instanceof ShareServer));
        }
        // With the port free again, ensureServiceStarted must bring the server back.
        VacuumService.ensureServiceStarted(Host.context());
        Host.await("the server", BackgroundServiceTest::serverAccepts);
    }

    @Test
    public void systemRestartWithNoIntentRunsTheServer() throws Exception {
        Host.connectWifi();
        Host.await("the server", BackgroundServiceTest::serverAccepts);
        Host.shutdown();
        // Mimics the system recreating a sticky service: create, then onStartCommand with a null
        // intent and the retry flag, which must still return START_STICKY and start the server in
        // the foreground.
        ServiceController<VacuumService> restarted = Robolectric.buildService(VacuumService.class, null).create();
        assertEquals(Service.START_STICKY, restarted.get().onStartCommand(null, Service.START_FLAG_RETRY, 1));
        Host.await("the server", BackgroundServiceTest::serverAccepts);
        assertNotNull(shadowOf(restarted.get()).getLastForegroundNotification());
        restarted.destroy();
    }

    @Test
    public void serviceStartsOnlyWhenAuthorizedOrBound() throws Exception {
        Context context = Host.context();
        // With always-running off, Wi-Fi alone must not start the service.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("service_always_running", false).commit();
        Host.connectWifi();
        assertNull(Host.service(VacuumService.class));

        ServiceConnection client = new Client();
        context.bindService(VacuumService.createIntent(context), client, Context.BIND_AUTO_CREATE);
        Host.settle();
        // While a client is bound, startIfAuthorized starts the server.
        VacuumService.startIfAuthorized(context);
        Host.await("the server", BackgroundServiceTest::serverAccepts);

        // With no background authorization, the last unbind stops the service.
        context.unbindService(client);
        Host.settle();
        assertNull(Host.service(VacuumService.class));
    }

    @Test
    public void boundClientsAreCounted() throws Exception {
        Context context = Host.context();
        // Two clients bind the same service, and it reports bound until the second one unbinds, so
        // binding is counted rather than flagged.
        ServiceConnection first = new Client();
        ServiceConnection second = new Client();
        context.bindService(VacuumService.createIntent(context), first, Context.BIND_AUTO_CREATE);
        context.bindService(VacuumService.createIntent(context), second, Context.BIND_AUTO_CREATE);
        Host.settle();
        assertTrue(VacuumService.isServiceBound());
        context.unbindService(first);
        Host.settle();
        assertTrue(VacuumService.isServiceBound());
        context.unbindService(second);
        Host.settle();
        assertFalse(VacuumService.isServiceBound());
        // Here service_always_running is not set to false, so the service stays after its last
        // client leaves.
        assertNotNull(Host.service(VacuumService.class));
    }

    /**
     * A connection that does nothing; only the bind and unbind calls matter to these tests.
     */
    static final class Client implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
