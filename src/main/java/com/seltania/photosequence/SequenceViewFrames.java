/*
 * Shows the frames of one captured sequence: a GL surface draws the selected frame with the chosen
 * effect, a gallery strip picks the frame, and a list picks the effect. onCreate builds the menu
 * items, the effect list and the renderer. onResume starts a background load of the session, and
 * completeResume then wires up the gallery, buttons and effect list once the frames are available.
 * Texture, shader and save work is handed to the GL thread through glView.queueEvent. onPause
 * tears down the gallery and releases the sequence manager, and a save in progress is carried
 * across configuration changes through getSavedState and onRetainNonConfigurationInstance.
 */
package com.seltania.photosequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltania.camera.CameraManager;
import com.seltania.glsurfaceview.GLSurfaceView;
import com.seltania.popup.ItemPopup;
import com.seltania.popup.MenuItem;
import com.seltania.recycledgallery.RecycledGallery;
import com.seltania.utils.DebugManager;

import java.io.File;
import java.util.ArrayList;

public class SequenceViewFrames extends PhotoSequenceTrackedActivity implements com.seltania.recycledgallery.GallerySelectionListener, com.seltania.recycledgallery.OnItemLongPressListener {
	static final String TAG = "SequenceViewFrames";
	GLSurfaceView glView = null;
	SequenceViewGLRenderer engine = null;
	/**
	 * Read from the intent in onCreate and used as the key for every SequenceManager lookup and
	 * for the last-selected preferences.
	 */
	String sessionName = null;
    private String fxName = null;
    /**
     * Set from SequenceManager.getInstance() in completeResume and cleared in onPause after
     * releaseAll, so it is null between a pause and the next completed load.
     */
    SequenceManager sequenceManager = null;
    /**
     * Looked up in completeResume and dropped in onPause; it is null before the first load
     * completes.
     */
    RecycledGallery gallery = null;
    /**
     * Holds the adapter id from the last onItemSelected call; it stays -1 until a selection
     * arrives, and the delete methods refuse negative values.
     */
    int selectedIndex = -1;
    private MenuItem saveFrameAction = null;
    private MenuItem deleteFrameAction = null;
    private MenuItem deleteBeforeAction = null;
    private MenuItem deleteAfterAction = null;
    private MenuItem shareFrameAction = null;
    /**
     * The popup currently on screen; showImageMenu hands the old one to postQuickBarShow before
     * replacing it.
     */
    ItemPopup quickBar = null;
    
    /**
     * Created with the activity on the UI thread, so runnables posted to it run on that thread.
     */
    private final Handler handler = new Handler();
    boolean pendingRestore = false;
    float previewWidth = -1;
    float previewHeight = -1;
    float maxZoom = 10;
	/**
	 * Kept so that onPause can cancel a load that is still running.
	 */
	private LoadFramesTask loadTask = null;
	ImageView layoutButton = null;
	ImageView deleteButton = null;
	ImageView saveButton = null;
	ImageView fxButton = null;
	ImageView shareButton = null;
	ImageView navigationButton = null;
	/**
	 * Passed to the renderer in onCreate and cleared in onDestroy.
	 */
	private Handler uiHandler = null;
	/**
	 * Set only by onCreateDialog(9), so it is null until the save progress dialog has been built
	 * once; every update to it is guarded.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Holds one ThumbnailItem per entry of fx_names, in the same order, so a position in the
	 * effect list matches an effect index.
	 */
	ArrayList fxList = null;
	/**
	 * The last estimate made by checkSdCardSpace; dialog 10 formats this value into its message.
	 */
	private float requiredMb = 0;
	/**
	 * A save in progress carried over a configuration change. onCreate and onPause fill it, and
	 * completeResume uses it and then clears it when the sequence names match.
	 */
	SequenceFrame savedState = null;
	ListView fxListView = null;
	private View anchorView = null;
	
