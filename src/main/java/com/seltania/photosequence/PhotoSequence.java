/*
 * Runs the main camera screen for capturing photo sequences, from start-up to pause. onResume
 * wires the views, listeners, sounds and tone generator, and registers for surface callbacks.
 * surfaceCreated then gets a CameraManager bound to a new PhotoSequenceHandler and opens the
 * camera, and applyPreviewHolder and prepareCamera start the preview and push the saved extra
 * settings. A settings panel moves between three uiState values, driven by showSettings,
 * applySetting and handleBackPress; the animating flag and the shutter flags shutterBusy and
 * frameCaptureActive block input while a slide or capture runs. onPause releases the camera,
 * sounds, dialogs and listeners, and onResume builds them again.
 */
package com.seltania.photosequence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltania.camera.CameraManager;
import com.seltania.camera.CameraOption;
import com.seltania.camera.CaptureProgress;
import com.seltania.utils.DebugManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Receives surface callbacks only while registered on the preview holder: onResume adds this
 * activity as a callback and onPause removes it.
 */
public class PhotoSequence extends PhotoSequenceTrackedActivity implements SurfaceHolder.Callback, View.OnKeyListener {
	/**
	 * Built and enabled in every onResume; onPause disables it and sets it to null, so
	 * enableOrientationListeners does nothing between a pause and the next resume.
	 */
	private OrientationListener orientationListener = null;
	SurfaceView previewSurface = null;
	CameraManager cameraManager = null;
	
	/**
	 * shutterBusy and frameCaptureActive are combined by isShutterActive to block the settings
	 * panel and the gallery; resetStates clears all three capture flags together.
	 */
	boolean shutterBusy = false;
	boolean frameCaptureActive = false;
	boolean abortRequested = false;
	
    private Debug.MemoryInfo memoryInfo = null;
    
    //Variable control panel states;
	static final int SP_STATE_MAIN = 0; //root menu
	static final int SP_STATE_SETTING = 1; //settings list
	static final int SP_STATE_HISTORY = 2; //list of values for a setting
	/**
	 * Goes from MAIN to SETTING in showSettings and back to MAIN in handleBackPress; HISTORY
	 * returns to SETTING through handleBackPress, and applySetting also leaves the panel in
	 * SETTING.
	 */
	int uiState = SP_STATE_MAIN;
	
	//Settings UI
	View settingsOverlay = null;
	View slidingPanel = null;
	private ListView settingsList = null; //main setting list
	ListView valueList = null; //list values for a setting
	View valueListContainer = null; //container for the value listview
	ArrayList<CameraOption> cameraSettings = null; //list of settings on our list
	private ExtraSettings extraSettings = null;
	PhotoSequenceAdapter settingsAdapter = null; //Adapter for the setting list
	
	/**
	 * applySetting reads cameraSettings at this index, so it must hold a valid position before
	 * applySetting runs; resetSettingsPanel puts it back to -1.
	 */
	int selectedSettingIndex = -1; //remember what settings are we viewing or -1 for none
	
	private Handler cameraHandler = null;
	
	/**
	 * Set true when a panel slide starts; while it is true, handleBackPress, showSettings and
	 * canOpenGallery do nothing.
	 */
	boolean animating = false; //true if we're running any UI animation
	
    ImageView shutterButton = null;
    TextView statusText = null; ///< status overlay
    private ImageView settingsButton = null; ///< button that takes you to the control panel UI
    private ImageView galleryButton = null;
    private View backButton = null; ///< button that emulates back key inside the preview area

    SurfaceHolder previewHolder = null; ///< surfaceholder to render the preview
    
    /**
     * Set true only by peekupCamera and cleared in onCreate and onPause; showSettings needs ready
     * true and pendingAbort false.
     */
    boolean ready = false;
    boolean surfaceReady = false;
    boolean pendingAbort = false;
    int lastUiState = -1;
    String sku = null;
    /**
     * Holds the capture progress dialog from onCreateDialog(0), so prepareCamera can reset its
     * progress and maximum.
     */
    ProgressDialog progressDialog = null;
    CaptureProgress overlayView = null;
    SoundPool soundPool = null;
    /**
     * Maps each index of the sounds resource array to the SoundPool sample id that load returned;
     * the map is raw, so playSound casts values back to Integer.
     */
    HashMap soundIds = null;

	private ToneGenerator toneGenerator = null;
	protected int mode = 0;
    
