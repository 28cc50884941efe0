/*
 * A WebChromeClient that keeps its AboutActivity but overrides no callbacks, so it acts as the
 * default client.
 */
package com.telnodor.Vacuum.settings;

import android.webkit.WebChromeClient;

final class AboutWebChromeClient extends WebChromeClient {
	final AboutActivity aboutActivity;
	
	//-------------------------------------------------------------
	AboutWebChromeClient (AboutActivity activity) {
		aboutActivity = activity;
	}
}