	@Override
	protected final String getPageName()
	{
		return "SequenceViewFrames";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DebugManager.logDebug(TAG, "In onCreate sequenceviewframes");		
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		sessionName = i.getStringExtra("session_name");

		// In a release build a missing or empty session is logged and tracked, and the activity
		// closes. A debug build substitutes a fixed session name and carries on.
		if (sessionName == null || sessionName.equals(""))
		{
			if (!DebugManager.getDebugEnabled())				
			{
				logError(TAG, "Invalid session name for sequence");	
				trackEvent("PhotoView", "GallerySequenceNameError", "", 0);
				finish(); // We cannot possibly be loading the gallery with an invalid session, so bail out.
				return;
			}
			else
			{
				sessionName = "1290000000000";
			}
		}
		
		fxName = i.getStringExtra("fx_name");
		
		// A missing effect name is only logged; loading goes on without it.
		if (fxName == null || fxName.equals(""))
		{
			DebugManager.logDebug(TAG, "Invalid fx name");
		}
		
        // Holds what onRetainNonConfigurationInstance returned in the previous instance, which is
        // the save from getSavedState, or null on a fresh start.
        savedState = (SequenceFrame) getLastNonConfigurationInstance();
                
        setContentView(LayoutIds.sequence_view_frames);

        // The five quick bar actions are built once here and reused by every showImageMenu call,
        // which picks the ones that fit the selected frame.
        saveFrameAction = new MenuItem();
        saveFrameAction.setTitle(getString(StringIds.layout_action_title));
        saveFrameAction.setIcon(getResources().getDrawable(DrawableIds.layout_action_icon));	
        saveFrameAction.setListener(new SaveFrameClickListener(this));

        deleteFrameAction = new MenuItem();
        deleteFrameAction.setTitle(getString(StringIds.fx_action_title));
        deleteFrameAction.setIcon(getResources().getDrawable(DrawableIds.fx_action_icon));	        
        deleteFrameAction.setListener(new ShowDialog16ClickListener(this));

        deleteBeforeAction = new MenuItem();
        deleteBeforeAction.setTitle(getString(StringIds.delete_action_title));
        deleteBeforeAction.setIcon(getResources().getDrawable(DrawableIds.delete_action_icon));
        deleteBeforeAction.setListener(new ShowDialog18ClickListener(this)); 

        deleteAfterAction = new MenuItem();
        deleteAfterAction.setTitle(getString(StringIds.share_action_title));
        deleteAfterAction.setIcon(getResources().getDrawable(DrawableIds.share_action_icon));	        
        deleteAfterAction.setListener(new ShowDialog17ClickListener(this));        

        shareFrameAction = new MenuItem();
        shareFrameAction.setTitle(getString(StringIds.save_action_title));
        shareFrameAction.setIcon(getResources().getDrawable(DrawableIds.save_action_icon));	        
        shareFrameAction.setListener(new ShareClickListener2(this));    

        fxList = new ArrayList();

        // The names and the preview drawables are read in parallel by index, so the two resource
        // arrays must line up entry for entry.
        String[] fxNames = getResources().getStringArray(ArrayIds.fx_names);
        TypedArray preFxNames = getResources().obtainTypedArray(ArrayIds.fx_previews);
        
        for (int index = 0 ; index < fxNames.length ; index++)
        {
        	fxList.add(new ThumbnailItem(fxNames[index], preFxNames.getDrawable(index)));
        }
        // The TypedArray goes back to the framework once all the drawables have been taken, and it
        // must not be read after this.
        preFxNames.recycle();
              
        uiHandler = new SequenceViewFramesHandler(this);
                
        glView = new GLSurfaceView(this);
        glView.requestOpenGLES20();
        
	    // The string "window" is the window service name; the renderer gets the display size in
	    // pixels as it is at creation.
	    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
	    engine = new SequenceViewGLRenderer(this, uiHandler, display.getWidth(), display.getHeight());
        glView.setRenderer(engine);
    
        final FrameLayout gl = (FrameLayout)findViewById(ViewIds.gl_surface_container);

        // Add the opengl surface to the activity
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        glView.setLayoutParams(param);            
        gl.addView(glView);
        
        glView.setOnTouchListener(new SwitcherTouchListener(this));
	}
		
	@Override
	public void onResume()
	{
		DebugManager.logDebug(TAG, "In onResume sequenceviewframes");
		super.onResume();

        if (glView != null)
        {
        	glView.onResume();
        }
        
		// A new load starts on every resume because onPause releases all sequences; the task is
		// stored so the next pause can cancel it.
		loadTask = (LoadFramesTask) new LoadFramesTask(this).execute(new String[]{sessionName});
	}
	
	@Override
	public void onPause()
	{
		DebugManager.logDebug(TAG, "In onPause sequenceviewframes");
		
		super.onPause();
				
		// The save is captured before teardown. It has to be, because
		// onRetainNonConfigurationInstance, which runs later, reads it back through getSavedState.
		// A save already held in savedState is kept as it is.
		savedState = getSavedState();
		
		// Dialog 9 is the horizontal save progress dialog; it is taken down while the activity is
		// paused.
		if (progressDialog != null && progressDialog.isShowing())
		{
			// The dialog may no longer be managed by the activity, so ignore the exception in that case
			try
			{
				dismissDialog(9);
			}
			catch (IllegalArgumentException e) {}
		}
				
		if (loadTask != null)
		{
			// Passing true allows the loading thread to be interrupted rather than left to finish.
			loadTask.cancel(true);
		}
		
		// The gallery is hidden and disabled before the reference is dropped, and completeResume
		// looks it up again and enables it.
		if (gallery != null)
		{
			gallery.clearAnimation();
			gallery.setEnabled(false);
			gallery.setVisibility(View.GONE);
			gallery = null;
		}
		
        if (glView != null)
        {
        	glView.onPause();
        }
        
        // releaseAll may throw; the reference is cleared on both paths, so later code sees null
        // rather than released data.
        try
        {
	        if (sequenceManager != null)
	        {
	        	sequenceManager.releaseAll();
	        	sequenceManager = null;
	        } 
        }
        catch (Exception e)
        {
        	logException(e);
        	sequenceManager = null;
        }
	}

