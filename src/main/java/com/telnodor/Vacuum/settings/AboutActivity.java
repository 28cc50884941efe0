package com.telnodor.Vacuum.settings;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telnodor.Vacuum.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows the bundled licenses page in a WebView with scripts and plugins off.
 */
public class AboutActivity extends SherlockFragmentActivity {
	//-------------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Call super class
		super.onCreate(savedInstanceState);

		// Set content view
		setContentView(R.layout.about_activity);

		// Set the action bar to have a back button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Set subtitle
		getSupportActionBar().setSubtitle(getString(R.string.settings_about_licenses));

		// Get some activity objects and set them up
		WebView web = (WebView) findViewById(R.id.webview);

		// Disable javascript
		// Note: it should be disabled anyway by default
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		web.getSettings().setJavaScriptEnabled(false);
		web.getSettings().setPluginState(WebSettings.PluginState.OFF);

		// Set a web chrome client
		web.setWebChromeClient(new AboutWebChromeClient(this));

		// Open the about file from the assets
		InputStream inputStream = null;
		// If the asset cannot be opened or read, the activity closes instead of showing an empty
		// page.
		try {
			AssetManager am = getAssets();
			inputStream = am.open("licenses.html");

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							inputStream,"UTF-8"
							)
					);

			StringBuilder builder = new StringBuilder();
			String line;
			// readLine drops line breaks, so lines are joined directly; text split across lines
			// runs together.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			web.loadData(
					builder.toString(),
					"text/html",
					"UTF-8"
					);
		} catch (IOException e) {
			// Finish this activity
			finish();
		} finally {
			// Closing the underlying stream runs on success and on failure; an error while closing
			// is ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// Up from this screen acts like Back.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	//-------------------------------------------------------------
}
