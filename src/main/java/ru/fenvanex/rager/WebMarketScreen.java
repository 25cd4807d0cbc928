/*
 * Opens the app's store page, built from the package name, in a WebView so the user can rate the
 * app. Started by the rate button of the about dialog.
 */
package ru.fenvanex.rager;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebMarketScreen extends AppActivity {

	static final String MARKET_URL = "https://play.google.com/store/apps/details?id=";

	WebView mWebView;

	public void onCreate(Bundle savedInstanceState) {
		// Must precede super.onCreate so the stored theme applies.
		applySettings();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page and its links stay inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(MARKET_URL + getPackageName());
	}
}