	@Override
	public void onDestroy()
	{
		DebugManager.logDebug(TAG, "In onDestroy sequenceviewframes");
        
		uiHandler = null;
		
		if (engine != null)
		{
			// Renderer resources are released before the activity's own teardown in
			// super.onDestroy.
			engine.release();
		}
		
		super.onDestroy();
	}

	// Finishes the resume once the frames of the sequence are loaded
	static void completeResume(SequenceViewFrames frames)
	{
		// These stay at -1 when the sequence or its first bitmap can't be obtained, and the
		// renderer then receives -1 by -1.
		int textureWidth = -1;
		int textureHeight = -1;
		
		frames.sequenceManager = SequenceManager.getInstance();
		BitmapCache sequence = frames.sequenceManager.getSequence(frames.sessionName);
		
		if (sequence != null)
		{
			Bitmap first = null;
			
			try
			{
				// The size of frame 0 is used as the texture size for the whole sequence. An
				// out-of-memory error during the decode is logged and leaves the -1 values in
				// place.
				first = sequence.getBitmap(0);
			}
			catch (OutOfMemoryError e)
			{
				frames.logException(e, TAG, "OOM error when setting initial texture size");
			}
			
			if (first != null)
			{
				textureWidth = first.getWidth();
				textureHeight = first.getHeight();
			}
		}
		else
		{
			frames.logError(TAG, "Invalid sequence when completing resume");
		}
		
		// The size is applied on the GL thread, queued ahead of the shader reload and any texture
		// uploads that follow.
		frames.glView.queueEvent(new RendererDataRunnable(frames, textureWidth, textureHeight));
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(frames);
		String lastSequence = prefs.getString("LastSelectedSequence", null);
		boolean showFxList = false;
		int selectedFx = 0;
		
		// The stored effect is restored only for the same session as last time. With fx_names [A,
		// B, C] and a stored B, selectedFx becomes 1 and the list is shown because 1 > 0. A stored
		// name that isn't in the array leaves 0 and a hidden list. For any other session the
		// stored effect is reset to the first name.
		if (lastSequence != null && lastSequence.equals(frames.sessionName))
		{
			String lastFx = prefs.getString("LastSelectedSequenceFX", null);
			
			if (lastFx != null)
			{
				String[] fxNames = frames.getResources().getStringArray(ArrayIds.fx_names);
				
				for (int index = 0 ; index < fxNames.length ; index++)
				{
					if (fxNames[index].equals(lastFx))
					{
						selectedFx = index;
						break;
					}
				}
			}
			
			showFxList = selectedFx > 0;
		}
		else
		{
			frames.saveSelectedFx(0);
		}
		
		// The renderer's effect index is set directly from this thread, while the matching shader
		// reload is queued on the GL thread.
		frames.engine.selectEffect(selectedFx);
		frames.glView.queueEvent(new ShaderReloadRunnable(frames, selectedFx));
		
		frames.gallery = (RecycledGallery) frames.findViewById(ViewIds.frame_gallery);
		frames.gallery.setOnItemLongPressListener(frames);
		frames.gallery.setOnItemSelectedListener(frames);
		frames.gallery.setAdapter(new ThumbnailAdapter(frames, frames.sequenceManager.getSequence(frames.sessionName)));
		frames.gallery.setEnabled(true);
		frames.gallery.setVisibility(View.VISIBLE);
		
		// The buttons are found here rather than in onCreate, so they stay null until the first
		// load completes; setNavigationVisible and setFxListVisible allow for that.
		frames.layoutButton = (ImageView) frames.findViewById(ViewIds.layout_button);
		frames.layoutButton.setOnClickListener(new FrameViewClickListener(frames));
		frames.deleteButton = (ImageView) frames.findViewById(ViewIds.delete_button);
		frames.deleteButton.setOnClickListener(new FrameActionListener(frames));
		frames.saveButton = (ImageView) frames.findViewById(ViewIds.save_button);
		frames.saveButton.setOnClickListener(new FrameRefreshClickListener(frames));
		frames.fxButton = (ImageView) frames.findViewById(ViewIds.fx_button);
		frames.fxButton.setOnClickListener(new FrameInfoClickListener(frames));
		frames.shareButton = (ImageView) frames.findViewById(ViewIds.share_button);
		frames.shareButton.setOnClickListener(new FrameResetClickListener(frames));
		frames.navigationButton = (ImageView) frames.findViewById(ViewIds.navigation_button);
		frames.navigationButton.setOnClickListener(new SwitcherClickListener(frames));
		
		frames.setNavigationVisible(selectedFx);
		
		FrameAdapter fxAdapter = new FrameAdapter(frames, frames, LayoutIds.fx_list_item, frames.fxList);
		frames.fxListView = (ListView) frames.findViewById(ViewIds.fx_list);
		frames.setFxListVisible(showFxList);
		frames.fxListView.setAdapter(fxAdapter);
		frames.fxListView.setOnItemClickListener(new FrameItemClickListener(frames));
		
		// A carried-over save resumes only if its name matches the loaded sequence. refreshAll
		// runs first, and the sequence is attached to the save before the continue runnable is
		// queued. An existing progress dialog is put back to the saved counts, for example 7 of
		// 20. Clearing savedState lets the next pause capture the renderer's current save instead.
		if (frames.savedState != null)
		{
			DebugManager.logDebug(TAG, "We should be restoring save unit data from previous configuration");
			
			if (sequence != null && frames.savedState.getName() != null && sequence.getSequenceName().equals(frames.savedState.getName()))
			{
				frames.sequenceManager.refreshAll();
				frames.savedState.setSequence(sequence);
				SequenceFrame restored = frames.savedState;
				frames.glView.queueEvent(new ContinueSaveFxRunnable(frames, restored));
				
				if (frames.progressDialog != null)
				{
					frames.progressDialog.setMax(frames.savedState.getTotal());
					frames.progressDialog.setProgress(frames.savedState.getLoaded());
				}
				
				frames.savedState = null;
			}
			else
			{
				frames.logError(TAG, "Something is wrong with the sequence when restoring save fx unit data");
			}
		}
		else if (frames.sequenceManager != null && frames.sessionName != null && frames.sequenceManager.getSequence(frames.sessionName) != null)
		{
			if (frames.sequenceManager.getSequence(frames.sessionName).size() == 1)
			{
				frames.showDialog(0);
			}
			
			if (frames.sequenceManager.getSequence(frames.sessionName).size() == 0)
			{
				frames.showDialog(7);
			}
		}
		
		// This is written only after the comparison above, so that the next resume of this session
		// sees a match and keeps the stored effect.
		prefs.edit().putString("LastSelectedSequence", frames.sessionName).commit();
		AppRater.show(frames, getMarketUrl(frames.getPackageName()), frames.getString(StringIds.notice_text));
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Hands the save in progress to the instance created after a configuration change, where
		// onCreate reads it back.
		return getSavedState();
	}
	
