/*
 * Builds the help screen from the help layout and wires the back and close buttons to listener
 * objects that hold this activity. It then loads one asset page into the WebView.
 */
package com.seltania.photosequence;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows a help page from the assets ("requested_page_key" extra) with back and close buttons.
 */
public class HelpActivity extends Activity {

	WebView webView;
	View backButton;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.help);

		webView = (WebView) findViewById(R.id.webView);
		// The client is set before loadUrl, so it sees the first page load as well.
		webView.setWebViewClient(new HelpWebViewClient(this));
		backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(new HelpBackListener(this));
		// Enabled by HelpWebViewClient once there is a page to go back to.
		backButton.setEnabled(false);
		findViewById(R.id.closeButton).setOnClickListener(new HelpCloseListener(this));

		// The extra is appended unchanged after the assets prefix, so it must be a path relative
		// to the assets folder.
		webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("requested_page_key"));
	}
}
