/*
 * Opens the settings screen with a long device name and always-running off, and checks every shown
 * text and switch state in order. It then opens the about page from the list and checks that it
 * loads the licences HTML.
 */
package com.telnodor.Vacuum.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telnodor.Vacuum.Host;
import com.telnodor.Vacuum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void tearDown() {
        Host.shutdown();
    }

    /** The texts shown, with a switch as "on" or "off". */
    private static String shown(View view) {
        if (view instanceof CompoundButton) {
            return (((CompoundButton) view).isChecked() ? "on" : "off") + "|";
        }
        String texts = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += shown(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    @Test
    public void settings() {
        PreferenceManager.getDefaultSharedPreferences(Host.context()).edit()
                .putString("device_name", "A device name longer than 32 characters")
                .putBoolean("service_always_running", false).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(Host.context(), SettingsActivity.class)).setup().get();
        Host.settle();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // The device name is shown cut to 32 characters, and the always-running summary matches
        // the switch being off.
        assertEquals("Device name|A device name longer than 32 cha|"
                + "Add images to gallery|Received images are copied to the gallery|on|"
                + "Always running|Receives files only while the app is open|off|"
                + "Version|v.1.0|Go ad free||", shown(list));

        // Position 5 is clicked with no view passed; the click must start AboutActivity, which is
        // then built from that intent.
        list.performItemClick(null, 5, 5);
        Intent about = shadowOf(settings).getNextStartedActivity();
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadData().data;
        assertTrue(html.contains("<h1>Licences</h1>"));
    }
}
