package com.seltania.photosequence;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * View client implementation for the help webview.  Monitors loading of web pages
 * for completion and updates the help activity as needed.  Also lets non-file
 * resources open through an external viewer.
 * 
 */
final class HelpWebViewClient extends WebViewClient {

	/*
	 * Members
	 */
	
	/** The you-know-who-this-is constructing me */
	final HelpActivity activity;
	
	/**
	 * Create a new web view client.
	 * 
	 * @param _hl the you-know-who-this-is constructing me
	 */
	HelpWebViewClient(final HelpActivity _hl) {
		super();
		this.activity = _hl;
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
	 */
	public final void onPageFinished(final WebView _view, final String _url) {
		// After each load the activity title follows the title of the loaded page.
		this.activity.setTitle(_view.getTitle());
		// Re-checked after every load, so the back button is enabled only while there is history
		// to return to.
		this.activity.backButton.setEnabled(_view.canGoBack());
	}

	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
	 */
	public final boolean shouldOverrideUrlLoading(final WebView _view, final String _url)
	{
		// Any URL starting with "file" stays in the web view. Anything else is handed to an
		// external viewer, and returning true stops the web view loading it.
		if (_url.startsWith("file")) {
			/* We have a local file, let the webview handle it */
			return false;
		} else {
			/* External or other resource, launch the appropriate intent */
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
			return true;
		}
	}

} //END class
