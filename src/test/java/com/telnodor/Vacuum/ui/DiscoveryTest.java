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
    private JmDNS peers;

    @After
    public void tearDown() throws Exception {
        if (peers != null) {
            peers.close();
        }
        Host.shutdown();
    }

    static ServiceInfo peer(String name, String model, String type, String apiVersion) {
        Map<String, String> text = new HashMap<>();
        text.put("model", model);
        text.put("type", type);
        text.put("api-version", apiVersion);
        return ServiceInfo.create("_instashare._tcp.local.", name, 1243, 0, 0, text);
    }

    @Test
    public void peersWithApi11AreListedWithTheirIcons() throws Exception {
        Host.connectWifi();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi");
        ActivityController<SendActivity> controller = Robolectric.buildActivity(SendActivity.class, share).setup();
        ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        View radar = controller.get().findViewById(R.id.radar);
        Host.settle();
        assertEquals(View.VISIBLE, radar.getVisibility());

        peers = JmDNS.create(InetAddress.getByName("127.0.0.1"));
        peers.registerService(peer("Old Mac", "mac", "Mac", "1.0"));
        peers.registerService(peer("Tab", "Nexus 7", "Android - Tablet", "1.1"));
        peers.registerService(peer("Pad", "iPad", "iOS", "1.1"));
        Host.await("two peers", () -> list.getChildCount() == 2);
        // Coming back to the screen asks for a refresh, which lists the peers anew.
        Object first = list.getItemAtPosition(0);
        controller.pause().resume();
        Host.await("the refresh", () -> list.getItemAtPosition(0) != first);
        assertEquals(2, list.getChildCount());
        assertRow(list, 0, "Pad", R.drawable.device_ipad);
        assertRow(list, 1, "Tab", R.drawable.device_android);
        assertEquals(View.GONE, radar.getVisibility());
    }

    private static void assertRow(ListView list, int position, String name, int icon) {
        View row = list.getChildAt(position);
        assertEquals(name, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        ImageView image = (ImageView) row.findViewById(R.id.device_icon);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