    @Override
	protected String getPageName() {
		return "PhotoSequence";
	}

	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	DebugManager.logDebug("PhotoSequence", "In onCreate");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.main);
        // Capture flags start cleared; onResume clears them again on every return to the
        // foreground.
        resetStates();
        
        // The screen starts on the main view with no setting selected and the camera not ready;
        // ready turns true only in peekupCamera.
        uiState = SP_STATE_MAIN;
		selectedSettingIndex = -1;
		animating = false;
		ready = false;
		surfaceReady = false;
		pendingAbort = false;
		
		//The BUILD class has tons of useful information, lets consider it if we have debug on
		if (DebugManager.getDebugEnabled()) {
			if (DebugManager.getDebugEnabled()) {
				// Reads every public field of Build through reflection; get(null) works because
				// the fields are static, and a failure on one field is logged while the loop goes
				// on with the next.
				for (Field f : Build.class.getFields()) {
					try {
						DebugManager.logDebug("BuildInfo", f.getName() + " [" + f.get(null) + "]");
					} catch (IllegalArgumentException e) {
						DebugManager.reportError("BuildInfo", "Error grabbing Build field " + f.getName());
					} catch (IllegalAccessException e) {
						DebugManager.reportError("BuildInfo", "Error grabbing Build field " + f.getName());
					}
				}
			}
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag defaults to true, so the five custom variables and the acceptance event are
		// sent on the first start only; writing false afterwards keeps the block from running
		// again with the same preferences.
		if (prefs.getBoolean("AppFirstRun", true)) {
			DebugManager.logDebug("PhotoSequence", "Analytics one off collection");
			setCustomVar(1, "Model", Build.MODEL);
			setCustomVar(2, "ApiLevel", Integer.toString(Build.VERSION.SDK_INT));
			setCustomVar(3, "Rooted", AndroidUtils.isRooted()?"Yes":"No");
			setCustomVar(4, "CyanogenMod", AndroidUtils.isCyanogenMod()?"Yes":"No");
			setCustomVar(5, "Market", "GoogleAndroidMarket");
			
			prefs.edit().putBoolean("AppFirstRun", false).commit();
			
			trackEvent("EULA", "EULAAccept", "", 0);
		}
    }

	/** Called when the activity is becoming visible to the user. */
	@Override
	protected void onResume() {
		DebugManager.logDebug("PhotoSequence", "In onResume!");
		super.onResume();
		
		// Clears any capture flags still set when the activity was paused.
		resetStates();

		// The lookup runs on every resume because onPause sets previewSurface to null.
		previewSurface = (SurfaceView) findViewById(ViewIds.previewSurface);
		previewSurface.setOnTouchListener(new SequenceTouchListener(this));
		
        SurfaceHolder sHolder = previewSurface.getHolder();  
        // Adding this activity as a callback is what leads to surfaceCreated, which opens the
        // camera; onPause removes the callback again.
        sHolder.addCallback(this);  
        // Push buffers is the surface type camera previews needed on older platform versions;
        // newer versions set it on their own.
        sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 

        LinearLayout overlay = (LinearLayout) findViewById(ViewIds.captureOverlay);
        Drawable progressBar = getResources().getDrawable(DrawableIds.progressBar);
        // A new overlay is built on every resume because onPause releases the previous one and
        // sets it to null.
        overlayView = new CaptureProgress(this, overlay, progressBar);

		//Grab reference to the sliding panel, the one we need to animate
		slidingPanel = findViewById(ViewIds.slidingPanel);
		slidingPanel.setVisibility(View.VISIBLE);
		
		settingsButton = (ImageView) findViewById(ViewIds.settingsButton);
		settingsButton.setOnClickListener(new ControlClickListener(this));
		
		galleryButton = (ImageView) findViewById(ViewIds.galleryButton);
		galleryButton.setOnClickListener(new ViewClickListener(this));
		
		shutterButton = (ImageView) findViewById(ViewIds.shutterButton);
		shutterButton.setOnTouchListener(new ShutterTouchListener(this));

        DebugManager.logDebug("PhotoSequence", "Calling createCameraSettingsView");
		settingsOverlay = findViewById(ViewIds.settingsOverlay);
		// Hidden until showSettings fills the list and makes it visible.
		settingsOverlay.setVisibility(View.GONE);
		
		backButton = findViewById(ViewIds.backButton);
		// The layout may lack this view, so the listener is attached only when it exists.
		if (backButton != null) {
			backButton.setOnClickListener(new ToggleClickListener(this));
		}
		
		statusText = (TextView) findViewById(ViewIds.statusText);
		
		//Populate our list with values
		cameraSettings = new ArrayList<CameraOption>();
		extraSettings = new ExtraSettings(this);
		settingsAdapter = new PhotoSequenceAdapter(this, this, LayoutIds.settingItem, cameraSettings);
		settingsList = (ListView) findViewById(ViewIds.settingsList);
		settingsList.setAdapter(settingsAdapter);
		valueList = (ListView) findViewById(ViewIds.valueList);
		valueListContainer = findViewById(ViewIds.valueListContainer);
		valueListContainer.setVisibility(View.GONE);
		settingsList.setOnItemClickListener(new SettingsItemClickListener(this));
		
		//Setup the orientation listener
		orientationListener = new OrientationListener(this, this);
		orientationListener.enable();

		//The volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Saves a memory snapshot that onPause passes back to logMemoryUsage for comparison.
		if (DebugManager.getDebugEnabled())
            memoryInfo = AndroidUtils.logMemoryUsage(null);
		
		if (previewSurface!=null)
			previewSurface.setKeepScreenOn(true);
		
		// Building a ToneGenerator can throw; any Throwable is caught and the field stays null, so
		// users of the generator must allow for null.
		try {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,ToneGenerator.MAX_VOLUME);
		} catch (Throwable e) {
			DebugManager.logDebug("PhotoSequence", "Exception caught while creating tone generator: " + e.toString());
			toneGenerator = null;
		}
		
		// A new SoundPool is built on every resume because onPause releases the previous one.
		loadSounds();
	}
	
    /**
     * Catch the BACK button inside the settings panel and the MENU button on the main view
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK without repeat is consumed only off the main view, where it steps the panel back;
        // on the main view it goes to the default handling. MENU without repeat on the main view
        // opens the settings; repeated presses and other keys go to the default handling.
        boolean handled = false;
        
        //Catch the BACK button as our UI back button
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (uiState != SP_STATE_MAIN) {
            	handleBackPress();
            	handled = true;
            	return handled;
            }
        } else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0) && uiState==SP_STATE_MAIN) {
        	this.showSettings();
            handled = true;
            return handled;
        }
            
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }
    
    /**
     * Works only when a camera manager exists: hides the session folder from media scans, applies
     * every extra setting to the camera, then shows the progress dialog if a capture was
     * requested.
     */
    public final void prepareCamera() {
		if (cameraManager != null) {
			//Create the .nomedia file
			String fileName = getSessionDir().toString() + "/.nomedia";
			File nomediaFile = new File(fileName);
			boolean exists = nomediaFile.exists();
			if (!exists) {
				try {
					FileWriter out = new FileWriter(fileName);
					out.write("");
					out.close();
				} catch (IOException e) {
					// Failing to write the file is logged and the camera setup goes on without it.
					logException(e, "PhotoSequence", "Unable to create .nomedia file to hide photos to mediascanner");
				}
			}else {
				DebugManager.logDebug("PhotoSequence", ".nomedia file has been created already. No need to write to file again");
			}
			
			//Go thru our settings and set default values
	    	if (extraSettings != null) {
				// Each extra setting is pushed to the camera so that saved values take effect once
				// the camera is open.
				for (CameraOption setting : (List<CameraOption>) extraSettings.getSettingsList())
					cameraManager.setCameraParameter(setting);
			} else {
				logError("PhotoSequence", "Invalid extrasettings after opening the camera");
			}
			
	        if (cameraManager.isCaptureRequested()) {
	        	
	        	// showDialog(0) builds the dialog in onCreateDialog when it is missing, so progress
	        	// is reset on the dialog it shows. The maximum is the number of images the camera
	        	// manager allocated.
	            showDialog(0);
	        	if (progressDialog != null) {
	        		progressDialog.setProgress(0);
	        		progressDialog.setMax(cameraManager.getAllocatedImageCount());
	        	}
	        }
		} else {
			logError("PhotoSequence", "Invalid cameramanager after opening the camera");
		}
    }

	/** Called when activity pauses (i.e. another application is resumed) */
    @Override
	protected void onPause() {
		DebugManager.logDebug("PhotoSequence", "In onPause!");
		super.onPause();

		// Stops orientation updates; the listener is rebuilt in the next onResume.
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
		
		dispatchTracker();

		if (previewSurface!=null)
			previewSurface.setKeepScreenOn(false);
		
		// dismissDialog throws IllegalArgumentException for a dialog never shown through
		// showDialog, so that case is caught and ignored.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			try {
				dismissDialog(0);
			} catch (IllegalArgumentException e) {
				//Not that we care if the dialog is already gone...
			}
		}
		
		//Preventing memory leaks in this activity
		for (int i = 0; i<11; i++) {
			// Ids 0 to 10 cover every id that onCreateDialog builds; removing them makes the next
			// showDialog build a new dialog, so the progressDialog field is replaced on the next
			// showDialog(0).
			try {
				this.removeDialog(i);
			} catch (Exception e) {
				//Ignore
			}				
		}

		// The camera is released before the handler is detached, and the field is set to null so
		// later calls log an error rather than reach a released camera.
		if (cameraManager != null) {
			cameraManager.release();
			cameraManager.detachHandler();
			cameraManager = null;
		}
		
		//Auto unregister the callback
		if (previewSurface!=null) {
	        // Without this removal the paused activity would keep receiving surface events;
	        // onResume registers it again.
	        SurfaceHolder sHolder = previewSurface.getHolder();
	        sHolder.removeCallback( this );
		}
		
        cameraHandler = null;
        
		if (previewSurface!=null) {
			// surfaceCreated opens the camera only when previewSurface is set, and onResume sets
			// it again.
			previewSurface = null;
		}
		
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
        
		if (soundIds != null) {
			// With the map empty, playSound finds no index and only logs until loadSounds fills it
			// again.
			soundIds.clear();
		}

		if (soundPool != null) {
			soundPool.release();
		}
		
		if (DebugManager.getDebugEnabled())
			AndroidUtils.logMemoryUsage(memoryInfo);
		
		ImageView splash = (ImageView) findViewById(ViewIds.splashImage);
		// The splash image covers the preview while the activity is paused.
		splash.setVisibility(View.VISIBLE);
		
		// Settings stay blocked until peekupCamera sets ready again.
		ready = false;
		pendingAbort = false;
		
		if (overlayView != null) {
			overlayView.release();
			overlayView = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		DebugManager.logDebug("PhotoSequence", "In onDestroy!");
		super.onDestroy();
		
	}
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	DebugManager.logDebug("PhotoSequence", "In onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
    
	protected static void doNothing() {
		//Intentionally empty
	}

    /**
     * Estimates how much space a full sequence needs.
     * @return the amount of approx Mb we need
     */
	final float getRequiredSpaceMb() {
		float totalMb = 0.0f; //total running total
		if (cameraManager != null) {
			totalMb = cameraManager.getMemoryEstimate();
		} else
			logError("PhotoSequence", "Invalid camera manager when checking for sdcard space");
		
		return totalMb;
	}
	
	
	private void loadSounds() {
		// Sound resources come from a typed array; the SoundPool plays at most two streams at once
		// on the music stream.
		TypedArray sounds = getResources().obtainTypedArray(ArrayIds.sounds);
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		
		soundIds = new HashMap();
		for (int i = 0; i < sounds.length(); i++) {
			// Key i holds the sample id for array entry i, with ShaderIds.defaultSound used where
			// the entry has no resource id; load returns the id at once while decoding goes on in
			// the background.
			soundIds.put(i, soundPool.load(this, sounds.getResourceId(i, ShaderIds.defaultSound), 1));
		}
	}
	
	/**
	 * Plays a loaded sound at the music stream volume.
	 * The playback rate goes from 1.0 up by pitchStep / pitchSteps.
	 */
	void playSound(int soundIndex, int pitchStep, int pitchSteps) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Volume is the music stream level as a fraction of its maximum, for example 7 of 15 gives
		// about 0.47, used for both channels.
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The int index is boxed to an Integer key, matching the keys put in loadSounds.
		if (soundIds.get(soundIndex) != null) {
			DebugManager.logDebug("PhotoSequence", "Playing sound: " + soundIndex);
			// The rate is pitchStep / pitchSteps + 1.0, so step 2 of 4 plays at 1.5; play returns
			// 0 when playback could not start.
			if (soundPool.play(((Integer) soundIds.get(Integer.valueOf(soundIndex))).intValue(), volume, volume, 1, 0, (float) pitchStep / pitchSteps + 1.0f) == 0) {
				logError("PhotoSequence", "playSound failed with 0");
			}
		} else {
			DebugManager.logDebug("PhotoSequence", "Invalid sound index to play when triggering shutter sound: " + soundIndex);
		}
	}
	
	/**
	 * Compares the freespace available with an estimate of how much
	 * space we're going to use.
	 * @return true if there's enough space
	 */
	final boolean hasEnoughSpace() {
		// Compares the estimate with the free space of the app data folder; for example, needing
		// 120.5 MB with 300 MB free returns true, and equal values also pass.
		float totalMb = getRequiredSpaceMb();
		float freeMb = AndroidUtils.getAvailableSpaceMb(getAppDataDir().getPath());
		DebugManager.logDebug("PhotoSequence", "We have " + freeMb + "MB available on SD card. We need " + totalMb + "MB to store a full sequence.");
		return (totalMb <= freeMb);
	}
	
	/**
	 * Checks that the SD card is usable and has enough space,
	 * showing the matching dialog otherwise.
	 * @return true if we can store a sequence
	 */
	boolean checkStorage() {
		boolean retVal = false;
		if (!AndroidUtils.isExternalStorageMounted(false)) {
			trackEvent("SDCard", "SDCardOpenError", "", 0);
			showDialog(4);
		} else if (!hasEnoughSpace()) {
			float totalMb = getRequiredSpaceMb();
			float freeMb = AndroidUtils.getAvailableSpaceMb(getAppDataDir().getPath());
			// The event value is free minus needed, truncated to an int, so 80 MB free against 120
			// MB needed records -40.
			trackEvent("SDCard", "SDCardSpaceError", totalMb + " <= " + freeMb, (int) (freeMb - totalMb));
			showDialog(3);
		} else {
			retVal = true;
		}
		return retVal;
	}
	
	void deleteSession(String path) {
		// Hands the path to DialogProgressTask as its only argument.
		new DialogProgressTask(this).execute(new String[]{path});
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		DebugManager.logDebug("PhotoSequence", "in shutterbutton onKey");
		// Returning false leaves the key event to the default handling.
		return false;
	}
	
	public static String getTimestampString() {
		// Milliseconds since the epoch as a decimal string.
		return Long.toString(System.currentTimeMillis());
	}

	protected final void startRecordingFrames() {
		// Only sets shutterBusy, which blocks the settings panel and the gallery through
		// isShutterActive.
		shutterBusy = true;
	}

	/**
	 * calls the camera manager with a stopRecording command
	 * and reset all related internal states.
	 */
	protected final void stopRecordingFrames() {
		DebugManager.logDebug("PhotoSequence", "Calling stopRecordingFrames with force abort false");
		if (cameraManager != null) {
			// resetStates runs even when there is no camera manager, so the capture flags are
			// always cleared.
			cameraManager.stopCapturing();
		} else
			logError("PhotoSequence", "Invalid camera manager when calling stopRecordingFrames");
		
		resetStates();
	}
	
	
	/**
	 * reset some states
	 */
	final void resetStates() {
		shutterBusy = false;
		frameCaptureActive = false;
		abortRequested = false;
	}
	
	private boolean isShutterActive() {
		return (shutterBusy || frameCaptureActive);
	}
	
	protected void startSessionViewer(String sessionName) {
		Intent viewerIntent = new Intent(this, SequenceViewFrames.class);
		// The viewer reads the session under the "session_name" extra.
		viewerIntent.putExtra("session_name", sessionName);

		startActivity(viewerIntent);
	}
	
	/**
	 * Determines if a setting can be modified or not
	 * even if it looks enabled.
	 * @param option
	 * @param optionIndex
	 * @return
	 */
	public final boolean canApplySetting(CameraOption option, int optionIndex) {
		if (isLiteVersion()){
			if (option == null) {
				logError("PhotoSequence", "Invalid camera setting object");
				return false;
			}
			
			//Incidentally it cannot be changed either
			if (option.getOptions().size() <= 1) return true;
			
			//We need to do some further logic to decide if we can modify this setting
			int[] dims = CameraManager.parseSize((String) option.getOptions().get(optionIndex));
			return CameraManager.isSmallSize(dims[0], dims[1]);
		} else {
			return true;
		}
	}
	
	/**
	 * Changes the value of the camera parameter to the value indicated by the index
	 * Returns the UI to Control Panel state
	 * @param index
	 */
	public final void applySetting(CameraOption option, int index) {
		if (option == null) {
			logError("PhotoSequence", "Invalid camera setting object");
		} else {
			// Tracking reads cameraSettings at selectedSettingIndex, so this must happen before
			// resetSettingsPanel sets the index back to -1.
			option.setValue((String) option.getOptions().get(index));
			trackEvent("PhotoSettings", cameraSettings.get(selectedSettingIndex).getTitle(), (String)option.getOptions().get(index), 0);
			
			DebugManager.logDebug("PhotoSequence", "Tracking setting: " + cameraSettings.get(selectedSettingIndex).getId() + " --- " + (String)option.getOptions().get(index));
			//Now change the camera settings
			if (cameraManager != null) {
				// The new value reaches the camera only when a manager exists; the panel is reset
				// either way.
				cameraManager.setCameraParameter(option);
			} else
				logError("PhotoSequence", "Invalid camera manager when setting camera parameters");
			
			//Return the UI to control panel
			resetSettingsPanel();
			uiState = SP_STATE_SETTING;
		}
	}
	
	
	/**
	 * Handles a click on the back button when we're not on SP_STATE_MAIN;
	 */
	public final void handleBackPress() {
		// Ignored while a slide is running, so repeated presses cannot start overlapping
		// animations.
		if (!animating) {
			switch (uiState) {
				case SP_STATE_MAIN:
					if (cameraManager == null)
						logError("PhotoSequence", "Invalid camera manager when trying to autofocus by clicking on the screen");
					break;
				case SP_STATE_SETTING:
					slidingPanel.setVisibility(View.VISIBLE);
					settingsOverlay.setVisibility(View.VISIBLE);
					animating = true;
					
					final View cp = slidingPanel;
					View posView = (View) cp.getParent();
					// Moves the panel from an offset equal to its parent's width back to its
					// laid-out position over 300 ms, slowing down at the end.
					Animation a = new TranslateAnimation(posView.getWidth(), 0, 0, 0);
			    	a.setDuration(300);	
			    	a.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
				    a.setAnimationListener(new AnimationEndListener(this));
			        cp.startAnimation(a);
			        // The state changes as the animation starts rather than when it ends, and the
			        // extra settings are saved each time the panel closes.
			        uiState = SP_STATE_MAIN;
			        
					extraSettings.saveDefaults();
									
					break;
				case SP_STATE_HISTORY:
					resetSettingsPanel();
					uiState = SP_STATE_SETTING;
					break;
				default:
					DebugManager.reportError("PhotoSequence", "We should not be in this state in onClick of surface preview: " + uiState);
					break;
			}
		}
	}
	
	
	
	/**
	 * Resets the settings panel UI back to the original state.
	 */
	protected final void resetSettingsPanel() {
		// Hides the value list and drops its adapter, then redraws the settings list and restores
		// the hint text.
		valueListContainer.setVisibility(View.GONE);
		valueList.setAdapter(null);
		settingsAdapter.notifyDataSetInvalidated();
		
		if (statusText != null) {
			statusText.setText(StringIds.settingsHint);
		}
		selectedSettingIndex = -1;
	}
	
	
	private static String sizeToString(Camera.Size s) {
		// For example a 640 by 480 size gives "640x480", the form canApplySetting parses and the
		// preview size option stores.
		return Integer.toString(s.width) + "x" + Integer.toString(s.height);
	}
	
	
	/**
	 * Fills the setting values and displays the pane
	 */
	public final void showSettings() {
		DebugManager.logDebug("PhotoSequence", "onSettingsClick");
		// Does nothing while not ready, while an abort is pending, while a slide runs or while the
		// shutter is active.
		if (ready && !pendingAbort) {
			if (!animating) {
				if (!isShutterActive()) {
					if (cameraManager != null) {
						trackEvent("PhotoSequence", "SettingsTop", "", 0);
						
						// The list is rebuilt on every call in a fixed order: color effect,
						// preview size, shutter speed, flash, shutter sound, focus, white balance,
						// exposure and antibanding; the two shutter entries always come from
						// extraSettings, the others only when the camera reports support.
						cameraSettings.clear();
						
						Camera.Parameters param = null;
						if (cameraManager != null)
							param = cameraManager.getParameters();
						else
							logError("PhotoSequence", "Invalid camera manager in fillCameraSettingsView");
						
						if (param == null) {
							logError("PhotoSequence", "Invalid camera parameters");
						} else {
							if (extraSettings != null) {
								//Color mode
								if (param.getSupportedColorEffects() != null) {
									CameraOption coloreffect = new CameraOption(getString(StringIds.colorEffect), "coloreffect", param.getColorEffect(), param.getSupportedColorEffects(), DrawableIds.iconColorEffect);
									cameraSettings.add(coloreffect);
								}
								
								//Picture size
								if (param.getSupportedPreviewSizes() != null) {
									
									// The current size is taken as the value even when the size
									// filter below drops it from the choices.
									String curSize = sizeToString(param.getPreviewSize());
									ArrayList sizeList = new ArrayList();
									List supportedSizes = param.getSupportedPreviewSizes();
									
									// Sorts the camera's size list in place with SizeComparator
									// before filtering.
									Collections.sort(supportedSizes, new SizeComparator(this));
									
									for (Object oSize : supportedSizes) {
										Camera.Size size = (Camera.Size) oSize;
										// Sizes that CameraManager calls too large are left out of
										// the choices.
										if (!CameraManager.isTooLargeSize(size)) sizeList.add(sizeToString(size));
									}
									
									CameraOption previewsize = new CameraOption(getString(StringIds.previewSize), "previewsize", curSize, sizeList, DrawableIds.iconPreviewSize);
									cameraSettings.add(previewsize);
								}


								CameraOption shutterspeed = extraSettings.getSetting("shutterspeed");
								cameraSettings.add(shutterspeed);
								
								//Flash mode
								if (param.getSupportedFlashModes() != null) {
									// Only off and torch are kept, and on is added only when torch
									// is missing; for example, off, on, auto and torch give off
									// and torch, while off, on and auto give off and on.
									ArrayList supportedFlashModes = new ArrayList(param.getSupportedFlashModes());
									ArrayList SPVerifiedFlashModes = new ArrayList();
									
									for (String m : (ArrayList<String>) supportedFlashModes) {
										if (m.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF) || m.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
											SPVerifiedFlashModes.add(m);
										}
									}
									
									//Additionally lets add ON as long as we dont have TORCH
									if (!SPVerifiedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
										if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
											SPVerifiedFlashModes.add(Camera.Parameters.FLASH_MODE_ON);
										}
									}									
									
									CameraOption flashmode = new CameraOption(getString(StringIds.flashMode), "flashmode", param.getFlashMode(), SPVerifiedFlashModes, DrawableIds.iconFlashMode);
									cameraSettings.add(flashmode);
								}

								CameraOption shuttersound = extraSettings.getSetting("shuttersound");
								cameraSettings.add(shuttersound);
								
								//Focus mode
								if (param.getSupportedFocusModes() != null) {
									ArrayList supportedFocusModes = new ArrayList();
									
									String[] PREFERRED_FOCUSMODES = {
										Camera.Parameters.FOCUS_MODE_AUTO,
										Camera.Parameters.FOCUS_MODE_MACRO,
										Camera.Parameters.FOCUS_MODE_FIXED,
										Camera.Parameters.FOCUS_MODE_INFINITY,
										Camera.Parameters.FOCUS_MODE_EDOF,
										"continuous-video",
										Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
									};
									
									// Keeps supported modes found in the preferred list, in the
									// camera's order and without duplicates; for example, auto,
									// infinity, continuous-picture and auto again give three
									// choices.
									List defaultFocusModes = Arrays.asList(PREFERRED_FOCUSMODES);
									
									for (String m : param.getSupportedFocusModes()) {
										if (defaultFocusModes.contains(m)) {
											if (!supportedFocusModes.contains(m)) supportedFocusModes.add(m);
										}									
									}
									
									if (supportedFocusModes.size() > 0) {
										CameraOption focusmode = new CameraOption(getString(StringIds.focusMode), "focusmode", param.getFocusMode(), supportedFocusModes, DrawableIds.iconFocusMode);
										cameraSettings.add(focusmode);
									}
								}
								
								//Whitebalance
								List whiteBalances = param.getSupportedWhiteBalance();
								// White balance is offered only with more than one choice, since a
								// single value cannot be changed.
								if (whiteBalances != null && whiteBalances.size() > 1) {
									CameraOption wb = new CameraOption(getString(StringIds.whiteBalance), "whitebalance", param.getWhiteBalance(), whiteBalances, DrawableIds.iconWhiteBalance);
									cameraSettings.add(wb);
								}
								
								//Exposure
								if (CameraManager.isExposureCompensationAvailable()) {
									boolean unSupported = false;
									
									ArrayList exposureValues = new ArrayList();
									
									float mStep = 0.0f;
									
									// Reading the step can throw, so the code sets compensation to
									// 0 and reads it again; a step still missing or not above zero
									// marks exposure as unsupported.
									try {
										mStep = param.getExposureCompensationStep();
									} catch (Exception e) {
										param.setExposureCompensation(0);
										unSupported = true;
										try {
											mStep = param.getExposureCompensationStep();
											unSupported = false;
										} catch (Exception e2) {
											mStep = 0.0f;
										}
									}
									
									unSupported = (mStep <= 0.0f) ? true : unSupported;
									
									if (!unSupported) {
										DebugManager.logDebug("PhotoSequence", "Exposure: Min " + param.getMinExposureCompensation() + " Max " + param.getMaxExposureCompensation() + " step " + mStep);
										// Choices are integer compensation indices, not EV values:
										// a minimum of -2 and a maximum of 2 give five entries,
										// which with a 0.5 step span -1 to +1 EV.
										for (int i = param.getMinExposureCompensation(); i <= param.getMaxExposureCompensation(); i++) {
											exposureValues.add(Integer.toString(i));
										}
										CameraOption ecompensation = new CameraOption(getString(StringIds.exposureCompensation), "exposurecompensation", Integer.toString(param.getExposureCompensation()), exposureValues, DrawableIds.iconExposure);
										cameraSettings.add(ecompensation);
									}
									
								}
								
								//Antibanding, as it only makes sense if we have this
								List antibandingValues = param.getSupportedAntibanding();
								if (antibandingValues != null && antibandingValues.size() > 1) {
									CameraOption antibanding = new CameraOption(getString(StringIds.antibanding), "antibanding", param.getAntibanding(), antibandingValues, DrawableIds.iconAntibanding);
									cameraSettings.add(antibanding);
								}
								
							} else {
								logError("PhotoSequence", "Invalid extra settings when setting app preferences");
							}
						}
						//Notify the adapter we have new data
						settingsAdapter.notifyDataSetInvalidated();
						slidingPanel.setVisibility(View.VISIBLE);

						settingsOverlay.setVisibility(View.VISIBLE);
						animating = true;
						
						final View cp = slidingPanel;
						View posView = (View) cp.getParent();
						// Moves the panel from its position to one parent width to the right over
						// 300 ms after a 100 ms delay, speeding up, and the state becomes SETTING
						// at once.
						Animation a = new TranslateAnimation(0, posView.getWidth(), 0, 0);
				    	a.setDuration(300);	
				    	a.setStartOffset(100);
				    	a.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
					    a.setAnimationListener(new SequenceAnimationListener(this));
				        cp.startAnimation(a);
				        uiState = SP_STATE_SETTING;
	
					} else {
						logError("PhotoSequence", "Invalid camera manager in onSettingsClick");
					}
				} else
					DebugManager.logDebug("PhotoSequence", "Skipping onSettingsClick because shutter is on");
			} else
				DebugManager.logDebug("PhotoSequence", "Skipping onSettingsClick because animation is on");
		}
	}
	
	
	/**
	 * Tells if the gallery can be opened right now
	 * @return true if no animation runs and the shutter is not active
	 */
	public final boolean canOpenGallery() {
		// True only when no slide is running and the shutter is idle; each refusal is logged with
		// its reason.
		boolean retVal = false;
		if (!animating) {
			if (!isShutterActive()) {
				retVal = true;
			} else
				DebugManager.logDebug("PhotoSequence", "Skipping onGalleryClick because shutter is on");
		} else
			DebugManager.logDebug("PhotoSequence", "Skipping onGalleryClick because animation is on");
		
		return retVal;
	}
	
	/**
	 * Show the gallery management and viewing activity
	 * @param view
	 */
	public void onGalleryClick(View view) {
		DebugManager.logDebug("PhotoSequence", "onGalleryClick");
		if (canOpenGallery()) {
			trackEvent("PhotoSequence", "Gallery", "", 0);
			// The gallery activity is started from the clicked view's context.
			Intent galleryIntent = new Intent(view.getContext(), SequenceGallery.class);
			startActivity(galleryIntent);
		}
	}
	
	
	/**
	 * Start-up step after the splash is hidden: the screen becomes ready and the storage is checked.
	 */
	void peekupCamera() {
		// The result of checkStorage is not used here, so ready stays true even when a storage
		// dialog appears.
		ready = true;
		checkStorage();
	}

	void enableOrientationListeners() {
		if (orientationListener != null) orientationListener.enable();
	}

	void setAspectRatio(double ratio) {
		// The frame is looked up on each call and takes the ratio as given.
		PreviewFrameLayout frame = (PreviewFrameLayout) findViewById(ViewIds.previewFrame);
		DebugManager.logDebug("PhotoSequence", "Setting aspect ratio to: " + ratio);
		frame.setAspectRatio(ratio);
	}
	
	
	public final void applyPreviewHolder(SurfaceHolder holder) {
		if (cameraManager != null) {
			// Starts the preview on the given holder only when the camera manager exists.
			cameraManager.startPreview(holder);
		} else
			logError("PhotoSequence", "Invalid camera manager in surfaceChanged()");
	}
	
	
	public static int snapToRightAngle(int angle) {
		// Adding 45 before the integer division rounds to the nearest quarter turn: 44 gives 0, 46
		// gives 90 and 135 gives 180, and the modulo turns 316 into 0 instead of 360.
		final int factor = (angle + 45) / 90; //The division round trick
		return (factor * 90) % 360; //Output in the [0, 360 deg] range
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		DebugManager.logDebug("PhotoSequence", "In surface changed!");
		
		if (holder == null) {
			logError("PhotoSequence", "surfaceChanged() gave us a null surface!");
		} else {
			if (holder != previewHolder) {
				logError("PhotoSequence", "surfaceChanged() gave us a different surface!");
			} else {
				previewHolder = holder;
			}
			
			// surfaceReady becomes true for any non-null holder, including one that differs from
			// previewHolder, which then keeps its old value.
			surfaceReady = true;
		}
	}

	/**
	 * This is the point where we need to open the CameraDevice
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		DebugManager.logDebug("PhotoSequence", "In surface created!");
		// Stays false until surfaceChanged reports the surface's size.
		surfaceReady = false;
		if (holder == null) {
			logError("PhotoSequence", "surfaceCreated() gave us a null surface!");
		} else {
			previewHolder = holder;
			
			// Each new surface gets a new handler, and the camera manager is fetched bound to that
			// handler.
			cameraHandler = new PhotoSequenceHandler(this);
			
			if (previewSurface != null) {
				cameraManager = CameraManager.getInstance(cameraHandler);
				if (cameraManager != null) {
					// Lite builds open the camera with policy 3 and other builds with policy 1.
					int previewPolicy = (isLiteVersion()) ? 3 : 1;
					cameraManager.openCamera(previewPolicy);
				}
			} else
				logError("PhotoSequence", "Null preview surface for camera");
			
			if (cameraManager != null) {
				// The screen size comes from the default display in its current orientation.
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				
				int screenWidth = display.getWidth();
				int screenHeight = display.getHeight();
				
				cameraManager.setScreenSize(screenWidth, screenHeight);
			} else
				logError("PhotoSequence", "Invalid camera manager at the end of onResume");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		DebugManager.logDebug("PhotoSequence", "In surface destroyed!");
		// Clearing the holder and the flag stops later code from using the destroyed surface.
		previewHolder = null;
		surfaceReady = false;
	}

	static File getAppDataDir() {
		// Builds the folder under the external storage root and creates it if needed on every
		// call; hasEnoughSpace measures free space on this path.
		String path = Environment.getExternalStorageDirectory().toString() + "/data/PhotoSequencePro";
		File dir = new File(path);
		dir.mkdirs();
		
		return dir;
	}
	
	public static String getAppDataPath() {
		// The same relative folder that getAppDataDir and getSessionDir place under the storage
		// root.
		return "data/PhotoSequencePro";
	}
	
	public static File getSessionDir() {
		// Adds CameraManager's current folder name under the app data folder and creates the
		// directories on each call.
		String path = Environment.getExternalStorageDirectory().toString() + "/data/PhotoSequencePro/" + CameraManager.getFolderName();
		File dir = new File(path);
		dir.mkdirs();
		
		return dir;
		
	}

	public static String getSessionFilePath(String filename) {
		// Uses the same base and folder name as getSessionDir, with the file name appended, and
		// touches nothing on disk.
		return Environment.getExternalStorageDirectory().toString() + "/data/PhotoSequencePro/" + CameraManager.getFolderName() +"/"+filename;
	}
	
	public static File getSessionFile(String filename) {
		String path = getSessionFilePath(filename);
		File dir = new File(path);
		dir.mkdirs();
		
		return dir;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id is built once and reused until removeDialog, which onPause calls for ids 0 to
		// 10; id 7 and unknown ids fall to the default and return null.
		final AlertDialog alert;
		ProgressDialog loadingd;
		switch(id) {
			case 0:
				// Kept in the field so prepareCamera can reset progress; the dialog cannot be
				// cancelled and offers only the abort button.
				progressDialog = new ProgressDialog(this);
		    	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    	progressDialog.setMessage(getString(StringIds.captureProgressMessage));
		    	progressDialog.setCancelable(false);
		    	progressDialog.setProgressDrawable(getResources().getDrawable(DrawableIds.progressBar));
		    	progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.abortButton), new AbortSaveListener2(this));
		    	
				alert = progressDialog;
				break;
			case 1:
				alert = new AlertDialog.Builder(this)
		        .setTitle(StringIds.longPressTitle)
		        .setMessage(StringIds.longPressMessage)
		        .setPositiveButton(StringIds.longPressOk, new LongPressDialogListener(this))
		        .create();
				break;
			case 2:
				loadingd = new ProgressDialog(this);
				loadingd.setMessage(getString(StringIds.loadingMessage));
				loadingd.setIndeterminate(true);
				loadingd.setCancelable(false);
				alert = loadingd;
				break;
			case 3:
				// The required space is put into the message when the dialog is built, so a reused
				// dialog keeps the estimate from that moment.
				alert = new AlertDialog.Builder(this)
		        .setTitle(StringIds.noSpaceTitle)
		        .setMessage(getString(StringIds.noSpaceMessage, getRequiredSpaceMb()))
		        .setPositiveButton(StringIds.noSpaceOk, new NotEnoughSpaceListener2(this))
		        .create();
				break;
			case 4:
				alert = new AlertDialog.Builder(this)
		        .setTitle(StringIds.noSdCardTitle)
		        .setMessage(StringIds.noSdCardMessage)
		        .setPositiveButton(StringIds.noSdCardOk, new NoSdCardDialogListener(this))
		        .create();
				break;
			case 5:
				alert = new AlertDialog.Builder(this)
		        .setTitle(StringIds.noticeTitle)
		        .setPositiveButton(StringIds.noticeOk, new DismissDialogListener(this))
		        .create();
				break;
			case 6:
				alert = new AlertDialog.Builder(this)
				.setTitle(StringIds.marketTitle)
				.setMessage(StringIds.marketMessage)
				.setCancelable(true)
				.setPositiveButton(StringIds.buyButton, new MarketFinishDialogListener(this))
				.create();
				break;
			case 8:
				// The event is tracked when the dialog is built, not each time it is shown.
				trackEvent("BETA", "BETANOK", "", 0);
				alert = new AlertDialog.Builder(this)
				.setTitle(StringIds.betaTitle)
				.setMessage(StringIds.betaMessage)
				.setCancelable(false)
				.setPositiveButton(StringIds.betaBuyButton, new BetaBuyListener(this))
				.setNegativeButton(StringIds.betaExitButton, new BetaExitListener(this))
				.create();
				break;
			case 9:
				alert = new AlertDialog.Builder(this)
				.setTitle(StringIds.liteTitle)
				.setMessage(StringIds.liteSettingsMessage)
				.setCancelable(true)
				.setPositiveButton(StringIds.buyButton, new LiteSettingsBuyListener(this))
				.setNegativeButton(StringIds.declineButton, new ConfirmDialogListener(this))
				.create();
				break;
			case 10:
				alert = new AlertDialog.Builder(this)
				.setTitle(StringIds.liteTitle)
				.setMessage(StringIds.liteHiresMessage)
				.setCancelable(false)
				.setPositiveButton(StringIds.buyButton, new LiteHiresBuyListener(this))
				.setNegativeButton(StringIds.declineButton, new LiteHiresDeclineListener(this))
				.create();
				break;
			default:
				alert = null;
		}
		return alert;
	}
}
