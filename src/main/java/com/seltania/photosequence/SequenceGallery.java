/*
 * Lists the saved photo sequences found in the session directory and lets the user open, delete,
 * rotate or share them. Each onResume rebuilds the sequence list from disk, wraps it in a
 * SequenceGridAdapter, and binds it to a ListView in portrait or a RecycledGallery in landscape.
 * onPause drops the adapter, list and views again, so the other methods assume they run between
 * those two calls. The highlighted position lives in selectedIndex, and the name of the last
 * rotated sequence is kept in default shared preferences so restoreSelection can pick it again
 * after the next load. Confirmations, errors and progress are shown through numbered managed
 * dialogs built in onCreateDialog.
 */
package com.seltania.photosequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltania.recycledgallery.GallerySelectionListener;
import com.seltania.recycledgallery.RecycledGallery;
import com.seltania.utils.DebugManager;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;

public class SequenceGallery extends PhotoSequenceTrackedActivity implements GallerySelectionListener {
	
	private ListView listView = null;
	RecycledGallery recycledGallery = null;
	SequenceGridAdapter adapter = null;
	/**
	 * Raw list of SequenceInfo objects sorted by loadSequences; its positions match adapter
	 * positions, so indexes coming from the views are used with get directly.
	 */
	private ArrayList sequences = null;
	private SequenceManager storage = null;
	private ImageView backButton = null;
	private ImageView deleteButton = null;
	private ImageView rotateButton = null;
	private ImageView shareButton = null;
	/**
	 * Position of the highlighted sequence, -1 at start; onRotateClick refuses to act while it is
	 * negative.
	 */
	int selectedIndex = -1;
	private String lastSelectedSequence = null;


	@Override
	protected final String getPageName() {
		return "SequenceGallery";
	}

	@Override
	public void onCreate(Bundle icicle) {		
		DebugManager.logDebug("main", "In onCreate sequencegallery");
		super.onCreate(icicle);
		
		setContentView(LayoutIds.sequenceGallery);
	}

	@Override
	public void onResume() {
		DebugManager.logDebug("main", "In onResume sequencegallery");
		super.onResume();

		storage = SequenceManager.getInstance();		
		storage.releaseAll();
		// Each resume starts from a fresh list; if storage is not mounted it stays empty, so
		// updateEmptyState below shows the empty message while dialog 1 reports the problem.
		sequences = new ArrayList();
		if (!AndroidUtils.isExternalStorageMounted(false)) {
			trackEvent("SDCard", "SDCardOpenError", "", 0);
			showDialog(1);
		}
		else {
			loadSequences();
		}

		// backButton is used without a null check, so each layout variant must contain it, while
		// the delete, rotate and share buttons are optional.
		backButton = (ImageView) findViewById(ViewIds.backButton);
		backButton.setOnClickListener(new GalleryPrimaryClickListener(this));

		deleteButton = (ImageView) findViewById(ViewIds.deleteButton);
		if (deleteButton != null) {
			deleteButton.setOnClickListener(new GallerySecondaryClickListener(this));
		}

		rotateButton = (ImageView) findViewById(ViewIds.rotateButton);
		if (rotateButton != null) {
			rotateButton.setOnClickListener(new GalleryTertiaryClickListener(this));
		}

		shareButton = (ImageView) findViewById(ViewIds.shareButton);
		if (shareButton != null) {
			shareButton.setOnClickListener(new GalleryQuaternaryClickListener(this));
		}

		// The adapter is built after loadSequences so it wraps the filled list, and deleteSequence
		// later mutates this same list object.
		adapter = new SequenceGridAdapter(this, this, LayoutIds.galleryItem, sequences);
		// Only one of listView and recycledGallery is looked up per resume and the other stays
		// null; updateEmptyState and restoreSelection check which one is non-null to tell the
		// modes apart.
		if (isPortrait()) {
			listView = (ListView) findViewById(ViewIds.listView);
			if (listView != null) {
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new GalleryItemClickListener(this));
			}
		}
		else {
			recycledGallery = (RecycledGallery) findViewById(ViewIds.recycledGallery);
			if (recycledGallery != null) {
				recycledGallery.setAdapter(adapter);
				recycledGallery.setOnItemSelectedListener(this);
				recycledGallery.setOnItemClickListener(new GalleryItemSelectListener(this));
			}
		}
		updateEmptyState();

