/*
 * Lets the user choose one frame of a photo sequence within an index range and returns the choice
 * to the caller. onCreate validates the session name and indexes from the launching intent,
 * onResume starts a SequencePickLoadTask for that range, and initGallery binds a RangeImageAdapter
 * to the RecycledGallery once SequenceManager can supply the sequence. pickIdx tracks the current
 * frame; confirming sends it back with layout_idx through setResult, while back finishes without
 * setting a result. onPause cancels the load and drops the gallery and storage references, so
 * selection callbacks that arrive afterwards are ignored.
 */
package com.seltania.photosequence;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.seltania.recycledgallery.GalleryItemListener;
import com.seltania.recycledgallery.GallerySelectionListener;
import com.seltania.recycledgallery.RecycledGallery;
import com.seltania.utils.DebugManager;

public class SequencePick extends PhotoSequenceTrackedActivity implements
		ViewSwitcher.ViewFactory, GalleryItemListener, GallerySelectionListener {

	String sessionName = null;
	BitmapCache sequence = null;
	/**
	 * Frame indexes from the intent; once validated they satisfy 0 <= minIdx <= sequenceIdx <=
	 * maxIdx.
	 */
	int sequenceIdx = -1;
	int minIdx = -1;
	int maxIdx = -1;
	private int layoutIdx = -1;
	/**
	 * Frame returned as pick_idx; initGallery starts it at sequenceIdx, and it then follows
	 * gallery selections.
	 */
	int pickIdx = -1;
	SequenceManager storage = null;
	RecycledGallery gallery = null;
	ImageView leftButton = null;
	ImageView rightButton = null;
	/**
	 * Kept so onPause can cancel a load that is still running.
	 */
	private SequencePickLoadTask loadTask = null;
		
	@Override
	protected final String getPageName() {
		return "SequencePick";
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Intent intent = getIntent();
		sessionName = intent.getStringExtra("session_name");
		if (sessionName == null || sessionName.equals("")) {
			logError("SequencePick", "Invalid session name for sequence");
			finish();
		}
		else {
			sequenceIdx = intent.getIntExtra("sequence_idx", -1);
			minIdx = intent.getIntExtra("sequence_idx_min", -1);
			maxIdx = intent.getIntExtra("sequence_idx_max", -1);
			layoutIdx = intent.getIntExtra("sequence_layout_idx", -1);
			// For example, min 2, current 5 and max 8 passes; current 9 fails maxIdx <
			// sequenceIdx, and the activity finishes without setting a content view.
			if (sequenceIdx < 0 || minIdx < 0 || maxIdx < 0 || layoutIdx < 0 || maxIdx < minIdx || maxIdx < sequenceIdx || minIdx > sequenceIdx) {
				logError("SequencePick", "Invalid index for sequence. Idx: " + sequenceIdx + " IdxMax: " + maxIdx);
				finish();
			}
			else {
				DebugManager.logDebug("SequencePick", "Indexes are: curr: " + sequenceIdx + " min: " + minIdx + " max: " + maxIdx);
				
				setContentView(LayoutIds.sequencePick);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (gallery != null) {
			gallery.clearAnimation();
			gallery.setEnabled(false);
			gallery.setVisibility(View.GONE);
			gallery = null;
		}
		if (storage != null) {
			storage.releaseAll();
			storage = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		LoadParams params = new LoadParams(sessionName, minIdx, maxIdx);
		// A new task starts on every resume because onPause released storage and the gallery.
		loadTask = (SequencePickLoadTask) new SequencePickLoadTask(this).execute(new LoadParams[]{params});
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	// Sets up the gallery and buttons once the sequence has been loaded.
	final void initGallery() {
		storage = SequenceManager.getInstance();
		sequence = storage.getSequence(sessionName);
		if (sequence == null) {
			logError("SequencePick", "Invalid sequence: " + sessionName);
			// Cancels, but the result intent still carries pick_idx and layout_idx.
			finishWithResult(Activity.RESULT_CANCELED);
		}
		else {
			pickIdx = sequenceIdx;
			gallery = (RecycledGallery) findViewById(ViewIds.pickGallery);
			if (gallery != null) {
				gallery.setAdapter(new RangeImageAdapter(this, sequence, minIdx, maxIdx));
				gallery.setOnItemSelectedListener(this);
				gallery.setOnItemClickListener(this);
				// Adapter positions start at minIdx, so frame 5 in the range 2 to 8 sits at
				// position 3.
				gallery.setSelection(sequenceIdx - minIdx);
				// onPause disabled and hid the gallery.
				gallery.setEnabled(true);
				gallery.setVisibility(View.VISIBLE);
			}
			leftButton = (ImageView) findViewById(ViewIds.pickLeftButton);
			leftButton.setOnClickListener(new PickConfirmClickListener(this));
			rightButton = (ImageView) findViewById(ViewIds.pickRightButton);
			rightButton.setOnClickListener(new PickCancelClickListener(this));
		}
	}

	private void finishWithResult(int result) {
		// Set the pick index and return
		Intent intent = new Intent();
		// layout_idx is sent back unchanged from the launching intent next to the chosen frame.
		intent.putExtra("pick_idx", pickIdx);
		intent.putExtra("layout_idx", layoutIdx);
		
		setResult(result, intent);
		finish();
	}
	
	public final void onSwitcherClick() {
		DebugManager.logDebug("SequencePick", "onClick for image switcher");
		trackEvent("PhotoLayoutEdit", "LayoutEditSequenceSelect", "", 0);
		
		finishWithResult(Activity.RESULT_OK);
	}

	public final void onBackClick() {
		DebugManager.logDebug("SequencePick", "onBackClick");
		trackEvent("PhotoLayoutEdit", "LayoutEditSequenceNotSelect", "", 0);
		
		// Finishes without setResult, so the caller gets RESULT_CANCELED and no extras.
		finish();
	}

	@Override
	public final void onItemClick(View view, int idx, long itemId) {
		DebugManager.logDebug("SequencePick", "Clicked item position " + idx + " id: " + itemId);
		// itemId rather than the position is compared, because onItemSelected stores itemId in
		// pickIdx.
		if (pickIdx == (int) itemId) {
			// It was already selected, so a second tap confirms the pick.
			onSwitcherClick();
		}
	}
	
	@Override
	public final void onItemSelected(View view, int idx, long itemId) {
		DebugManager.logDebug("SequencePick", "Selected item position " + idx + " id: " + itemId);

		view.getContext();
		int selectedIdx = (int) itemId;
		// After onPause storage is null, so a selection delivered late leaves pickIdx unchanged.
		if (!isFinishing() && storage != null && sessionName != null && storage.getSequence(sessionName) != null) {
			pickIdx = selectedIdx;
		}
		else {
			DebugManager.logDebug("SequencePick", "Aborting refreshSelectedImage early because of invalid members");
		}
	}
	
	// On the view switcher, we need to load the ImageView (this implements ViewSwitcher.ViewFactory)
	//   So the user can see the stuff.
	@Override
	public View makeView() {
		// Each call builds a new full-size ImageView with a black background and FIT_CENTER
		// scaling for the switcher.
		ImageView imgView = new ImageView(this);
		imgView.setBackgroundColor(Color.BLACK);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgView.setLayoutParams(new ViewSwitcher.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return imgView;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Only id 0, the non-cancelable loading progress dialog, is built; other ids yield null.
		switch (id) {
		case 0: // Loading the sequence
			ProgressDialog progDialog = new ProgressDialog(this);
			progDialog.setMessage(getString(StringIds.pickLoadingMessage));
			progDialog.setIndeterminate(true);
			progDialog.setCancelable(false);
			dialog = progDialog;
			break;			
		}

		return dialog;
	}
	
	
}
