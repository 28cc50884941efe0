package com.telnodor.Vacuum;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.telnodor.Vacuum.service.DiscoveryRegistry;
import com.telnodor.Vacuum.service.VacuumService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the tests: gives the device a Wi-Fi connection at 127.0.0.1, runs the
 * services that the app starts, binds and stops, and waits for the app's threads.
 */
public final class Host {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final List<ServiceConnection> bound = new ArrayList<>();
    private static boolean unbindDone;
    private static int startId;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void connectWifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void disconnectWifi() {
        setNetwork(null);
    }

    private static void setNetwork(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Runs the main looper and the app's service requests until nothing is pending.
     */
    public static void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent intent;
            while ((intent = app.getNextStartedService()) != null) {
                controller(intent).withIntent(intent).startCommand(0, ++startId);
                changed = true;
            }
            while ((intent = app.getNextStoppedService()) != null) {
                destroy(intent.getComponent().getClassName());
                changed = true;
            }
            List<ServiceConnection> now = app.getBoundServiceConnections();
            for (ServiceConnection connection : now) {
                if (!bound.contains(connection)) {
                    bound.add(connection);
                    ServiceController<? extends Service> controller = controller(VacuumService.createIntent(context()));
                    if (unbindDone) {
                        controller.rebind();
                    } else {
                        controller.bind();
                    }
                    changed = true;
                }
            }
            for (ServiceConnection connection : new ArrayList<>(bound)) {
                if (!now.contains(connection)) {
                    unbind(connection);
                    changed = true;
                }
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf() && (bound.isEmpty() || !name.equals(VacuumService.class.getName()))) {
                    destroy(name);
                    changed = true;
                }
            }
        }
    }

    private static void unbind(ServiceConnection connection) {
        bound.remove(connection);
        ServiceController<? extends Service> controller = services.get(VacuumService.class.getName());
        if (controller != null) {
            controller.unbind();
            unbindDone = true;
        }
    }

    private static ServiceController<? extends Service> controller(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        return controller;
    }

    private static void destroy(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null) {
            controller.destroy();
            if (name.equals(VacuumService.class.getName())) {
                unbindDone = false;
            }
        }
    }

    /**
     * Settles until the condition holds, for at most 40 s.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Unbinds what is still bound and ends every service, so the server's port is free again.
     */
    public static void shutdown() {
        settle();
        for (ServiceConnection connection : new ArrayList<>(bound)) {
            unbind(connection);
        }
        for (String name : new ArrayList<>(services.keySet())) {
            destroy(name);
        }
        // The server closes its port before its thread ends.
        await("the server thread to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread instanceof com.telnodor.Vacuum.service.ShareServer));
        // The app's static list of peers would not outlive its process: empty it for the next test.
        try {
            java.lang.reflect.Method reset = DiscoveryRegistry.class.getDeclaredMethod("setServices", ArrayList.class);
            reset.setAccessible(true);
            reset.invoke(DiscoveryRegistry.getInstance(), new ArrayList<>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