		// Runs last because it needs both the loaded list and the bound view.
		restoreSelection();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Dropping the adapter, list, views and storage here pairs with onResume rebuilding them,
		// so adapter and sequences are null while the activity is paused.
		adapter.clear();
		adapter = null;
		sequences.clear();
		sequences = null;
		listView = null;
		recycledGallery = null;
		storage = null;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	public void onBackClick() 
	{
		DebugManager.logDebug("SequenceGallery", "onBackClick: We should not call this directly. Each PS version should override this to go back to appropriate camera activity");
		finish();			
	}

	public final void onDeleteClick() 
	{
		DebugManager.logDebug("SequenceGallery", "onDeleteClick");

		showDialog(3);
	}

	public final void onRotateClick() 
	{
		DebugManager.logDebug("SequenceGallery", "onRotateClick");
		// Rotation needs a highlighted sequence; its name is saved under LastSelectedSequence so
		// restoreSelection can select the same item when the gallery is rebuilt, and the name is
		// passed to GalleryRefreshTask.
		if (selectedIndex >= 0) {
			String selectedSequenceName = ((SequenceInfo)sequences.get(selectedIndex)).getName();
			trackEvent("PhotoGallery", "GallerySequenceRotate", "", 0);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("LastSelectedSequence", selectedSequenceName).commit();
			new GalleryRefreshTask(this).execute(new String[]{selectedSequenceName});
		}
		else {
			logError("SequenceGallery", "Invalid quick action item when rotating index: " + selectedIndex);
		}

	}	

	public final void onShareClick() 
	{
		DebugManager.logDebug("SequenceGallery", "onShareClick");
		showDialog(2);

	}	

	protected final boolean isPortrait() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {			
			return true; // portrait				
		}

