package com.seltania.photosequence;

import android.view.View;

/**
 * Listens for a click on the "Back" button and moves the help web view
 * to the previous page.
 * 
 */
final class HelpBackListener implements View.OnClickListener {

	/*
	 * Members
	 */
	
	/** The you-know-who-this-is constructing me */
	final HelpActivity activity;
	
	/**
	 * Create a new listener for the back button.
	 * 
	 * @param _hl the you-know-who-this-is constructing me
	 */
	HelpBackListener(final HelpActivity _hl) {
		super();
		this.activity = _hl;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(final View _v) {
		// Moves back only within the web view's own history. HelpWebViewClient enables the back
		// button only while canGoBack is true.
		this.activity.webView.goBack();
	}

} // END class
