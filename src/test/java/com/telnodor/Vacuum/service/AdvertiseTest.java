/*
 * Checks the network-discovery advertisement. A second JmDNS instance on loopback browses the
 * app's service type and records each resolved service by name. The test sets the device model,
 * then the device_name preference, and waits for the matching advertisement to appear.
 */
package com.telnodor.Vacuum.service;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.preference.PreferenceManager;

import com.telnodor.Vacuum.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseTest {
    private JmDNS peer;

    @After
    public void tearDown() throws Exception {
        Host.shutdown();
        if (peer != null) {
            peer.close();
        }
    }

    /**
     * A name counts as advertised only when its resolved info carries the api-version property, so
     * a resolution without text properties keeps the wait going.
     */
    private static boolean advertised(Map<String, ServiceInfo> seen, String name) {
        ServiceInfo info = seen.get(name);
        return info != null && info.getPropertyString("api-version") != null;
    }

    /**
     * Under the xlarge qualifier the device counts as a tablet, hence 'Android - Tablet' in the
     * type property checked below.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void registersUnderDeviceNameAndAgainWhenItChanges() throws Exception {
        final Map<String, ServiceInfo> seen = new ConcurrentHashMap<>();
        peer = JmDNS.create(InetAddress.getByName("127.0.0.1"));
        peer.addServiceListener("_instashare._tcp.local.", new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                // Added events carry no details, so each new service is resolved explicitly; the
                // answer arrives through serviceResolved.
                peer.requestServiceInfo(event.getType(), event.getName());
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                seen.remove(event.getName());
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
                seen.put(event.getName(), event.getInfo());
            }
        });

        // The advertised name is the model cut to 32 characters, so the 44-character model becomes
        // 'Model name longer than thirty-tw'.
        ShadowBuild.setModel("Model name longer than thirty-two characters");
        String name = "Model name longer than thirty-tw";
        Host.connectWifi();
        Host.await("the service under the model name", () -> advertised(seen, name));
        ServiceInfo info = seen.get(name);
        assertEquals(1243, info.getPort());
        assertEquals("Android - Tablet", info.getPropertyString("type"));
        assertEquals(name, info.getPropertyString("model"));
        assertEquals(Build.BRAND, info.getPropertyString("brand"));
        assertEquals("1.1", info.getPropertyString("api-version"));

        // Storing a device name replaces the model-based name, and the service is advertised again
        // under the new name without reconnecting Wi-Fi.
        PreferenceManager.getDefaultSharedPreferences(Host.context()).edit()
                .putString("device_name", "Kitchen tablet").commit();
        Host.await("the service under the new name", () -> advertised(seen, "Kitchen tablet"));
        assertEquals("Kitchen tablet", seen.get("Kitchen tablet").getPropertyString("model"));
    }
}