		return false;
	}

	final void restoreSelection()
	{
		// Reads the name written by onRotateClick; null means nothing was stored and the selection
		// is left as it is.
		lastSelectedSequence = PreferenceManager.getDefaultSharedPreferences(this).getString("LastSelectedSequence", null);			
		
		if (lastSelectedSequence != null) {
			int index = 0;
			boolean found = false;
			
			for (Object obj : sequences) {
				SequenceInfo seq = (SequenceInfo)obj;
				if (seq.getName().equals(lastSelectedSequence)) {
					found = true;
					break;
				}
				++index;
			}
			
			// The found flag is needed because a loop with no match leaves index equal to the list
			// size: for names a, b, c and a stored b the index is 1, but for a stored d it would
			// be 3 and is reset to -1.
			if (!found) {
				index = -1;
			}
			if (index >= 0) {
				// listView is tried first; in landscape it is null, so the gallery gets the
				// selection instead.
				if (listView != null) {
					listView.setSelection(index);
				}
				else if (recycledGallery != null){
					recycledGallery.setSelection(index);
				}
			}
		}		
	}	

	private void updateEmptyState()
	{
		final TextView emptyMessage = (TextView) findViewById(ViewIds.emptyMessage);
		final View contentView = findViewById(ViewIds.contentView);

		// A null list counts as empty: the empty message is shown and the content hidden;
		// otherwise the reverse.
		if (sequences == null || sequences.size() == 0) {
			// 1- We have no images, turn on the right stuff and turn off the wrong stuff.
			DebugManager.logDebug("SequenceGallery", "No sequences to display in gallery");

			emptyMessage.setVisibility(View.VISIBLE);
			if (contentView != null) {
				contentView.setVisibility(View.GONE);
			}
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			// The action buttons are hidden only when the landscape gallery exists; in portrait
			// they keep the visibility the layout gives them.
			if (recycledGallery != null) {
				recycledGallery.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
				rotateButton.setVisibility(View.GONE);
				if (!isPortrait()) {
					RelativeLayout linearLayout = (RelativeLayout) findViewById(ViewIds.buttonBar);
					if (linearLayout != null) {
						linearLayout.setVisibility(View.GONE);
					}						
				}
			}
		}
		else {
			// 2- We have images, turn on all of the list view stuff and turn off the empty text.
			emptyMessage.setVisibility(View.GONE);
			if (contentView != null) {
				contentView.setVisibility(View.VISIBLE);
			}			
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
			if (recycledGallery != null) {
				recycledGallery.setVisibility(View.VISIBLE);
			}
			// The action buttons and the button bar are made visible only in landscape.
			if (!isPortrait()) {
				deleteButton.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
				rotateButton.setVisibility(View.VISIBLE);
				RelativeLayout linearLayout = (RelativeLayout) findViewById(ViewIds.buttonBar);
				if (linearLayout != null) {
					linearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public final String getSequenceName(int selectedIndex)
	{
		// Positions map straight into the sorted list, so an index outside 0 to size-1 makes get
		// throw IndexOutOfBoundsException.
		SequenceInfo result = (SequenceInfo) sequences.get(selectedIndex);
		return result.getName();
	}

	public void openSequence(View item, int position)
	{
		Context context = item.getContext();
		Intent intent = new Intent(context, SequenceViewFrames.class);
		String sequenceName = getSequenceName(position);
		DebugManager.logDebug("SequenceGallery", "Selected gallery idx: " + position + " sequence name: " + sequenceName);
		// The sequence name travels as the session_name extra, the same key SequencePick reads.
		intent.putExtra("session_name", sequenceName);

		startActivity(intent);
	}

	public final void deleteSequence(int position)
	{
		// The name is read before the entry is removed, because removal shifts later entries down
		// by one.
		String sequenceName = ((SequenceInfo)sequences.get(position)).getName();
		new GalleryLoadTask(this).execute(new String[]{sequenceName});
		sequences.remove(position);
		adapter.notifyDataSetChanged();
		// The next sequence takes the same strip position, which reports no new selection.
		if (recycledGallery != null && position < sequences.size()) {
			// With three sequences and position 1 deleted, the size becomes 2 and the former third
			// sequence, now at position 1, gets its title refreshed; deleting position 2 gives 2 <
			// 2, which is false, so no call is made.
			onItemSelected(null, position, position);
		}
		updateEmptyState();
	}

	private void loadSequences()
	{
		File sessionsDir = PhotoSequence.getSessionDir();
		// Only entries accepted by SequenceDirectoryFilter become SequenceInfo objects, each
		// paired with the thumbnail directory that SequenceManager gives for its name.
		File[] files = sessionsDir.listFiles(new SequenceDirectoryFilter(this));
		File thumbsDir = null;

		for (int idx = 0; idx < files.length; ++idx) {
			File dir = files[idx];
			thumbsDir = SequenceManager.getThumbnailDir(dir.getName());
			sequences.add(new SequenceInfo(dir, thumbsDir));
		}

		// Sorting uses SequenceInfo's natural ordering, so view positions follow that comparison.
		Collections.sort(sequences);
	}

	protected final String formatDate(String dateTime, boolean isTime)
	{
		try {
			// The string is parsed as milliseconds since the epoch; a non-numeric value makes
			// Long.parseLong throw NumberFormatException out of this method, and isTime chooses
			// the context's time format over its medium date format.
			Date dt = new Date(Long.parseLong(dateTime));
			String result;
			if (isTime) {
				result = DateFormat.getTimeFormat(this).format(dt);
			}
			else {
				result = DateFormat.getMediumDateFormat(this).format(dt);			   
			}
			return result;
		}
		catch (Exception e) {
			throw e;
		}
	}

	static void logEvent(SequenceGallery gallery, String category, String action, String label) {
		// Lets other classes record an analytics event with value 0 through a given gallery.
		gallery.trackEvent(category, action, label, 0);
	}

	@Override
	public final void onItemSelected(View view, int sequenceIdx, long idx) {
		// The sequence name is formatted twice, as a date for the title and as a time for the
		// subtitle, so selection only succeeds for names holding millisecond values.
		selectedIndex = sequenceIdx;			
		((TextView) findViewById(ViewIds.sequenceTitle)).setText(formatDate(getSequenceName(sequenceIdx), false));
		((TextView) findViewById(ViewIds.sequenceSubtitle)).setText(formatDate(getSequenceName(sequenceIdx), true));
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Ids 0 and 4 build indeterminate, non-cancelable progress dialogs, 1 reports unmounted
		// storage, 2 is the share prompt, 3 confirms deletion and 5 is the beta-expired prompt;
		// any other id returns null.
		switch (id) {
		case 0: // Loading the gallery
			ProgressDialog progDialog = new ProgressDialog(this);
			progDialog.setMessage(getString(StringIds.galleryLoadingMessage));
			progDialog.setIndeterminate(true);
			progDialog.setCancelable(false);
			dialog = progDialog;
			break;
		case 3: // Delete confirmation
			// Cancel has a null listener, so it only dismisses the dialog; confirming goes through
			// GalleryDeleteConfirmListener.
			dialog = new AlertDialog.Builder(this)
				.setTitle(StringIds.deleteTitle)
				.setMessage(StringIds.deleteMessage)
				.setNegativeButton(StringIds.deleteCancelButton, null)
				.setPositiveButton(StringIds.deleteConfirmButton, new GalleryDeleteConfirmListener(this))
				.create();
			
		    break;	
		case 4: // Processing
			progDialog = new ProgressDialog(this);
			progDialog.setMessage(getString(StringIds.processingMessage));
			progDialog.setIndeterminate(true);
			progDialog.setCancelable(false);
			dialog = progDialog;
			break;
		case 1: // SD card could not be opened
			dialog = new AlertDialog.Builder(this)
				.setTitle(StringIds.sdCardErrorTitle)
				.setMessage(StringIds.sdCardErrorMessage)
				.setPositiveButton(StringIds.noSdOkButton, new NoSdCardDialogListener2(this))
				.create();
			
		    break;
		case 2: // Share
			  // The share text sits in a TextView with email addresses linkified and
			  // LinkMovementMethod set, so its links respond to taps inside the dialog.
			  TextView linkView = new TextView(this);
			  SpannableString s = new SpannableString(this.getText(StringIds.shareMessage));
			  Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);
			  linkView.setText(s);
			  linkView.setMovementMethod(LinkMovementMethod.getInstance());
			
			  dialog = new AlertDialog.Builder(this)
				.setTitle(StringIds.shareTitle)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(linkView)
				.setNegativeButton(StringIds.shareCancelButton, new GalleryShareDontCareListener(this))
				.setPositiveButton(StringIds.shareOkButton, new GalleryShareCantWaitListener(this))
				.create();		   
		    break;		    
		case 5: // Beta expired
			// For managed dialogs the event is recorded when the dialog is first created for this
			// activity instance, not on every showDialog call; setCancelable(false) leaves only
			// the two buttons as ways out.
			trackEvent("BETA", "BETANOK", "", 0);
			dialog = new AlertDialog.Builder(this)
			.setTitle(StringIds.betaTitle)
			.setMessage(StringIds.betaMessage)
			.setCancelable(false)
			.setPositiveButton(StringIds.betaBuyButton, new GalleryBuyListener(this))
			.setNegativeButton(StringIds.betaExitButton, new GalleryBetaExitListener(this))
			.create();

			break;
		}
		
		return dialog;
	}
}
