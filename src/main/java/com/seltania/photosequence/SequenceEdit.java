/*
 * Lets the user arrange frames of a photo sequence into a grid, preview it, swipe between grid
 * patterns, choose the frame for each cell, and save or share the result as a JPEG. A pattern
 * lists how many cells each row holds. setLayout spreads sequence frame indices evenly over the
 * cells into imageIndices, and createLayoutBitmap draws those frames into one bitmap; in preview
 * mode it also fills imageRects with each cell's rectangle as fractions of the image. A touch-up
 * on the preview is matched against imageRects to pick a cell, and the following click opens the
 * pick activity, bounded by the neighbouring cells' frames. Two preview ImageViews in a
 * ViewFlipper alternate, with flipSide marking the one in front. The layout and its indices go to
 * shared preferences in onPause and come back in loadSequence when the same sequence is reopened.
 */
package com.seltania.photosequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.seltania.camera.CameraUtils;
import com.seltania.utils.DebugManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Registered as both touch and click listener on the two preview images: onTouch finds the cell
 * under the finger on touch-up, then onClick uses that cell to start the picker.
 */
public class SequenceEdit extends PhotoSequenceTrackedActivity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Each inner list is one layout, rows from top to bottom, each value the number of cells in
	 * that row; (2, 1, 2) is five cells: two across, one full width, two across. Entries line up
	 * index for index with layoutNames, and nextLayout/prevLayout step through them in this order.
	 */
	static final private List layoutPatterns = Arrays.asList(
			Arrays.asList(1, 1),
			Arrays.asList(2),
			Arrays.asList(2, 2),
			Arrays.asList(1, 1, 1),
			Arrays.asList(3),
			Arrays.asList(4),
			Arrays.asList(2, 1, 2),
			Arrays.asList(3, 1, 3),
			Arrays.asList(3, 3, 3)
	);

	/**
	 * Same order as layoutPatterns; the name is stored in preferences, mapped back to an index
	 * with indexOf, and placed in the saved file name.
	 */
	static final List layoutNames = Arrays.asList("1x2", "2x1", "2x2", "1x3", "3x1", "4x1", "2x1x2", "3x1x3", "3x3");
	
	String sessionName = null;
	SequenceManager sessionManager = null;
	BitmapCache sequence = null;
	/**
	 * One frame index into the sequence per layout cell, in row-major cell order; its toString
	 * form, such as "[0, 4, 8]", is what onPause stores.
	 */
	ArrayList imageIndices = null;
	/**
	 * Index 6 is the "2x1x2" pattern; it is the starting layout and the fallback when a saved name
	 * is not found.
	 */
	int layoutIndex = 6;
	/**
	 * Cell index found on the last touch-up, or -1 when the touch hit no cell; onClick does
	 * nothing while it is negative.
	 */
	int selectedImageIndex = -1;
	/**
	 * One RectF per cell, same order as imageIndices, holding the cell bounds as fractions (0 to
	 * 1) of the preview image; only the preview render rebuilds it.
	 */
	ArrayList imageRects = null;
	/**
	 * Set by onActivityResult when the picker returns a frame, so the choice can be written into
	 * imageIndices once they exist again.
	 */
	boolean hasPendingPick = false;
	int pendingLayoutIndex = -1;
	int pendingPickIndex = -1;
	/**
	 * Index into the border_frames resource array; 0 draws no border around the cells.
	 */
	int borderIndex = 0;
	/**
	 * Held so the saving dialog built in onCreateDialog case 0 can be reached later.
	 */
	ProgressDialog progressDialog = null;
	
	/** Gesture detection */
	private GestureDetector gestureDetector = null;
	private Animation nextInAnimation = null;
	private Animation nextOutAnimation = null;
	private Animation prevInAnimation = null;
	private Animation prevOutAnimation = null;
	private ViewFlipper viewFlipper = null;
    /**
     * Exactly two ImageViews inside the flipper; flipSide (0 or 1) picks the one currently shown
     * and 1-flipSide the hidden one.
     */
    private ArrayList previewViews = null;
    int flipSide = 0;
    /**
     * Both flags are reset at the start of saveLayoutToFile and report whether it fell back to
     * micro thumbnails or produced nothing.
     */
    boolean lowResFallback = false;
    boolean saveFailed = false;
    /**
     * Kept so onPause can cancel a load still running.
     */
    private SequenceLoadTask loadTask = null;
    
    // Some extra buttons
	private ImageView backButton = null;
	private ImageView saveButton = null;
	private ImageView shareButton = null;
	private ImageView layoutButton = null;
	private ImageView borderButton = null;
    // Some extra strings that may be set
    String savedLayoutName = null;
    
    // Layout settings
    ListView layoutListView = null;
    View layoutPanel = null;
    ArrayList layoutItems = null;
    ListView borderListView = null;
    View borderPanel = null;
    ArrayList borderItems = null;
    
	@Override
	protected final String getPageName() {
		return "SequenceEdit";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Retrieve the name of this session
		Intent intent = getIntent();
		sessionName = intent.getStringExtra("session_name");
		// An empty name leaves nothing to open, so the activity closes before any views are built.
		if (sessionName.equals("")) {
			logError("SequenceEdit", "Invalid session name for sequence");
			finish();
			return;
		}
		
		// Reset pending pick
		hasPendingPick = false;
		pendingLayoutIndex = -1;
		pendingPickIndex = -1;
		
		// Setup layout
		setContentView(R.layout.sequence_edit);

		// Prepare layout options
		layoutItems = new ArrayList();
		// Names and icons are paired by position, so both resource arrays must have the same
		// length and order.
		String[] layoutStrings = getResources().getStringArray(R.array.layout_names);
		TypedArray layoutIcons = getResources().obtainTypedArray(R.array.layout_icons);
		for (int i = 0; i < layoutStrings.length; ++i) {
			Drawable d = layoutIcons.getDrawable(i);
			layoutItems.add(new NamedDrawableItem(layoutStrings[i], d));
		}
		loadBorderItems();

		// Setup image preview
        previewViews = new ArrayList();
        // Both previews receive the same touch and click handlers, because either side may be in
        // front after a flip.
        ImageView imageView = (ImageView)findViewById(R.id.preview_image_1);
        previewViews.add(imageView);
        imageView = (ImageView)findViewById(R.id.preview_image_2);
        previewViews.add(imageView);
        flipSide = 0;
        for (int i = 0; i < previewViews.size(); i++) {
            ((ImageView)previewViews.get(i)).setOnTouchListener(this);
            ((ImageView)previewViews.get(i)).setOnClickListener(this);
        }

        // Setup transitions
        viewFlipper = (ViewFlipper)findViewById(R.id.preview_flipper);
        // "next" animations go with showNext in nextLayout and "prev" ones with showPrevious in
        // prevLayout.
        nextInAnimation = AnimationUtils.loadAnimation(this, R.anim.next_in);
        nextOutAnimation = AnimationUtils.loadAnimation(this, R.anim.next_out);
        prevInAnimation = AnimationUtils.loadAnimation(this, R.anim.prev_in);
        prevOutAnimation = AnimationUtils.loadAnimation(this, R.anim.prev_out);

        // Setup gesture
        gestureDetector = new GestureDetector(new SwipeGestureListener(this));
        
		// Setup buttons
		backButton = (ImageView)findViewById(R.id.back_button);
		// Each toolbar button gets its own listener object holding this activity.
		backButton.setOnClickListener(new EditClickListener(this));
		saveButton = (ImageView)findViewById(R.id.save_button);
		saveButton.setOnClickListener(new SaveClickListener(this));
		shareButton = (ImageView)findViewById(R.id.share_button);
		shareButton.setOnClickListener(new ShareClickListener(this));
		layoutButton = (ImageView)findViewById(R.id.layout_button);
		layoutButton.setOnClickListener(new SelectLayoutClickListener(this));
		borderButton = (ImageView)findViewById(R.id.border_button);
		borderButton.setOnClickListener(new SelectToolbarClickListener(this));
		
	}

	@Override
	public void onResume() {
	    super.onResume();

	    // Load
	    loadTask = (SequenceLoadTask)new SequenceLoadTask(this).execute(sessionName);
	}

	// Opens the sequence, sets up the option lists and restores the last used layout
	void loadSequence() {
		// A missing sequence closes the activity; every later step needs its frames.
		sessionManager = SequenceManager.getInstance();
		sequence = sessionManager.getSequence(sessionName);
		if (sequence == null) {
			logError("SequenceEdit", "Invalid sequence: " + sessionName);
			finish();
			return;
		}
		imageIndices = new ArrayList();
		imageRects = new ArrayList();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		savedLayoutName = prefs.getString("LastSelectedLayout", null);

		// Setup layout list
		layoutPanel = findViewById(R.id.layout_panel);
		// Both option panels start hidden; the toolbar buttons toggle them.
		setLayoutListVisible(false);
		LayoutAdapter layoutAdapter = new LayoutAdapter(this, this, R.layout.layout_list_item, layoutItems);
		layoutListView = (ListView)findViewById(R.id.layout_list);
		layoutListView.setAdapter(layoutAdapter);
		layoutListView.setOnItemClickListener(new LayoutItemClickListener(this));

		// Setup border list
		borderPanel = findViewById(R.id.border_panel);
		setBorderListVisible(false);
		BorderAdapter borderAdapter = new BorderAdapter(this, this, R.layout.border_list_item, borderItems);
		borderListView = (ListView)findViewById(R.id.border_list);
		borderListView.setAdapter(borderAdapter);
		borderListView.setOnItemClickListener(new BorderItemClickListener(this));

		// Restore the last selected layout
		boolean restored = false;
		// An unknown saved name falls back to layout 6 rather than leaving -1, which would break
		// the pattern lookup.
		if (savedLayoutName != null) {
			layoutIndex = layoutNames.indexOf(savedLayoutName);
			if (layoutIndex == -1) {
				layoutIndex = 6;
			}
			// Any exception in this block, including the deliberate ones, lands in the catch,
			// leaves restored false and lets setLayout rebuild the default spread.
			try {
				String lastSequenceName = prefs.getString("LastSelectedLayoutSequenceName", null);
				// A stored cell configuration only fits the sequence it was saved for, so another
				// sequence starts fresh.
				if (lastSequenceName == null || !lastSequenceName.equals(sessionName)) {
					throw new Exception();
				}
				String configuration = prefs.getString("LastSelectedLayoutConfiguration", null);
				// The stored text is ArrayList.toString output: "[0, 4, 8]" loses its brackets,
				// splits on ", " into "0", "4", "8", and each is decoded. A null configuration or
				// bad number throws and is caught below.
				String[] values = configuration.substring(1, configuration.length()-1).split(", ");
				for (String value : values) {
					Integer imageIdx = Integer.decode(value);
					if (imageIdx == null) {
						throw new Exception();
					}
					imageIndices.add(Integer.valueOf(imageIdx.intValue()));
				}
				// Apply an image picked while the sequence was not loaded
				if (hasPendingPick) {
					// set throws if pendingLayoutIndex is past the restored list, which the catch
					// turns into a fresh layout.
					imageIndices.set(pendingLayoutIndex, pendingPickIndex);
					hasPendingPick = false;
					pendingLayoutIndex = -1;
					pendingPickIndex = -1;
				}
				// The restored indices are drawn as stored, without recomputing the even spread.
				setPreviewBitmap(flipSide);
				restored = true;
			} catch (Exception e) {
				DebugManager.logDebug("SequenceEdit", "Error converting layout configuration from prefs" + e.toString());
				// Empties a partly filled list so it does not mix with the fresh layout.
				imageIndices.clear();
			}
		}
		if (!restored) {
			setLayout(layoutIndex, flipSide);
		}
		// Any earlier cell selection is dropped, since cell positions may have changed.
		selectedImageIndex = -1;
	}
	
	@Override
	public void onPause() {
	    super.onPause();

	    // Save selected layout in shared preferences
	    String layoutName = getLayoutName(layoutIndex);
	    if (layoutName != null) {
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	// Sequence name, layout name and cell indices are stored together; loadSequence only
	    	// restores the cells when the sequence name matches.
	    	if (sequence != null && imageIndices != null) {
			    prefs.edit().putString("LastSelectedLayoutSequenceName", sequence.getSequenceName()).commit();
			    prefs.edit().putString("LastSelectedLayout", layoutName).commit();
			    prefs.edit().putString("LastSelectedLayoutConfiguration", imageIndices.toString()).commit();
	    	}
	    }
	    
	    // Clean up
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        
		// Release all sequences
		if (sessionManager != null) {
			// Releasing here means the next onResume must open the sequence again through the load
			// task.
			sessionManager.releaseAll();
			sessionManager = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clean up
		if (imageIndices != null) {
			imageIndices.clear();
			imageIndices = null;
		}
		if (imageRects != null) {
			imageRects.clear();
			imageRects = null;
		}
		if (previewViews != null) {
		    for (Iterator i = previewViews.iterator(); i.hasNext();) {
		        ImageView image = (ImageView)i.next();
		        image.setOnClickListener(null);
		        image.setOnTouchListener(null);
		    }
			previewViews.clear();
			previewViews = null;
		}
		if (viewFlipper != null) {
			viewFlipper.removeAllViews();
			viewFlipper = null;
		}
		gestureDetector = null;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Request code 1 is the one onClick uses to start the picker.
    	if (requestCode == 1 && resultCode == RESULT_OK) {
    		int pickIdx = intent.getIntExtra("pick_idx", -1);
    		int layoutIdx = intent.getIntExtra("layout_idx", -1);
    		DebugManager.logDebug("SequenceEdit", "Picked image: " + pickIdx + ". Set to layout index: " + layoutIdx);
    		// A negative value means the extra was missing from the result, so the pick is
    		// dropped.
    		if (layoutIdx < 0 || pickIdx < 0) {
        		logError("SequenceEdit", "Invalid layout or pick index");
    		} else {
    			// Applied once the sequence is loaded
    			pendingLayoutIndex = layoutIdx;
    			pendingPickIndex = pickIdx;
    			hasPendingPick = true;
    		}
    	}
    }

    /**
     * Spreads frames evenly over the cells. For a 20-frame sequence and pattern (2, 1, 2): 5
     * cells, alpha = 20/5 = 4, so cells get frames 0, 4, 8, 12, 16. With 3 frames and (3, 3, 3):
     * alpha = 3/9, giving 0, 0, 0, 1, 1, 1, 2, 2, 2.
     */
    private void setLayout(int index, int frameSide) {
    	imageIndices.clear();
    	imageRects.clear();
		List tmpLayout = (List)layoutPatterns.get(index);
		int nv = tmpLayout.size();
		int mh = 0;
		for (int iv = 0; iv < nv; iv++) {
			mh += ((Integer)tmpLayout.get(iv)).intValue();
		}
		float alpha = (float)sequence.size()/mh;
		int idx = 0;
		DebugManager.logDebug("SequenceEdit", "Setting layout: " + tmpLayout);
		for (int iv = 0; iv < nv; iv++) {
			int nh = ((Integer)tmpLayout.get(iv)).intValue();
			for (int ih = 0; ih < nh; ih++) {
				int seqSize = sequence.size();
				// Truncation keeps indices ascending; the clamps below hold them inside 0..size-1.
				int tmpIdx = (int)(idx*alpha);
				if (tmpIdx < 0) {
					tmpIdx = 0;
				} else if (tmpIdx >= seqSize) {
					tmpIdx = seqSize-1;
				}
				imageIndices.add(tmpIdx);
				idx++;
			}
		}
		// Draws into the given preview slot, which lets nextLayout and prevLayout fill the hidden
		// side before flipping.
		setPreviewBitmap(frameSide);
		return;
    }

    /**
     * Static entry point so listener classes in this package can reach the private setLayout.
     */
    static void applyLayout(SequenceEdit edit, int index, int frameSide) {
    	edit.setLayout(index, frameSide);
    }

    private void loadBorderItems() {
		borderItems = new ArrayList();
		String[] borderStrings = getResources().getStringArray(R.array.border_names);
		TypedArray borderIcons = getResources().obtainTypedArray(R.array.border_icons);
		for (int i = 0; i < borderStrings.length; ++i) {
			Drawable d = borderIcons.getDrawable(i);
			borderItems.add(new BannerItem(borderStrings[i], d));
		}
		
    }

    /**
     * Fits the preview to the display keeping aspect ratio. On a 480x800 screen with a 200x300
     * preview: scale = 800/300 ≈ 2.67 gives width 533 > 480, so scale becomes 480/200 = 2.4 and
     * the thumbnail is 480x720.
     */
    private void setPreviewBitmap(int frameSide) {
		// Create thumbnail preview
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int w = display.getWidth();  // deprecated
        int h = display.getHeight();  // deprecated
		Bitmap previewBitmap = createLayoutBitmap(true);
		if (previewBitmap == null) {
			// A null preview means a frame could not be read, so the activity closes.
			finish();
		} else {
			float scale = (float)h/previewBitmap.getHeight();
			if ((float)previewBitmap.getWidth()*scale > (float)w) {
		        scale = (float)w/previewBitmap.getWidth();
			}
	        Bitmap thumbBitmap = Bitmap.createScaledBitmap(previewBitmap,
	        		(int)((float)previewBitmap.getWidth()*scale),
	        		(int)((float)previewBitmap.getHeight()*scale),
	        		true);

	        ((ImageView)previewViews.get(frameSide)).setDrawingCacheEnabled(false);
	        ((ImageView)previewViews.get(frameSide)).setImageBitmap(thumbBitmap);
			previewBitmap.recycle();
		}
    }

    /**
     * Takes a point as fractions of the preview and returns the first cell whose rectangle holds
     * it, or -1 if none; overlapping hits are only logged.
     */
    private int findImageIndex(float xr, float yr) {
    	int idx = 0;
    	int hitIdx = -1;
    	for (Iterator i = imageRects.iterator(); i.hasNext(); idx++) {
    		RectF r = (RectF)i.next();
    		if (r.contains(xr, yr)) {
    			if (hitIdx == -1) {
    				hitIdx = idx;
    			} else {
    				logError("SequenceEdit", "Detected hit with multiple images. This should not happen");
    			}
    		}
    	}
    	return hitIdx;
    }


	////////////////////////////////////////////////////
    // Input handlers
    ////////////////////////////////////////////////////

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DebugManager.logDebug("SequenceEdit", "In onTouchEvent");
        // Touches that reach the activity outside the previews still go through the gesture
        // detector.
        return gestureDetector.onTouchEvent(event);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent arg1) {
        DebugManager.logDebug("SequenceEdit", "In onTouch");
        // When the gesture detector consumes the event, cell selection is skipped for it.
        if (gestureDetector.onTouchEvent(arg1)) {
            return true;
        }
        switch (arg1.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP:
			float x = arg1.getX();
			float y = arg1.getY();
			Rect hitRect = new Rect();
			v.getHitRect(hitRect);
	        DebugManager.logDebug("SequenceEdit", "Event on imageview detected at " + x + "," + y + ", hit rect: " + hitRect);
			// Dividing by the view's width and height turns pixel coordinates into the same
			// fractions used in imageRects.
			selectedImageIndex = findImageIndex(x/hitRect.width(), y/hitRect.height());
        	DebugManager.logDebug("SequenceEdit", "Found hit with image idx: " + selectedImageIndex);
        }
        return false;
    }

	@Override
	public void onClick(View v) {
        DebugManager.logDebug("SequenceEdit", "In onClick");
        if (selectedImageIndex < 0) {
            DebugManager.logDebug("SequenceEdit", "Skipping click because current image is not valid");
        } else {
        	Animation flip = viewFlipper.getInAnimation();
        	// A click during a flip animation is ignored, since the cell may belong to the layout
        	// leaving the screen.
        	if (flip != null && flip.hasStarted() && !flip.hasEnded()) {
                DebugManager.logDebug("SequenceEdit", "Skipping click because animation is playing");
        	} else {
            	Intent intent = new Intent(v.getContext(), SequencePick.class);
            	int layoutIdx = selectedImageIndex;
            	// The picker is bounded by the neighbours' frames. With indices [0, 4, 8, 12, 16]
            	// and cell 2: idx 8, min 4, max 12. The first cell's minimum is 0 and the last
            	// cell's maximum is the last frame.
            	int idx = ((Integer)imageIndices.get(layoutIdx)).intValue();
            	int minIdx = 0;
            	if (layoutIdx > 0) {
            		minIdx = ((Integer)imageIndices.get(layoutIdx-1)).intValue();
            	}
            	int maxIdx = sequence.size() - 1;
            	if (layoutIdx < imageIndices.size()-1) {
            		maxIdx = ((Integer)imageIndices.get(layoutIdx+1)).intValue();
            	}
            	intent.putExtra("session_name", sessionName);
            	intent.putExtra("sequence_idx", idx); // param given to activity
            	intent.putExtra("sequence_idx_min", minIdx); // param given to activity
            	intent.putExtra("sequence_idx_max", maxIdx); // param given to activity
            	intent.putExtra("sequence_layout_idx", layoutIdx); // param given to activity
            	// Code 1 is matched in onActivityResult.
            	startActivityForResult(intent, 1);
    			overridePendingTransition(R.anim.pick_enter, R.anim.pick_exit);
        	}
        }
	}

	public void onBackClick() {
		// Closes without going anywhere else, as the log says.
		DebugManager.logDebug("SequenceEdit", "onBackClick: We should not call this directly. Each PS version should override this to go back to appropriate camera activity");
		finish();
	}

    
    /**
     * Closes the border panel first, so at most one option panel shows; each click toggles the
     * layout panel.
     */
    final public void onLayoutClick() {
		DebugManager.logDebug("SequenceEdit", "onLayoutClick");
		setBorderListVisible(false);
		if (layoutPanel != null) {
			if (layoutPanel.getVisibility() == View.VISIBLE) {
				setLayoutListVisible(false);
			} else {
				setLayoutListVisible(true);
			}
		} else {
			logError("SequenceEdit", "Invalid layout setting list view when setting border");
		}
    }

    /**
     * Mirrors onLayoutClick for the border panel, closing the layout panel first.
     */
    final public void onBorderClick() {
		DebugManager.logDebug("SequenceEdit", "onBorderClick");
		setLayoutListVisible(false);
		if (borderPanel != null) {
			if (borderPanel.getVisibility() == View.VISIBLE) {
				setBorderListVisible(false);
			} else {
				setBorderListVisible(true);
			}
		} else {
			logError("SequenceEdit", "Invalid border setting list view when setting border");
		}
    }
    
    /**
     * Shows or hides the panel and highlights the button while it is open; each view is
     * null-checked before use.
     */
    private void setBorderListVisible(boolean vis) {
    	if (vis == false) {
			if (borderPanel != null) {
				borderPanel.setVisibility(View.GONE);
			}
			if (borderButton != null) {
				borderButton.setBackgroundDrawable(null);
			}
		} else {
			if (borderPanel != null) {
				borderPanel.setVisibility(View.VISIBLE);
			}
			if (borderButton != null) {
				Drawable border = getResources().getDrawable(R.drawable.button_selected_background);
				borderButton.setBackgroundDrawable(border);
			}
		}
    }

    private void setLayoutListVisible(boolean vis) {
    	if (vis == false) {
			if (layoutPanel != null) {
				layoutPanel.setVisibility(View.GONE);
			}
			if (layoutButton != null) {
				layoutButton.setBackgroundDrawable(null);
			}
		} else {
			if (layoutPanel != null) {
				layoutPanel.setVisibility(View.VISIBLE);
			}
			if (layoutButton != null) {
				Drawable border = getResources().getDrawable(R.drawable.button_selected_background);
				layoutButton.setBackgroundDrawable(border);
			}
		}
    }

    /**
     * Static entry points for listener classes to close a panel.
     */
    static void refreshButtons(SequenceEdit edit) {
    	edit.setBorderListVisible(false);
    }

    static void refreshLayoutViews(SequenceEdit edit) {
    	edit.setLayoutListVisible(false);
    }

    /**
     * The lite version only shows dialog 4; otherwise the save task runs with false, while share
     * passes true.
     */
    final public void onSaveLayoutClick() {
		DebugManager.logDebug("SequenceEdit", "onSaveLayoutClick");
		if (isLiteVersion()) {
			showDialog(4);
		} else {
			new SaveLayoutTask(this).execute(false, null, null);
		}
	}
	
    final public void onShareLayoutClick() {
		DebugManager.logDebug("SequenceEdit", "onShareLayoutClick");
		if (isLiteVersion()) {
			showDialog(5);
		} else {
			new SaveLayoutTask(this).execute(true, null, null);
		}
	}
	
    /**
     * The hidden side is drawn with the new layout before showNext, then flipSide swaps to it.
     * Nothing happens at the last pattern.
     */
    public final void nextLayout() {
    	if (layoutIndex < layoutPatterns.size()-1) {
    		DebugManager.logDebug("SequenceEdit", "In nextLayout()");
    		layoutIndex++;
    		if (layoutIndex >= layoutPatterns.size()) {
    			layoutIndex = layoutPatterns.size()-1;
    		}
    		setLayout(layoutIndex, 1-flipSide);
        	viewFlipper.setInAnimation(nextInAnimation);
    		viewFlipper.setOutAnimation(nextOutAnimation);
    		viewFlipper.showNext();
    		flipSide = 1-flipSide;
    	}
    }
    
    /**
     * Mirrors nextLayout and stops at the first layout.
     */
    public final void prevLayout() {
    	if (layoutIndex > 0) {
    		DebugManager.logDebug("SequenceEdit", "In prevLayout()");
    		layoutIndex--;
    		if (layoutIndex < 0) {
    			layoutIndex = 0;
    		}
    		setLayout(layoutIndex, 1-flipSide);
    		viewFlipper.setInAnimation(prevInAnimation);
			viewFlipper.setOutAnimation(prevOutAnimation);
    		viewFlipper.showPrevious();
    		flipSide = 1-flipSide;
    	}
    }
    
    final public String saveLayoutToFile() {
		String savedPath = null;
		Bitmap outBitmap = null;
		saveFailed = false;
		lowResFallback = false;
		
		// Tries full thumbnails first. On OutOfMemoryError it retries with micro thumbnails and
		// sets lowResFallback. If that also fails, or gives no image, it sets saveFailed and
		// returns null.
		try {
			outBitmap = createLayoutBitmap(false);
		} catch (OutOfMemoryError e) {
			DebugManager.logDebug("SequenceEdit", "OOM Exception trapped: " + e.toString());
			lowResFallback = true;
		}
		if (lowResFallback) {
    		System.gc();
			try {
				outBitmap = createLayoutBitmap(true);
			} catch (OutOfMemoryError e) {
				this.logException(e, "SequenceEdit", "OOM Exception (lowres) trapped: " + e.toString());
				saveFailed = true;
				return null;
			}
		}
		// No layout image (one of its frames can't be read) fails the save the same way.
		if (outBitmap == null) {
			saveFailed = true;
			return null;
		}

		// Create output file/dir if it does not exist
		String currentLayoutName = getLayoutName(layoutIndex);
		if (currentLayoutName == null) {
			currentLayoutName = "";
		}
		// Output is <external storage>/<app data path>/SequenceLayout/<sequence>_<layout>.jpg, so
		// saving the same sequence and layout again overwrites the file.
		String directory = Environment.getExternalStorageDirectory().toString() + "/" + PhotoSequence.getAppDataPath() + "/SequenceLayout";
		File dir = new File(directory);
		dir.mkdirs();
		String output = dir.toString() + "/" + sequence.getSequenceName() + "_" + currentLayoutName + ".jpg";
		
		// Write thumbnail to file
		try {
			FileOutputStream out = new FileOutputStream(output);
			// JPEG at quality 85.
			outBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			// savedPath is set only after the stream closes, so an IOException leaves the return
			// value null.
			savedPath = output;
		} catch (IOException e) {
			e.printStackTrace();
			this.logException(e, "SequenceEdit", "Error saving layout file");
		}
		
	    // Recycle images
	    outBitmap.recycle();
	    outBitmap = null;
		System.gc();
    
        // EXIF tags are written to the output path after the stream is closed.
        CameraUtils.writeExifTags(output, "PhotoSequence Pro");

		return savedPath;
    }

	/**
	 * Sends the file through an ACTION_SEND chooser as image/jpeg; if no app can take it, a toast
	 * is shown instead of failing.
	 */
	public final void shareImage(final String imagePath) {
        Intent shareIntent = new Intent();
        Uri imageUri = Uri.fromFile(new File(imagePath));
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        try {
        	startActivity(Intent.createChooser(shareIntent, getText(R.string.share_chooser_title)));
        } catch (android.content.ActivityNotFoundException ex) {
        	Toast.makeText(this, R.string.share_app_not_found, Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Returns null and logs for an index outside layoutNames.
	 */
	private String getLayoutName(int idx) {
		String layoutName = null;
		if (idx >= 0 && idx < layoutNames.size()) {
			layoutName = (String)layoutNames.get(idx);
		} else {
			logError("SequenceEdit", "Invalid layout name for index " + idx);
		}
		return layoutName;
	}

	/**
	 * Static wrapper giving package classes access to the private name lookup.
	 */
	static String getLayoutName(SequenceEdit edit, int idx) {
		return edit.getLayoutName(idx);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        DialogInterface.OnClickListener dialogListener = null;
        Dialog dialog = null;
        switch (id) {
        case 0:
        	// Not cancelable, so the user cannot dismiss it while the save is running.
        	progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(getString(R.string.saving_layout));
        	progressDialog.setIndeterminate(true);
        	progressDialog.setCancelable(false);
        	dialog = progressDialog;
            break;
        case 1:
            dialogListener = new DialogNoopListenerB(this);
            dialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.invalid_selection_title)
            .setMessage(R.string.invalid_selection_message)
            .setPositiveButton(R.string.ok, dialogListener)
            .create();
            break;
        case 2:
            dialogListener = new DialogNoopListenerA(this);
            dialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.invalid_demo_title)
            .setMessage(R.string.invalid_demo_message)
            .setPositiveButton(R.string.ok, dialogListener)
            .create();
        	break;
        case 3:
        	ProgressDialog waitDialog = new ProgressDialog(this);
        	dialog = waitDialog;
        	waitDialog.setMessage(getString(R.string.opening_camera));
        	waitDialog.setIndeterminate(true);
        	waitDialog.setCancelable(false);
        	break;
        case 4: // save click
        	dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.full_version_title)
                .setMessage(R.string.save_full_version_only)
                .setCancelable(true)
                .setPositiveButton(R.string.buy_full_version, new BuyShareLiteClickListener(this))
                .create();
        	break;
        case 5: // share click
        	dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.full_version_title)
                .setMessage(R.string.share_full_version_only)
                .setCancelable(true)
                .setPositiveButton(R.string.buy_full_version, new BuyLiteClickListener(this))
                .create();
        	break;
        }
        return dialog;
    }


    /**
     * Builds the layout image with every cell sized from the first image of the layout. Preview
     * mode uses micro thumbnails and rebuilds imageRects. Full mode uses the original frames and recycles
     * each one after drawing. Returns null when any of its images is unavailable.
     */
    private Bitmap createLayoutBitmap(boolean isPrev) {
		Bitmap tmpImage = null;
		if (isPrev == false) {
			// The first cell's frame sets the cell size w×h for the whole grid.
			tmpImage = sequence.getOriginalBitmap(((Integer)imageIndices.get(0)).intValue());
		} else {
			tmpImage = sequence.getMicroThumbnail(((Integer)imageIndices.get(0)).intValue());
			imageRects.clear();
		}
        if (tmpImage == null) {
        	return null;
        }

        int w = tmpImage.getWidth();
        int h = tmpImage.getHeight();
        List patternList = (List)layoutPatterns.get(layoutIndex);

        /* Determine layout size */
        int maxRowW = 0;
        for (Iterator i = patternList.iterator(); i.hasNext();) {
        	int rowW = ((Integer)i.next()).intValue();
        	if (rowW > maxRowW) {
        		maxRowW = rowW;
        	}
        }
        
        // Grid size for "2x1x2" with w×h frames: maxRowW = 2, width 2w; relGridH = 2/2 + 2/1 + 2/2
        // = 4, height 4h. A single-cell row is scaled to 2w×2h, so aspect ratio is kept.
        int gridW = w*maxRowW;
        float relGridH = 0;
        for (Iterator i = patternList.iterator(); i.hasNext();) {
        	int rowW = ((Integer)i.next()).intValue();
        	relGridH += 1.0f*maxRowW/rowW;
        }
        int gridH = (int)((float)h*relGridH);
        DebugManager.logDebug("SequenceEdit", "Created image with size (" + gridW + "," + gridH + ")");

        /* Draw images with correct offsets */
    	Bitmap targetImage = Bitmap.createBitmap(gridW, gridH, Bitmap.Config.RGB_565);
    	Canvas targetCanvas = new Canvas(targetImage);
        int offsH = 0;
        int imgIdx = 0;
        for (int rowIdx = 0; rowIdx < patternList.size(); rowIdx++) {
			float relRowH = 1.0f*maxRowW/((Integer)patternList.get(rowIdx)).intValue();
            for (int colIdx = 0; colIdx < ((Integer)patternList.get(rowIdx)).intValue(); colIdx++) {
            	// Cell 0 reuses the frame loaded above; later cells load their own frame.
            	if (imgIdx > 0) {
            		if (isPrev == false) {
            			tmpImage.recycle();
                		tmpImage = sequence.getOriginalBitmap(((Integer)imageIndices.get(imgIdx)).intValue());
            		} else {
                		tmpImage = sequence.getMicroThumbnail(((Integer)imageIndices.get(imgIdx)).intValue());
            		}
            		// A frame that cannot be read drops the whole grid and returns null.
            		if (tmpImage == null) {
            			targetImage.recycle();
            			return null;
            		}
            	}
            	float relColW = 1.0f*maxRowW/((Integer)patternList.get(rowIdx)).intValue();
    			// Column offset; in a row with fewer cells each column is relColW times wider.
    			int offsW = (int)((float)colIdx*(float)w*relColW);
    			int cellW;
    			int cellH;
            	// Rows with maxRowW cells draw the frame unscaled.
            	if (relColW == 1.0f && relRowH == 1.0f) {
            		/* Scaled w=w, h=h */
	                if (DebugManager.getDebugEnabled()) {
			            Log.d("SequenceEdit", "Adding a new image at pos: " + colIdx + "," + rowIdx + " with offs: " + offsW + "," + offsH);
		            	Log.d("SequenceEdit", "Image idx is: " + imageIndices.get(imgIdx) + " Layout idx is: " + imgIdx);
		            	Log.d("SequenceEdit", "Image name is: " + sequence.getFramePath(((Integer)imageIndices.get(imgIdx)).intValue()));
	                }
	    			targetCanvas.drawBitmap(tmpImage, offsW, offsH, null);
					// The border drawable is stretched over the cell and drawn on top of the
					// frame.
					if (borderIndex != 0) {
						TypedArray borderDrawables = getResources().obtainTypedArray(R.array.border_frames);
						Drawable d = borderDrawables.getDrawable(borderIndex);
						d.setBounds(offsW, offsH, offsW+w+0, offsH+h+0);
						d.draw(targetCanvas);
					}
	    			if (isPrev == false) {
	    				tmpImage.recycle();
	    			}
	    			cellH = h;
	    			cellW = w;
            	} else {
		            if (DebugManager.getDebugEnabled()) {
			            Log.d("SequenceEdit", "Adding a new SCALED image at pos: " + colIdx + "," + rowIdx + " with offs: " + offsW + "," + offsH);
		            	Log.d("SequenceEdit", "Image idx is: " + imageIndices.get(imgIdx) + " Layout idx is: " + imgIdx);
		            	Log.d("SequenceEdit", "Image name is: " + sequence.getFramePath(((Integer)imageIndices.get(imgIdx)).intValue()));
		            }
            		// Rows with fewer cells scale the frame up by maxRowW/cells in both
            		// directions.
            		cellW = (int)((float)w*relColW);
            		cellH = (int)((float)h*relRowH);
            		Bitmap canvasImage = Bitmap.createScaledBitmap(tmpImage, cellW, cellH, true);
            		targetCanvas.drawBitmap(canvasImage, offsW, offsH, null);
					if (borderIndex != 0) {
						TypedArray borderDrawables = getResources().obtainTypedArray(R.array.border_frames);
						Drawable d = borderDrawables.getDrawable(borderIndex);
						d.setBounds(offsW, offsH, offsW+cellW+0, offsH+cellH+0);
						d.draw(targetCanvas);
					}
	    			if (isPrev == false) {
		            	// We should be done with the original image at this point
		            	canvasImage.recycle();
		    			tmpImage.recycle();
	    			}
            	}
    			// Cell bounds as fractions of the grid. In "2x1x2" the middle cell spans offsW 0,
    			// offsH h, size 2w×2h over a 2w×4h grid, so (0, 0.25) to (1, 0.75).
    			if (isPrev == true) {
            		RectF r = new RectF();
            		r.left = (float)offsW/(float)gridW;
            		r.right = (float)(offsW + cellW)/(float)gridW;
            		r.top = (float)offsH/(float)gridH;
            		r.bottom = (float)(offsH + cellH)/(float)gridH;
            		imageRects.add(r);
    			}
                imgIdx++;
            }
            // The next row starts below this one, whose height is h times relRowH.
            offsH += (int)((float)h*relRowH);
        }
        if (isPrev == false) {
        	System.gc();
        }
        return targetImage;
    }


}
