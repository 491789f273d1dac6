/*
 * Shows capture progress as a horizontal ProgressBar inside a caller-supplied LinearLayout. show
 * builds a fresh bar and adds it, setProgress moves it, hide removes it, and release empties the
 * container and drops every reference, after which none of the other methods may be called.
 */
package com.seltania.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.seltania.utils.DebugManager;

public final class CaptureProgress {

	// ========== Member variables ==========

	private ProgressBar progressBar = null;
	private LinearLayout container = null;
	private Context context = null;
	private Drawable drawable = null;

	// ========== Member functions ==========
	// constructor
	public CaptureProgress(Context context, final LinearLayout container, final Drawable drawable) {
		this.context = context;
		this.container = container;
		this.drawable = drawable;
	}

	// public functions
	public final void show(final int total) {
		// Creates a new bar on each call, filling the container's width, with a range of 0 to
		// total.
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A null drawable is reported, but the bar is still added and shown with its default
		// style.
		if (drawable != null) {
			progressBar.setProgressDrawable(drawable);
		} else {
	        DebugManager.reportError("CameraCaptureProgress", "Invalid progress bar drawable");
	    }
		container.addView(progressBar);
		if (progressBar != null) {
			progressBar.setMax(total);
			progressBar.setProgress(0);
			setVisible(true);
			// bringToFront keeps the bar above sibling views in the same container.
			progressBar.bringToFront();
		}
	}

	public final void setProgress(int current) {
		if (progressBar != null) {
			progressBar.setProgress(current);
			progressBar.bringToFront();
		}
	}

	public final void hide() {
		if (progressBar != null) {
			setVisible(false);
			progressBar.setMax(0);
			progressBar.setProgress(0);
		}
		container.removeView(progressBar);
		progressBar = null;
	}

	public final void release() {
		// Removes every child of the container, not just the progress bar.
		container.removeAllViews();
		container = null;
		progressBar = null;
		context = null;
		drawable = null;
	}

	// private functions
	private void setVisible(final boolean visible) {
		if (progressBar != null){
			if (visible == true) {
				progressBar.setVisibility(ProgressBar.VISIBLE);
			} else {
				progressBar.setVisibility(ProgressBar.INVISIBLE);
			}
		}
	}
}
