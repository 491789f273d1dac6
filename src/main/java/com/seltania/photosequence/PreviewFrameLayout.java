package com.seltania.photosequence;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layout that fits its child with the id "frame" into the largest centered
 * area of the current aspect ratio, taking the frame's padding into account.
 */
public class PreviewFrameLayout extends ViewGroup {

	private FrameLayout frame;
	private double aspectRatio = 4.0 / 3.0;
	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	private SequenceListener sizeChangeListener;

	/**
	 * The context must be an Activity; any other context fails the cast.
	 */
	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Get the metrics of the screen.
		((Activity) context).getWindowManager().getDefaultDisplay()
		.getMetrics(displayMetrics);
	}

	@Override
	protected void onFinishInflate() {
		frame = (FrameLayout) findViewById(ViewIds.frame);
		if (frame == null) {
			throw new IllegalStateException(
			"Must provide child with id as \"frame\"");
		}
	}

	public final void setAspectRatio(double ratio) {
		// Zero or negative ratios are rejected; an unchanged ratio skips the relayout.
		if (ratio <= 0.0) throw new IllegalArgumentException();

		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changeSize, int l, int t, int r, int b) {
		int width = getWidth();
		int height = getHeight();

		int previewHeight = height;
		int previewWidth = width;
		FrameLayout frame = this.frame;

		// Get the padding of the frame.
		int paddingLeft = frame.getPaddingLeft();
		int paddingRight = frame.getPaddingRight();
		int paddingBottom = frame.getPaddingBottom();
		int paddingTop = frame.getPaddingTop();
		int shrunkWidth = previewWidth - paddingLeft - paddingRight;
		int shrunkHeight = previewHeight - paddingBottom - paddingTop;

		// The padded area is fitted to the ratio and the other side shrinks. For example, 1000x600
		// with no padding at 4/3: 600 * 4/3 = 800 < 1000, so the width becomes 800. Adding 0.5
		// rounds to the nearest pixel before truncation.
		if (shrunkWidth > shrunkHeight * aspectRatio) {
			// Add padding to the shrunk frame so it matches the aspect ratio.
			shrunkWidth = (int) (shrunkHeight * aspectRatio + 0.5);
			previewWidth = shrunkWidth + paddingLeft + paddingRight;
		} else {
			// Add padding to the shrunk frame so it matches the aspect ratio.
			shrunkHeight = (int) (shrunkWidth / aspectRatio + 0.5);
			previewHeight = shrunkHeight + paddingTop + paddingBottom;
		}

		// Center the frame.
		int frameLeft = (r - l - previewWidth) / 2;
		int frameTop = (b - t - previewHeight) / 2;
		// The frame is measured to exactly the preview size before it is placed.
		frame.measure(View.MeasureSpec.makeMeasureSpec(previewWidth, View.MeasureSpec.EXACTLY),
		View.MeasureSpec.makeMeasureSpec(previewHeight, View.MeasureSpec.EXACTLY));
		frame.layout(frameLeft + 0, frameTop + 0, frameLeft + previewWidth, frameTop + previewHeight);

		if (sizeChangeListener != null) {
			SequenceListener listener = sizeChangeListener;
		}
	}
}
