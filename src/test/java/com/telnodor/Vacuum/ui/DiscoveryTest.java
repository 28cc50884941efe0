package com.telnodor.Vacuum.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnodor.Vacuum.Host;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.service.DiscoveryRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Job 5: peers that a separate jmDNS registers on 127.0.0.1 are listed on the send screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * Kept in a field so that tearDown closes this JmDNS even when an assertion fails partway
     * through the test.
     */
    private JmDNS peers;
    /**
     * Stays null until the test builds the activity, which is why tearDown checks it before
     * destroying.
     */
    private ActivityController<SendActivity> screen;

    /**
     * The activity is taken down through pause, stop and destroy before the advertising JmDNS is
     * closed and Host.shutdown runs.
     */
    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (peers != null) {
            peers.close();
        }
        Host.shutdown();
    }

    /**
     * Builds an advertisement on port 1243 with weight and priority 0, carrying model, type and
     * api-version as TXT properties. SendTest reuses it for its single peer.
     */
    static ServiceInfo peer(String name, String model, String type, String apiVersion) {
        Map<String, String> text = new HashMap<>();
        text.put("model", model);
        text.put("type", type);
        text.put("api-version", apiVersion);
        return ServiceInfo.create("_instashare._tcp.local.", name, 1243, 0, 0, text);
    }

    @Test
    public void peersWithApi11AreListedWithTheirIcons() throws Exception {
        peers = JmDNS.create(InetAddress.getByName("127.0.0.1"));
        peers.registerService(peer("Old Mac", "mac", "Mac", "1.0"));
        peers.registerService(peer("Tab", "Nexus 7", "Android - Tablet", "1.1"));
        peers.registerService(peer("Pad", "iPad", "iOS", "1.1"));
        Host.connectWifi();
        // Exactly two services must be found: of the three registered peers, only the one with
        // api-version "1.0" is expected to be missing.
        Host.await("two peers", () -> DiscoveryRegistry.getInstance().getServices() != null
                && DiscoveryRegistry.getInstance().getServices().length == 2);
        // The registry's first entry is captured so that the wait below can tell the list's items
        // from the ones that were found before the screen opened.
        Object found = DiscoveryRegistry.getInstance().getServices()[0];
        // The screen asks for a refresh, which lists the peers anew.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi");
        screen = Robolectric.buildActivity(SendActivity.class, share).setup();
        SendActivity activity = screen.get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // This is a reference comparison: it passes once position 0 holds an object other than the
        // captured one, meaning the list was filled again.
        Host.await("the refresh", () -> list.getItemAtPosition(0) != found);
        assertEquals(2, list.getChildCount());
        // "Pad" is expected first even though "Tab" was registered before it, so the row order
        // does not follow registration order.
        assertRow(list, 0, "Pad", R.drawable.device_ipad);
        assertRow(list, 1, "Tab", R.drawable.device_android);
        assertEquals(View.GONE, activity.findViewById(R.id.radar).getVisibility());
    }

    /**
     * Checks a row's device_name text, and checks that its icon drawable was created from the
     * given resource id, which is read through Robolectric's drawable shadow.
     */
    private static void assertRow(ListView list, int position, String name, int icon) {
        View row = list.getChildAt(position);
        assertEquals(name, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        ImageView image = (ImageView) row.findViewById(R.id.device_icon);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