	private final SequenceFrame getSavedState()
	{
		// A save already captured, for example in onPause, takes precedence over asking the
		// renderer.
		if (savedState != null)
		{
			return savedState;
		}
		
		return engine.getCurrentSave();
	}

	static void updateNavigationButton(SequenceViewFrames frames, int fxIndex)
	{
		// Delegates to the private setNavigationVisible so that code holding only the activity
		// reference can update the button.
		frames.setNavigationVisible(fxIndex);
	}

	/**
	 * The button is hidden for effect 0 with INVISIBLE, which keeps its space in the layout, and
	 * shown for any other index. Before completeResume finds the button, the call does nothing.
	 */
	private void setNavigationVisible(int fxIndex)
	{
		if (navigationButton == null)
		{
			return;
		}
		
		if (fxIndex == 0)
		{
			navigationButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			navigationButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the effect's name rather than its index, and completeResume maps it back by name.
	 * item must be a valid index into fx_names, or the array access throws.
	 */
	final void saveSelectedFx(int item)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String[] fxNames = getResources().getStringArray(ArrayIds.fx_names);
		prefs.edit().putString("LastSelectedSequenceFX", fxNames[item]).commit();
	}

	// Restarts this activity showing the given session
	static void reloadSession(SequenceViewFrames frames, String newSessionName)
	{
		// The current intent is reused with session_name overwritten, so its other extras, such as
		// fx_name, carry over to the restarted activity.
		Intent intent = frames.getIntent();
		intent.putExtra("session_name", newSessionName);
		frames.finish();
		frames.startActivity(intent);
	}

	public final void showDeleteDialog()
	{
		DebugManager.logDebug(TAG, "onDeleteClick");
		// Dialog 5 asks to confirm the delete; its positive button runs DeleteConfirmListener.
		showDialog(5);
	}
	
	/**
	 * The three delete methods differ only in the mode number passed to SaveTaskParams (1 here, 2
	 * before, 3 after) and in the tracked event name; each one runs a new DeleteFramesTask.
	 */
	public final void deleteSelectedFrame()
	{
		if (selectedIndex >= 0)
		{
			trackEvent("PhotoView", "GallerySequenceQBDelete", "", selectedIndex);
	        SaveTaskParams params = new SaveTaskParams(1, sessionName, selectedIndex);
			new DeleteFramesTask(this).execute(new SaveTaskParams[]{params});			
		}
		else
		{
			logError(TAG, "Invalid image context item idx: " + selectedIndex);
		}
	}

	public final void deleteFramesAfter()
	{
		if (selectedIndex >= 0)
		{
			trackEvent("PhotoView", "GallerySequenceQBDeleteAA", "", selectedIndex);
	        SaveTaskParams params = new SaveTaskParams(3, sessionName, selectedIndex);
			new DeleteFramesTask(this).execute(new SaveTaskParams[]{params});			
		}
		else
		{
			logError(TAG, "Invalid image context item idx: " + selectedIndex);
		}
	}

	public final void deleteFramesBefore()
	{
		if (selectedIndex >= 0)
		{
			trackEvent("PhotoView", "GallerySequenceQBDeleteAB", "", selectedIndex);
	        SaveTaskParams params = new SaveTaskParams(2, sessionName, selectedIndex);
			new DeleteFramesTask(this).execute(new SaveTaskParams[]{params});			
		}
		else
		{
			logError(TAG, "Invalid image context item idx: " + selectedIndex);
		}
	}

	public final void onImageSaved(String fileName)
	{
		// A null name means no file was written, so only the timing event is tracked.
		if (fileName != null)
		{
			DebugManager.logDebug(TAG, "Telling mediascanner about new image");
			AndroidUtils.scanMediaFile(getApplicationContext(), fileName);
			Toast.makeText(getApplicationContext(), StringIds.image_saved, Toast.LENGTH_SHORT).show();
		}

		trackEvent("PhotoView", "GallerySequenceLoadingInNanosec", "", 0);		
	}
	
	public final void showImageMenu(View anchor)
	{
		DebugManager.logDebug(TAG, "onImageClick");
		trackEvent("PhotoView", "GallerySequenceQBImgClick", "", 0);
		
		DebugManager.logDebug(TAG, "Triggering QB with id " + selectedIndex);
		
		// The previous bar goes through the same posted path that hideQuickBar uses before the
		// field is replaced.
		postQuickBarShow(quickBar);
		
		// Show GUI
		quickBar = new ItemPopup(anchor);
		quickBar.addItem(saveFrameAction);
		quickBar.addItem(shareFrameAction);
		
		// All three delete actions need more than one frame. Delete-before is offered only past the
		// first frame and delete-after only before the last. With 3 frames, index 0 gets delete-frame
		// and delete-after, index 1 gets all three, and index 2 gets delete-before and delete-frame.
		if (sequenceManager.getSequence(sessionName).size() > 1)
		{
			if (selectedIndex > 0)
			{
				quickBar.addItem(deleteBeforeAction);						
			}

			quickBar.addItem(deleteFrameAction);
			
			if (selectedIndex < sequenceManager.getSequence(sessionName).size() - 1)
			{
				quickBar.addItem(deleteAfterAction);
			}
		}		
		
		quickBar.resetPosition();
		quickBar.show();		
	}
	
	public final String getSessionName()
	{
		return sessionName;
	}
	
	public void openLayoutEditor(View anchor)
	{
		DebugManager.logDebug(TAG, "onLayoutClick");
		trackEvent("PhotoView", "GallerySequenceLayout", "", 0);
		// Opens SequenceEdit for the same session; this activity stays on the stack.
		Intent layoutEdit = new Intent(anchor.getContext(), SequenceEdit.class);
		layoutEdit.putExtra("session_name", sessionName);
		startActivity(layoutEdit);
	}

	public final void toggleFxList()
	{
		DebugManager.logDebug(TAG, "onFXClick");
		trackEvent("PhotoView", "GallerySequenceFX", "", 0);
		
		if (fxListView.getVisibility() == View.VISIBLE)
		{
			setFxListVisible(false);
		}
		else
		{
			setFxListVisible(true);
		}
	}
	
	/**
	 * The visibility of the effect list and the highlight on the effect button change together.
	 * Either view may still be null before completeResume has run.
	 */
	private void setFxListVisible(boolean visible)
	{
		if (!visible)
		{
			if (fxListView != null)
			{
				fxListView.setVisibility(View.GONE);
			}
			if (fxButton != null)
			{
				fxButton.setBackgroundDrawable(null);
			}
		}
		else
		{
			if (fxListView != null)
			{
				fxListView.setVisibility(View.VISIBLE);
			}
			if (fxButton != null)
			{
				fxButton.setBackgroundDrawable(getResources().getDrawable(DrawableIds.fx_button_selected));
			}
		}		
	}

	public final void saveSequenceWithFx()
	{
		DebugManager.logDebug(TAG, "onSaveSequenceClick");
		
		// Lite builds get dialog 12 and no save.
		if (isLiteVersion())
		{
			showDialog(12);
		}
		else if (sequenceManager != null && sessionName != null)
		{
			BitmapCache currentSequence = sequenceManager.getSequence(sessionName);					
			
			// On failure, checkSdCardSpace has already shown its own dialog, 10 or 11, so nothing
			// more is done here. A sequence that is no longer loaded is not saved.
			if (currentSequence != null && checkSdCardSpace(currentSequence, currentSequence.size()))
			{
				// An existing progress dialog is reset to the frame count and zero progress; on
				// first use, showDialog(9) builds it instead.
				if (progressDialog != null)
				{
					progressDialog.setMax(currentSequence.size());
					progressDialog.setProgress(0);
				}
				
				showDialog(9);

				// refreshAll runs before the save is queued on the GL thread. completeResume does
				// the same before a carried-over save continues.
				sequenceManager.refreshAll();					
				// The frames are written to the session's own subfolder, for example <sequence
				// dir>/<sessionName>.
				String seqDir = getSequenceDir().toString();				
				seqDir += "/"+sessionName;
				glView.queueEvent(new SaveSequenceFxRunnable(this, currentSequence, seqDir));			
								
				trackEvent("PhotoView", "GallerySequenceSaveWithFX", "", 0);
			}					
		}
		else
		{
			logError(TAG, "Invalid sequence manager or sequencename when saving sequence with fx");
		}
	}
	
	public final void shareSequence()
	{
		DebugManager.logDebug(TAG, "onShareClick");
		trackEvent("PhotoView", "GallerySequenceShare", "", 0);
		// Dialog 8 holds the share information text with linked e-mail addresses and two buttons.
		showDialog(8);
	}
	
	public void goBack()
	{
		DebugManager.logDebug(TAG, "onBackClick: We should not call this directly. Each PS version should override this to go back to appropriate camera activity");
		finish();	// We really shouldn't get here, so just destroy this activity
	}
			
	@Override
	public final void onItemSelected(View view, int position, long id)
	{
		DebugManager.logDebug(TAG, "Selected item position " + position + " id: " + id);
		// selectedIndex keeps the adapter id for the delete actions and the quick bar, while the
		// position picks the bitmap to show.
		selectedIndex = (int) id;
		refreshSelectedImage(position);
	}
	
	public final void refreshSelectedImage(int position)
	{
		// The full bitmap is decoded on this thread, and only the texture upload is queued for the
		// GL thread.
		if (glView != null && sequenceManager != null && sessionName != null&& sequenceManager.getSequence(sessionName) != null)
		{
			Bitmap raw = null;
			
			try
			{
				raw = sequenceManager.getSequence(sessionName).getBitmap(position);
			}
			catch (OutOfMemoryError e)
			{
				logException(e, TAG, "Catching OOM exception when decoding image idx [" + position + "] in refreshselectedimage");
				DebugManager.logDebug(TAG, "Using microthumbnail for main image");
				trackEvent("PhotoView", "GallerySequenceOOMError", "", 0);
				raw = sequenceManager.getSequence(sessionName).getFallbackBitmap(position);
			}
			
			if (raw == null)
			{
				raw = sequenceManager.getSequence(sessionName).getFallbackBitmap(position);				
			}
			
			glView.queueEvent(new TextureLoadRunnable(this, raw, position));
		}
		else
		{
			DebugManager.logDebug(TAG, "Aborting refreshSelectedImage early because of invalid members");
		}
	}
	
	@Override
	public final boolean onItemLongClick(int position, long id)
	{
		DebugManager.logDebug(TAG, "Long selected item position " + position + " id: " + id);		
		trackEvent("PhotoView", "GallerySequenceQBLongPress", "", 0);
		// The long press is only logged and tracked, and false is returned.
		return false;
	}
		
	public final void shareImage(String fileName)
	{
        Intent i = new Intent();
        // The file is passed as a file Uri in an ACTION_SEND intent of type image/jpeg, wrapped in
        // a chooser.
        Uri imageUri = Uri.fromFile(new File(fileName));
        i.setAction("android.intent.action.SEND");
        i.setType("image/jpeg");
        i.putExtra(Intent.EXTRA_STREAM, imageUri);

        try
        {
        	startActivity(Intent.createChooser(i, getText(StringIds.share_chooser_title)));		        		
        }
        catch (ActivityNotFoundException ex)
        {
        	// When no activity can take the intent, a short toast replaces the chooser.
        	Toast.makeText(this, StringIds.no_share_app, Toast.LENGTH_SHORT).show();
        }		
	}
	
    /**
     * Saving and sharing one image with an effect both run on the GL thread through queued
     * runnables.
     */
    protected final void postFxTask(BitmapCache sequence, int selectedFx, String backgroundName) 
    {
		glView.queueEvent(new SaveImageFxRunnable(this, selectedFx, sequence, backgroundName));
    }
       
	protected final void postPreviewTask(BitmapCache sequence, int selectedFx, String backgroundName)
	{
		glView.queueEvent(new ShareImageFxRunnable(this, selectedFx, sequence, backgroundName));
	}

	/**
	 * Runs the same check with a count of 1 and with the same side effects: a failure shows dialog
	 * 10 or 11 and returns false.
	 */
	static boolean hasSpaceForSingleFrame(SequenceViewFrames frames, BitmapCache sequence)
	{
		return frames.checkSdCardSpace(sequence, 1);
	}
	   
	private boolean checkSdCardSpace(BitmapCache sequence, int itemCount)
	{
		boolean retVal = true;
		
		// Without a thumbnail, use 4096 as texture size
		int textureWidth = 4096;
		int textureHeight = 4096;

		Bitmap thumb = null;
		
		try
		{
			// The first original frame supplies the real texture size. If it is missing or runs
			// out of memory, the 4096 default stays.
			thumb = sequence.getOriginalBitmap(0);
		}
		catch (OutOfMemoryError e)
		{
			logException(e, TAG, "OOM error when getting texture size to handle available sd card space");
		}

		if (thumb != null)
		{	
			textureWidth = thumb.getWidth();
			textureHeight = thumb.getHeight();			
		}

	    Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();		
		// requiredMb is set before either check, because dialog 10 reads it when it is built.
		requiredMb = CameraManager.estimateMemoryUsage(textureWidth, textureHeight, display.getWidth(), display.getHeight(), itemCount);

		// Without mounted storage, dialog 11 is shown and free space is not checked.
		if (!AndroidUtils.isExternalStorageMounted(false))
		{
	        trackEvent("SDCard", "SDCardOpenError", "", 0);
	        showDialog(11); 
	        retVal = false;
		}
		else
		{
			float bytesNeededMb = requiredMb;
		    float bytesAvailableMb = AndroidUtils.getAvailableSpaceMb(getSequenceDir().getPath());
		    DebugManager.logDebug(TAG, "We have " + bytesAvailableMb + "MB available on SD card. We need " + bytesNeededMb + "MB to store a full sequence.");
		    
		    // If the space needed is 120 MB and 80 MB is free, the tracked value is (int)(80 -
		    // 120) = -40, dialog 10 is shown and false is returned.
		    if (bytesNeededMb > bytesAvailableMb)
		    {
		        bytesAvailableMb = AndroidUtils.getAvailableSpaceMb(getSequenceDir().getPath());
		        trackEvent("SDCard", "SDCardSpaceError", requiredMb + " <= " + bytesAvailableMb, (int) (bytesAvailableMb - requiredMb));
		        removeDialog(10);
		        showDialog(10);     
		        retVal = false;
		    }
		}
		
		return retVal;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
        // Activity calls this once per id and reuses the dialog until removeDialog is called, so
        // any value read here is fixed at the first showing. Ids with no case return null.
        Dialog dialog;
        ProgressDialog progress;
        
        switch(id) 
        {
        case 0:
            dialog = new AlertDialog.Builder(this)
            .setTitle(StringIds.single_frame_title)
            .setMessage(StringIds.single_frame_message)
            .setPositiveButton(StringIds.single_frame_ok, new EmptyDialogListener(this) )
            .create();    	
            return dialog;       

        case 9:
        	// The only case that stores its dialog in a field, so that save code can set its
        	// maximum and progress. The back key can't cancel it; only the abort button stops the
        	// save.
        	progressDialog = new ProgressDialog(this);
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	progressDialog.setMessage(getString(StringIds.saving_sequence));
        	progressDialog.setCancelable(false);
        	progressDialog.setProgressDrawable(getResources().getDrawable(DrawableIds.save_progress));
	        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.abort_save), new AbortSaveListener(this));
	        
	        return progressDialog;
                                
        case 11:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alert = builder.setTitle(StringIds.no_sdcard_title).setMessage(StringIds.no_sdcard_message).setPositiveButton(StringIds.no_sdcard_ok,
                new NoSdCardListener(this) ).create();
            return alert;
            
        case 5:
        	alert = new AlertDialog.Builder(this)
	            .setTitle(StringIds.confirm_title)
	            .setMessage(StringIds.confirm_delete_frame)
	            .setNegativeButton(StringIds.confirm_no,  null    )
	            .setPositiveButton(StringIds.confirm_yes,  new DeleteConfirmListener(this)    )
	            
	            .create();    	
            return alert;     

        case 7:
        	dialog = new AlertDialog.Builder(this)
        		.setTitle(StringIds.empty_sequence_title)
        		.setMessage(StringIds.empty_sequence_message)
        		.setNegativeButton(StringIds.empty_sequence_negative, new EmptyErrorExitListener(this))
        		.setPositiveButton(StringIds.empty_sequence_positive, new ConfirmDeleteListener(this))
        		.create();
        	
        	return dialog;
            
        // The message takes requiredMb at the moment this dialog is created. checkSdCardSpace
        // removes the managed dialog first, so each showing is built with the current value.
        case 10:
        	AlertDialog insufficientSpace = new AlertDialog.Builder(this)
            .setTitle(StringIds.not_enough_space_title)
            .setMessage(getString(StringIds.not_enough_space_message, requiredMb))
            .setPositiveButton(StringIds.not_enough_space_ok, new NotEnoughSpaceListener(this) )
        
            .create();        	
        return insufficientSpace;  

        // Ids 1, 2, 3 and 4 are non-cancelable indeterminate spinners that differ only in their
        // message; 1 and 4 share the loading text.
        case 1:
        	progress = new ProgressDialog(this);
        	dialog = progress;
        	progress.setMessage(getString(StringIds.loading_message));
        	progress.setIndeterminate(true);
        	progress.setCancelable(false);
        	return dialog;      
        
        case 3:
        	progress = new ProgressDialog(this);
        	dialog = progress;
        	progress.setMessage(getString(StringIds.updating_message));
        	progress.setIndeterminate(true);
        	progress.setCancelable(false);
        	return dialog;      
        	
        case 2:
        	progress = new ProgressDialog(this);
        	dialog = progress;
        	progress.setMessage(getString(StringIds.processing_message));
        	progress.setIndeterminate(true);
        	progress.setCancelable(false);
        	return dialog;      

        case 4:
        	progress = new ProgressDialog(this);
        	dialog = progress;
        	progress.setMessage(getString(StringIds.loading_message));
        	progress.setIndeterminate(true);
        	progress.setCancelable(false);
        	return dialog;      
            
        // Ids 12, 13 and 14 are cancelable lite notices, each with a single buy button and its own
        // listener.
        case 12:
        	dialog = new AlertDialog.Builder(this)
        		.setTitle(StringIds.lite_title)
        		.setMessage(StringIds.lite_fx_message)
        		.setCancelable(true)
        		.setPositiveButton(StringIds.lite_buy, new BuyFxLiteListener(this))
        		.create();
        	
        	return dialog;
        	
        case 13:
        	dialog = new AlertDialog.Builder(this)
    			.setTitle(StringIds.lite_title)
    			.setMessage(StringIds.lite_frame_message)
    			.setCancelable(true)
    			.setPositiveButton(StringIds.lite_buy, new BuyFrameLiteListener(this))
    			.create();	
        	
        	return dialog;
        	
        case 14:
        	dialog = new AlertDialog.Builder(this)
			.setTitle(StringIds.lite_title)
			.setMessage(StringIds.lite_share_frame_message) 
			.setCancelable(true)
			.setPositiveButton(StringIds.lite_buy, new BuyShareFrameLiteListener(this))
			.create();
        	
        	return dialog;
        	
        case 15:
        	dialog = new AlertDialog.Builder(this)
        		.setTitle(StringIds.save_error_title)
        		.setMessage(StringIds.save_error_message)
        		.setCancelable(true)
        		.setPositiveButton(StringIds.save_error_ok, new SaveFrameErrorListener(this))
        		.create();
        	
        	return dialog;
        	
        case 16:
        	dialog = new AlertDialog.Builder(this)
	        	.setTitle(StringIds.confirm_title)
	        	.setMessage(StringIds.confirm_cancel_message)
	        	.setNegativeButton(StringIds.confirm_no,  null)
	        	.setPositiveButton(StringIds.confirm_yes,  new CancelPromptListener(this)   )
	        	.create();    
        	
        	return dialog;
        	
        case 17:
			dialog = new AlertDialog.Builder(this)
				.setTitle(StringIds.confirm_title)
				.setMessage(StringIds.confirm_continue_message)
				.setNegativeButton(StringIds.confirm_no, null)
				.setPositiveButton(StringIds.confirm_yes, new ContinuePromptListener(this))
				.create();
			
			return dialog;
			
        case 18:
			dialog = new AlertDialog.Builder(this)
				.setTitle(StringIds.confirm_title)
				.setMessage(StringIds.confirm_retry_message)
				.setNegativeButton(StringIds.confirm_no, null)
				.setPositiveButton(StringIds.confirm_yes, new RetryPromptListener(this))
				.create();
			
			return dialog;        	
			
        case 8:
        	// A TextView is used so that e-mail addresses in the message become links;
        	// LinkMovementMethod is what passes taps to those links.
        	TextView msg = new TextView(this);
        	SpannableString str = new SpannableString(getText(StringIds.share_info_message));	        	
        	Linkify.addLinks(str, Linkify.EMAIL_ADDRESSES);
        	msg.setText(str);
        	msg.setMovementMethod(LinkMovementMethod.getInstance());

			dialog = new AlertDialog.Builder(this)
				.setTitle(StringIds.share_info_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(msg)
				.setNegativeButton(StringIds.share_info_dont_care, new ShareDontCareListener(this))
				.setPositiveButton(StringIds.share_info_cant_wait, new ShareCantWaitListener(this))
				.create();
			
			return dialog;
						
        case 19:
        	// The event is tracked when the dialog is built, which happens once per id until the
        	// dialog is removed, not on every showing.
        	trackEvent("BETA", "BETANOK", "", 0);
        	dialog = new AlertDialog.Builder(this)
				.setTitle(StringIds.betaTitle)
				.setMessage(StringIds.betaMessage)
				.setCancelable(false)
				.setPositiveButton(StringIds.betaBuyButton, new BetaBuyListener2(this))
				.setNegativeButton(StringIds.betaExitButton, new BetaExitListener2(this))
				.create();

        	return dialog;

        default:
            return null;
        }
	}	

	final void hideQuickBar(ItemPopup qb)
	{
		// Hiding uses the same posted path that showImageMenu uses for the old bar.
		postQuickBarShow(qb);
	}

	private void postQuickBarShow(ItemPopup qb)
	{
		if (qb != null)
		{
			// The call is posted with a 1 ms delay rather than run inline, so it runs after the
			// current UI event has been handled.
			handler.postDelayed(new RunnableTask(this, qb), 1);
		}
	}
	
	public static File getSequenceDir()
	{
		// The path is built as <external storage>/<app data path>/SequenceFrames, and any missing
		// folders are created on every call before the File is returned.
		String sequencePath = Environment.getExternalStorageDirectory().toString()+"/"+PhotoSequence.getAppDataPath()+"/SequenceFrames";
		File fullPath = new File(sequencePath);
		fullPath.mkdirs();

		return fullPath;
	}
}
