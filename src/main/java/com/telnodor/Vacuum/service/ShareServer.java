/*
 * Background thread that runs the receiving side of the app. It binds a server socket on port
 * 1243, advertises it over mDNS through jmDNS, and hands each accepted connection to a new
 * TransferReceiver thread. Other threads reach it through synchronized flags that the accept loop
 * polls between 150 ms accept timeouts, and through the clientRequests map, which routes
 * TransferResponse events from the EventBus to the waiting receiver. run() sets up in a fixed
 * order, tears down in reverse, and performs each step only if the one before it succeeded.
 */
package com.telnodor.Vacuum.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telnodor.Vacuum.TrustedDevices;
import com.telnodor.Vacuum.model.VacuumHeader;
import com.telnodor.Vacuum.service.events.DiscoveryRefreshRequest;
import com.telnodor.Vacuum.service.events.TransferResponse;
import com.telnodor.Vacuum.util.DeviceType;
import com.telnodor.Vacuum.util.Hasher;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import com.util.log.Logger;
import de.greenrobot.event.EventBus;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class ShareServer extends Thread {
    static final String TAG = ShareServer.class.getSimpleName();

    /**
     * Maps a request id to the receiver that registered it; onEvent(TransferResponse) looks the id
     * up here to route the user's answer back to the connection that asked.
     */
    private final HashMap<String, TransferReceiver> clientRequests = new HashMap<String, TransferReceiver>();
    JmDNS jmdns;
    ServiceInfo serviceInfo;
    ServerSocket serverSocket;
    /**
     * Read under the object lock by isRunning() and by the accept loop, which ends once it is
     * true.
     */
    boolean stopRequested;
    Context context;

    private ClipboardUpdater clipboardUpdater;
    private WifiManager.MulticastLock multicastLock;
    private int port;
    private boolean reloadRequested = false;
    private boolean discoveryRefreshRequested = false;
    /**
     * Starts true; registerService sets it false only while it writes the default device name, so
     * DeviceNameListener ignores that write.
     */
    private boolean registered = true;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new DeviceNameListener(this);
    private ServiceListener serviceListener = new ServiceDiscoveryListener(this);

    public ShareServer(Context ctx) {
        context = ctx;
    }


    public final synchronized boolean isRunning() {
        return !stopRequested;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Logger.debug(TAG, "[>] run");

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // On Android, multicast packets reach the app only while a multicast lock is held, and
        // jmDNS depends on them; the lock is released near the end of run.
        multicastLock = wifi.createMulticastLock("InstaShare-Multicast-Lock");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        // Registered before the server starts, so TransferResponse and DiscoveryRefreshRequest
        // events reach onEvent while the loop runs.
        EventBus.getDefault().register(this);

        if (startServer()) {
            if (resolveAddress()) {
                TrustedDevices.registerOnChangeListener(preferenceListener);
                if (registerService()) {
                    // Created only after registration succeeds, so sendClipboardData does nothing
                    // before that point.
                    clipboardUpdater = new ClipboardUpdater(context);
                    clipboardUpdater.start();

                    // Blocks until a stop is requested or accept fails. Then the clipboard looper
                    // is told to quit and the service is unregistered before jmDNS is closed.
                    listenToConnections();

                    clipboardUpdater.quit();
                    unregisterService();
                }
                TrustedDevices.unregisterOnChangeListener(preferenceListener);
                try {
                    jmdns.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                serverSocket.close();
            } catch (IOException ignore) {
            }
        }

        EventBus.getDefault().unregister(this);

        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }

        Logger.debug(TAG, "[<] run");
    }

    private synchronized boolean isStopRequested() {
        return stopRequested;
    }

    private boolean startServer() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            // Fixed port 1243 with a backlog of 10. setReuseAddress before bind lets a restarted
            // server bind while an old socket on the port lingers.
            InetSocketAddress socketAddress = new InetSocketAddress(1243);
            serverSocket.bind(socketAddress, 10);
            this.port = serverSocket.getLocalPort();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // Released here, since run() closes the socket only after a successful start.
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException ignore) {
                }
            }
            return false;
        }
        Logger.debug(TAG, "startServer: port=" + port);
        return true;
    }

    private boolean resolveAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // For example, 0x0501A8C0 is swapped to 0xC0A80105, whose bytes C0 A8 01 05 form
        // 192.168.1.5.
        int intaddr = wifi.getConnectionInfo().getIpAddress();

        // Reverse the byte order of the Wi-Fi address before building the InetAddress
        byte[] byteaddr = BigInteger
                .valueOf(intaddr >>> 24 | intaddr << 24 | intaddr << 8 & 0x00FF0000 | intaddr >> 8 & 0x0000FF00)
                .toByteArray();
        InetAddress addr;
        try {
            addr = InetAddress.getByAddress(byteaddr);
            try {
                // jmDNS binds to this Wi-Fi address; a failure here makes run skip registration
                // and the accept loop.
                jmdns = JmDNS.create(addr);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean registerService() {
        // The listener is added before this device registers, so peers resolved from now on reach
        // DiscoveryRegistry; a reload removes it and adds it again.
        jmdns.addServiceListener("_instashare._tcp.local.", serviceListener);

        String serviceName = TrustedDevices.getDeviceName(context);

        if (TextUtils.isEmpty(serviceName)) {
            // Keep the preference listener from requesting a reload while the default name is stored
            setRegistered(false);
            // The fallback is the device model cut to 32 characters, so a 40-character model keeps
            // its first 32.
            String model = Build.MODEL;
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("device_name", model.length() >= 32 ? model.substring(0, 32) : model).commit();
            serviceName = TrustedDevices.getDeviceName(context);
            setRegistered(true);
        }

        serviceInfo = ServiceInfo.create(
                "_instashare._tcp.local.",
                serviceName,
                port,
                "InstaShare for Android"
        );

        // These TXT properties are what peers see; api-version 1.1 is also the value this device
        // requires from others.
        HashMap<String, String> props = new HashMap<String, String>();

        String deviceType;
        if (DeviceType.isTv(context)) {
            deviceType = "Android - TV";
        } else if (DeviceType.isTablet(context)) {
            deviceType = "Android - Tablet";
        } else {
            deviceType = "Android - Phone";
        }
        props.put("type", deviceType);
        props.put("model", serviceName);
        props.put("brand", Build.BRAND);
        props.put("api-version", "1.1");
        serviceInfo.setText(props);

        try {
            // On failure, run skips the accept loop but still closes jmDNS and the socket.
            jmdns.registerService(serviceInfo);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void unregisterService() {
        jmdns.removeServiceListener("_instashare._tcp.local.", serviceListener);
        jmdns.unregisterAllServices();
    }

    private void listenToConnections() {
        Logger.debug(TAG, "[>] listenToConnections");

        TransferReceiver clientThread;

        try {
            // The 150 ms accept timeout turns the blocking accept into a poll, so stop, reload and
            // refresh requests are seen even when no connection arrives.
            serverSocket.setSoTimeout(150);
        } catch (SocketException ignore) {
        }

        while (!isStopRequested()) {
            try {
                Socket conn = serverSocket.accept();
                Logger.verbose(TAG, "[?] listenToConnections: New Connecton");
                clientThread = new TransferReceiver(this, conn);
                clientThread.start();
            } catch (SocketTimeoutException ignore) {
            } catch (IOException e) {
                // A timeout is the normal idle case; any other I/O error ends the loop, and run
                // then tears everything down.
                e.printStackTrace();
                break;
            }

            // A reload takes precedence over a refresh in the same pass; the refresh flag stays
            // set and is handled on a later pass.
            if (isReloadRequested()) {
                Logger.debug(TAG, "reloading Instashare Service...");
                // Re-registering reads the device name again, which is how a changed device_name
                // reaches the network.
                unregisterService();
                registerService();
                Logger.debug(TAG, "reloading Instashare Service... DONE");
                clearReloadRequest();
            } else if (isDiscoveryRefreshRequested()) {
                // The flag is cleared before listing, so a request that arrives during the listing
                // is kept for the next pass.
                clearDiscoveryRefreshRequest();
                ServiceInfo[] services = jmdns.list("_instashare._tcp.local.");
                ArrayList<ServiceInfo> list = new ArrayList<ServiceInfo>();
                if (services != null) {
                    ServiceInfo serviceInfo;
                    for (int index = 0; index < services.length; index++) {
                        serviceInfo = services[index];
                        // This device's own service and peers without api-version 1.1 are left
                        // out of the list, as in ServiceDiscoveryListener.
                        if (!serviceInfo.equals(this.serviceInfo) && "1.1".equals(serviceInfo.getPropertyString("api-version"))) {
                            list.add(serviceInfo.clone());
                        }
                    }
                }
                // An empty list still replaces the registry, so peers that are no longer listed
                // are dropped.
                DiscoveryRegistry.getInstance().setServices(list);
            }
        }

        Logger.debug(TAG, "[<] listenToConnections");
    }

    /**
     * Called for incoming clipboard data; the data is dropped while the updater doesn't exist,
     * that is, before registration or after a failed registration.
     */
    protected final synchronized void sendClipboardData(String requestId, byte[] data, String label) {
        if (clipboardUpdater != null) {
            clipboardUpdater.postClipboardData(requestId, data, label);
        }
    }

    /**
     * The id is the hash of the header's text, so two identical headers share an id, and the later
     * receiver replaces the earlier one in the map.
     */
    protected final synchronized String registerClientRequest(VacuumHeader request, TransferReceiver client) {
        String requestId = Hasher.hash(request.toString());
        Logger.debug(TAG, "registerClientRequest: id=" + requestId);
        clientRequests.put(requestId, client);
        return requestId;
    }

    /**
     * Computes the same hash as registerClientRequest without storing anything, so callers can
     * work out the id a header gets.
     */
    protected static String generateRequestId(VacuumHeader request) {
        return Hasher.hash(request.toString());
    }

    private synchronized TransferReceiver getClientRequest(String id) {
        TransferReceiver client = null;

        Logger.debug(TAG, "getClientRequest: id=" + id);
        if (clientRequests.containsKey(id)) {
            Logger.debug(TAG, "getClientRequest: id=" + id + " FOUND");
            client = clientRequests.get(id);
        } else {
            Logger.debug(TAG, "getClientRequest: id=" + id + " NOT FOUND");
        }

        return client;
    }

    @SuppressWarnings("unused")
    public void onEvent(TransferResponse response) {
        String requestId = response.getRequestId();
        TransferReceiver receiver = getClientRequest(requestId);

        if (receiver != null) {
            Logger.debug(TAG, "onEvent: id=" + requestId + " CLIENT FOUND");
            receiver.onTransferResponse(response);
        } else {
            Logger.debug(TAG, "onEvent: id=" + requestId + " CLIENT NOT FOUND");
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(DiscoveryRefreshRequest request) {
        Logger.debug(TAG, "onEvent: DiscoveryRefreshRequest");
        requestDiscoveryRefresh();
    }

    /**
     * Called by DeviceNameListener on the preference-change callback; the accept loop consumes and
     * clears the flag.
     */
    final synchronized void requestReload() {
        reloadRequested = true;
    }

    private synchronized boolean isReloadRequested() {
        return reloadRequested;
    }

    private synchronized void clearReloadRequest() {
        reloadRequested = false;
    }

    private synchronized void requestDiscoveryRefresh() {
        discoveryRefreshRequested = true;
    }

    private synchronized boolean isDiscoveryRefreshRequested() {
        return discoveryRefreshRequested;
    }

    private synchronized void clearDiscoveryRefreshRequest() {
        discoveryRefreshRequested = false;
    }

    private synchronized void setRegistered(boolean flag) {
        registered = flag;
    }

    final synchronized boolean isRegistered() {
        return registered;
    }
}
