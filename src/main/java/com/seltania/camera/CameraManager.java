/*
 * Wraps the legacy android.hardware.Camera API in one process-wide instance that opens a camera,
 * picks preview and picture sizes, format, frame rate, focus mode and scene mode, and runs the
 * preview. During a capture it feeds chosen preview frames to native methods that build and store
 * the images. Callers are expected to use this order: getInstance(handler), openCamera(policy),
 * setScreenSize, startPreview(holder), then startCapturing(unit). After that, onPreviewFrame hands
 * frames to processNativeImageBuffer until native code or stopCapturing ends the run, and
 * saveImage and finishCapture follow. Progress reaches the UI only as Handler messages with
 * numeric codes, and each send is skipped while the handler is null. finishCapture must run before
 * another startCapturing can succeed, because only it clears captureUnit.
 */
package com.seltania.camera;

import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.seltania.utils.DebugManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself with the camera for two things: errors go to onError, which reopens the camera
 * when the media server dies, and every preview frame goes to onPreviewFrame, which decides
 * whether the frame is captured.
 */
public class CameraManager implements Camera.ErrorCallback, Camera.PreviewCallback
{
	/**
	 * Single shared instance, created lazily by getInstance, which is synchronized on the class.
	 */
	private static CameraManager sInstance = null;
	/**
	 * May be null at any time, since detachHandler and getInstance can clear or swap it, so every
	 * message send below checks it first.
	 */
	public Handler 		handler = null;
	private Camera 		camera = null;
	SurfaceHolder		surfaceHolder = null;
	private Date 		timestamp = null;
	private int 		frameCount = 0;
	/**
	 * Frame-skip counter used by onPreviewFrame together with shutterSpeed; its value carries over
	 * between frames and between captures.
	 */
	private float 		frameAccumulator = 0.0f;
	private boolean 	cameraReady = false;
	private CameraUtils	settings = null;
	private ArrayList   frameList = null;
	/**
	 * Two preview-sized byte arrays that take turns being handed back to the camera when the
	 * buffered preview API exists; they are nulled by clearPreviewCallback.
	 */
	private byte[][]	previewBuffers = new byte[2][];
	/**
	 * Index (0 or 1) of the buffer most recently queued with the camera; onPreviewFrame flips it
	 * with 1 - bufferIndex.
	 */
	private int			bufferIndex = 0;
	private int			captureCount = 0;
	/**
	 * True between a successful startCapturing and stopCapturing; while it is false,
	 * onPreviewFrame only recycles buffers.
	 */
	boolean				capturing = false;
	/**
	 * While true, onPreviewFrame still advances the skip counter but sends no frame to native
	 * code.
	 */
	boolean				paused = false;
	private String		sequenceId = null;
	private float		exposureStep = 0.0f;
	private boolean		sequenceMode = false;
	/**
	 * Set while a frame is inside native processing; onPreviewFrame checks it so frames do not
	 * overlap.
	 */
	private boolean   	processing = false;
	/**
	 * One-shot flag for the 1280x720 preview-buffer check in onPreviewFrame; startPreview resets
	 * it so the check runs again after each preview start.
	 */
	private boolean   	qualcommCheckDone = false;
	/**
	 * Index taken from the capture unit and passed to writeExifWithOrientation for every saved
	 * file.
	 */
	private int			savePolicy = 0;
	/**
	 * True once preview callbacks and buffers are installed; startPreview installs them only while
	 * this is false, and clearPreviewCallback resets it.
	 */
	private boolean		previewRunning = false;
	/**
	 * Selects the preview size rule in startPreview: 0 and 1 give the largest size that is not too
	 * large, 2 gives the smallest, 3 gives the lite size; it is set by openCamera(int).
	 */
	private int			previewSizePolicy = 0;
	private boolean		disabled = false;
	int					imagesOverride = 0; // In case the native code is disabled, we still maintain the count of how many images we had when disabling
	long				captureStartTime = 0;
	// These don't change once the camera is initialized
	private List 		supportedPreviewSizes = null;
	/**
	 * These lists are filled by startPreview(holder, false). If querying the camera throws
	 * partway, the lists read so far keep their values and the rest stay as they were.
	 */
	private List 		supportedPictureSizes = null;
	private List 		supportedPreviewFormats = null;
	private List 		supportedPreviewFrameRates = null;
	private List 		supportedFpsRanges = null;
	private List 		supportedFocusModes = null;
	private List 		supportedSceneModes = null;
	/**
	 * Number of cameras reported by CameraUtils; openCamera uses it to bound cameraId.
	 */
	private int			cameraCount = -1;
	private int         defaultCameraId = 0;
	/**
	 * Id passed to Camera.open; openCamera resets it to 0 when it falls outside 0..cameraCount-1.
	 */
	private int         cameraId = -1;
	
	// Best supported settings baked from the ones above
	private Size 		previewSize = null;
	/**
	 * Format number used for buffer sizing and passed to native code; startPreview finally sets it
	 * from the camera's current parameters.
	 */
	private int 		previewFormat;
	private int 		previewFrameRate;
	/**
	 * Two-element {min, max} range chosen by highestFrameRateRange; it takes precedence over
	 * previewFrameRate when the SDK is 9 or higher.
	 */
	private int[] 		fpsRange = null;
	private String		focusMode = null;
	private String 		sceneMode = null;
	private Size 		pictureSize = null;
	/**
	 * startAutoFocus sets 1 and cancelAutoFocus sets 0; refocus only acts when the value is 0, 3
	 * or 4.
	 */
	int                 focusState = 0;
	long                focusStartTime = 0;
	long                focusEndTime = 0;
	public long 		autoFocusTime = 0;
	/**
	 * Filled once by the static initializer through reflection; a null entry means the running
	 * platform lacks that method, and the is...Available helpers test for that.
	 */
	private static Method 		setPreviewCallbackWithBufferMethod;
	private static Method 		addCallbackBufferMethod;
	private static Method 		zoomMethod;
	private static Method 		exposureCompensationMethod;
	private static Method 		fpsRangeMethod;
	// =======================================================
	// Initialization
	// =======================================================	
	private CameraManager(Handler handler)
	{
	  	// The constructor does not open a camera; openCamera(int) must run before startPreview,
	  	// which reads camera parameters directly.
	  	this.handler = handler;
	  	
			settings = new CameraUtils();
			cameraCount = settings.getNumberOfCameras();
  	 
			// The back camera found by CameraUtils becomes both the default and the initial
			// cameraId.
			defaultCameraId = settings.findBackCamera();
  	 
			cameraId = defaultCameraId;

			configured = false;
			jpegQuality = 85;
			shutterSpeed = 0;
			shutterSoundIndex = 0;
	
			previewRunning = false;
			// cameraReady gates getParameters; it is set here and not changed anywhere in this
			// class.
			cameraReady = true;
	}
  
	private static boolean isFpsRangeApiAvailable()
	{
			// getSupportedPreviewFpsRange and setPreviewFpsRange are gated on API level 9 or
			// higher here, not on the reflected fpsRangeMethod.
			return Build.VERSION.SDK_INT >= 9 ? true: false;
	}
  
	public static boolean isExposureCompensationAvailable()
	{
			return exposureCompensationMethod != null;
	}
  
	private static boolean isAddCallbackBufferAvailable()
	{
			return addCallbackBufferMethod != null;
	}
  
	/**
	 * Queues one buffer with the camera through reflection. When the method is unavailable the
	 * call does nothing, and invocation failures are only reported, not rethrown.
	 */
	private void addCallbackBuffer2(byte[] callbackBuffer)
	{
		if (isAddCallbackBufferAvailable())
		{
			try
			{
				addCallbackBufferMethod.invoke(camera, new Object[]{callbackBuffer});
			} catch (IllegalArgumentException iae) {
				DebugManager.reportExceptionWithMessage(iae, "CameraManager", "Illegal argument exception in addCallbackBuffer"); 
			} catch (IllegalAccessException iae) {
				DebugManager.reportExceptionWithMessage(iae, "CameraManager", "Illegal access exception in addCallbackBuffer");
			} catch (InvocationTargetException ite) {
				DebugManager.reportExceptionWithMessage(ite, "CameraManager", "Illegal target exception in addCallbackBuffer");
			}
		}
	}
  
	private static boolean isBufferedPreviewAvailable()
	{
	    return setPreviewCallbackWithBufferMethod !=null;
	}
  
	/**
	 * Uses setPreviewCallbackWithBuffer by reflection when it exists, so frames arrive in queued
	 * buffers; otherwise it falls back to the plain per-frame callback. Passing null removes the
	 * callback either way.
	 */
	private void setPreviewCallback(Camera.PreviewCallback cb)
	{
		if(isBufferedPreviewAvailable())
		{
	    	try
	    	{
	        	setPreviewCallbackWithBufferMethod.invoke(camera, new Object[]{cb});
	    	} catch (IllegalArgumentException iae) {
				DebugManager.reportExceptionWithMessage(iae, "CameraManager", "Illegal argument exception in setPreviewCallbackWithBuffer"); 
			} catch (IllegalAccessException iae) {
				DebugManager.reportExceptionWithMessage(iae, "CameraManager", "Illegal access exception in setPreviewCallbackWithBuffer");
			} catch (InvocationTargetException ite) {
				DebugManager.reportExceptionWithMessage(ite, "CameraManager", "Illegal target exception in setPreviewCallbackWithBuffer");
			}
		}
	    else
	    {
        	camera.setPreviewCallback(cb);
	    }
	}
  
	/**
	 * The buffered path needs both reflected methods: one installs the callback and the other
	 * queues buffers.
	 */
	private static boolean canUseBufferedPreview()
	{
	    return isAddCallbackBufferAvailable() && isBufferedPreviewAvailable();
	}
  
	// =======================================================
	// Singleton management
	// =======================================================
	public static synchronized CameraManager getInstance(Handler host)
	{
		// The first call builds the instance with the given handler. Later calls with a non-null
		// host replace the handler, and a null host leaves the current handler in place.
		if (sInstance == null)
		{
			sInstance = new CameraManager(host);
		} else {
			if (host != null)
			{
				sInstance.detachHandler();
				sInstance.handler = host;
			}
		}
		return sInstance;
  	}
  
	public final void detachHandler()
	{
		this.handler = null;
	}
  
	// =======================================================
	// Camera management
	// =======================================================
  	private void openCamera()
  	{
  		try
  		{
		  	// Camera.open(id) is used only when CameraUtils reports multi-camera support;
		  	// otherwise the no-argument open is used.
		  	if (settings.hasGetNumberOfCameras())
		  	{
		  		// Example: with cameraCount 2 and cameraId 5, an error is reported and camera 0 is
		  		// opened instead.
		  		if (cameraId < 0 || cameraId >= cameraCount)
		  		{
		  			DebugManager.reportError("CameraManager", "Trying to open and invalid camera id: " + cameraId);
		  			this.cameraId = 0;
		  		}
			    this.camera = Camera.open(cameraId);
		  	} else {
		  		this.camera = Camera.open();
		  	}
		    // Clears any display surface; startPreview attaches the real SurfaceHolder later.
		    this.camera.setPreviewDisplay(null);
  		} catch (Exception ioe) {
  			DebugManager.reportExceptionWithMessage(ioe, "CameraManager", "Unable to open camera");
  			if (handler != null)
  			{
  				Message msg = handler.obtainMessage(2);
  				handler.sendMessage(msg);
  			}
  			return;
  		}
	  	if (this.camera != null)
	  	{
	  		this.camera.setErrorCallback(this);
	  	}
	  	// Message 66 goes out only after a successful open with the error callback installed.
	  	if (handler != null)
	  	{
  			Message msg = handler.obtainMessage(66);
  			handler.sendMessage(msg);
  		}
	}
  
	/**
	 * Stops the preview before release, which also cancels autofocus and drops the preview
	 * callback and buffers; the field is nulled so later calls see no camera.
	 */
	private void releaseCamera()
	{
		if (this.camera != null)
		{
			this.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}
	// Sizes the capturing code can't handle
	public static boolean isTooLargeSize(Size s)
	{
		// The pixel limit rejects, for example, 1280x960 (1,228,800 pixels), while 1280x720
		// (921,600) passes.
		if ((Build.MODEL.equalsIgnoreCase("MB860") && s.width == 1920 && s.height == 1080) ||
				s.width * s.height > 1040000)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isSmallSize(int width, int height)
	{
		// Both sides must be strictly smaller: 320x240 is small, while 640x480 and 800x400 are
		// not.
		return width < 640 && height < 480;
	}
	/**
	 * Returns the largest small size that is not too large. When none qualifies, it falls back to
	 * the smallest size that is not too large. A one-entry list returns that entry without any
	 * checks. Example: from [640x480, 320x240, 176x144] it picks 320x240, because 640x480 is not
	 * small.
	 */
	private static Size chooseLitePreviewSize(List sizes)
	{
		Size properSize = null;
		if (sizes != null)
		{
			if (sizes.size() == 1)
			{
				DebugManager.logDebug("CameraManager", "Only one size available.. setting: " + ((Size)sizes.get(0)).toString());
				properSize = (Size)sizes.get(0);
			} else {
				int pixelCount = -1;
				for (Iterator i = sizes.iterator(); i.hasNext(); )
				{
					Size s = (Size)i.next();
					// The >= comparison lets a later entry with the same pixel count replace an
					// earlier one.
					if (isSmallSize(s.width, s.height) && s.height * s.width >= pixelCount
							&& !isTooLargeSize(s))
					{
						pixelCount = s.height * s.width;
						properSize = s;
					}
				}
				// Starting pixelCount at Integer.MAX_VALUE makes the first eligible size win, and
				// any smaller or equal size then replaces it.
				if (properSize == null && sizes.size() > 1)
				{
					pixelCount = Integer.MAX_VALUE;
					for (Iterator i = sizes.iterator(); i.hasNext(); )
					{
						Size s = (Size)i.next();
						if (s.height * s.width <= pixelCount && !isTooLargeSize(s))
						{
							pixelCount = s.height * s.width;
							properSize = s;
						}
					}
				}
				if (properSize != null)
				{
					DebugManager.logDebug("CameraManager", "Lite preview size is " +  properSize.width + "x" + properSize.height);
				}
			}
		} else {
			DebugManager.reportError("CameraManager", "Invalid size when getting preview");
		}
		return properSize;
	}
	// Iterate through list of supported sizes and return the
	// one that supports the largest dimensions
	private static Size highestPictureSize(List sizes)
	{
		// Largest-area picture size with no size limit; on ties the later entry wins, and null is
		// returned for a null or empty list.
		Size properSize = null;
		if (sizes != null)
	    {
		    int pixelCount = -1;
	        for (Iterator i = sizes.iterator(); i.hasNext(); )
	        {
		    	Size s = (Size)i.next();
	        	if ((s.height * s.width) >= pixelCount)
			    {
				    pixelCount = s.height * s.width;
	        		properSize = s;
	        	}
	        }
	       	if (properSize != null)
	       	{
	       		DebugManager.logDebug("CameraManager", "Highest picture size is " +  properSize.width + "x" + properSize.height);
	       	}
	    } else {
	    	DebugManager.reportError("CameraManager", "Invalid size when getting picture");
	    }
	    return properSize;
	}
  
	/**
	 * Smallest-area preview size; the <= comparison lets a later entry of equal area win.
	 */
	private static Size lowestPreviewSize(List sizes)
	{
	    Size properSize = null;
	    if (sizes != null)
	    {
		    int pixelCount = Integer.MAX_VALUE;
	        for (Iterator i = sizes.iterator(); i.hasNext(); )
	        {
	        	Size s = (Size)i.next();
	        	if ((s.height * s.width) <= pixelCount)
	        	{
	        		pixelCount = s.height * s.width;
	        		properSize = s;
	        	}
	        }
	        if (properSize != null)
	        {
	        	DebugManager.logDebug("CameraManager", "Lowest preview size is " +  properSize.width + "x" + properSize.height);
	        }
	    } else {
	    	DebugManager.reportError("CameraManager", "Invalid size when getting preview");
	    }
	    return properSize;
	}
	
	/**
	 * Takes the largest numeric format in the list, replaces it with 17 when CameraUtils reports
	 * that format available, and logs each candidate; startPreview later overwrites the field with
	 * the camera's current format.
	 */
	private int highestPreviewFormat(List formats)
	{
		int properFormat = -1;
		for (Iterator i = formats.iterator(); i.hasNext(); )
		{
			int currentFormat = (Integer)i.next();
			DebugManager.logDebug("CameraManager", "Preview format --> " + currentFormat);
			if (currentFormat >= properFormat)
			{
				properFormat = currentFormat;
			}
		}
		// The capture native code needs to know the preview format in order to process the data properly
		// Force NV21 (17) when it is available
		if (settings.isImageFormatAvailable()) properFormat = 17;
		else DebugManager.logDebug("CameraManager", "NV21 format is not supported... things might not work properly!");
		
		DebugManager.logDebug("CameraManager", "Highest preview format is " +  properFormat);
		return properFormat;
	}
  
	/**
	 * Returns the numerically largest rate, or -1 for an empty list; startPreview sets a single
	 * frame rate only when the result is positive.
	 */
	private static int highestFrameRate(List frameRates)
	{
		int properFrameRate = -1;
		for (Iterator i = frameRates.iterator(); i.hasNext(); )
		{
			int currentRate = (Integer)i.next();
			DebugManager.logDebug("CameraManager", "Avaiable Frame rates --> " + currentRate);
			if (currentRate >= properFrameRate)
			{
				properFrameRate = currentRate;
			}
		}
		DebugManager.logDebug("CameraManager", "Highest FrameRate is " +  properFrameRate);
		return properFrameRate;
	}
	/**
	 * Starts from the first range and keeps the one with the highest maximum (index 1); on equal
	 * maxima the later range wins. Example: [{15000,15000},{7000,30000},{30000,30000}] gives
	 * {30000,30000}.
	 */
	private static int[] highestFrameRateRange(List frameRateRanges)
	{
		int[] properFrameRate = (int[])frameRateRanges.get(0);
		for (Iterator i = frameRateRanges.iterator(); i.hasNext(); )
		{
			int[] currentRate = (int[])i.next();
			DebugManager.logDebug("CameraManager", "Available Frame rates range --> " + currentRate[0] + "x" + currentRate[1]);
			if (currentRate[1] >= properFrameRate[1])
			{
				properFrameRate = currentRate;
			}
		}
		if (properFrameRate != null)
		{
			DebugManager.logDebug("CameraManager", "Highest FrameRate range is " +  properFrameRate[0] + "x" + properFrameRate[1]);
		}
		return properFrameRate;
 	}
  
  	/**
  	 * Byte size of one preview frame for the current format; when no preview size is chosen yet,
  	 * 800x480 is used for the computation.
  	 */
  	private int previewBufferSize()
  	{
  		if (previewSize != null)
  		{
  			return settings.computeFrameSize(previewSize.width, previewSize.height, previewFormat);
  		} else {
  			return settings.computeFrameSize(800, 480, previewFormat);
  		} 
  	}
  
	/**
	 * With reconfig false, it queries the camera's capabilities, chooses and applies the best
	 * settings, and notifies the UI. In both modes it then attaches the surface, starts the
	 * preview, installs frame buffers if they are not installed, and starts autofocus for auto or
	 * macro modes. changePreviewSize passes true to skip the capability scan.
	 */
	public final void startPreview(SurfaceHolder surfaceHolder, boolean reconfig)
	{
		DebugManager.logDebug("CameraManager", "Starting camera preview");
		// Capability scanning and selection run only on a fresh configuration; a reconfiguration
		// keeps the lists and choices already stored in the fields.
		if (!reconfig)
		{
	    	// These should only be calculated upon initialization (or camera change)
	        Camera.Parameters parameters = camera.getParameters();
	
	      	try
	     	{
	      		this.supportedPreviewSizes	= parameters.getSupportedPreviewSizes();
	      		this.supportedPictureSizes  = parameters.getSupportedPictureSizes();
	      		this.supportedPreviewFormats = parameters.getSupportedPreviewFormats();
	      		this.supportedPreviewFrameRates	= parameters.getSupportedPreviewFrameRates();
	      		// Fps ranges are read only on API 9 or higher; below that the list stays null and
	      		// the single-rate path is used.
	      		this.supportedFpsRanges = isFpsRangeApiAvailable() ? camera.getParameters().getSupportedPreviewFpsRange() : null;
	      		this.supportedFocusModes = parameters.getSupportedFocusModes();
	      		this.supportedSceneModes = parameters.getSupportedSceneModes();
	       	} catch (Exception e) {
	       		DebugManager.reportExceptionWithMessage(e, "CameraManager", "Error grabbing supported camera parameters");
	       	}
	       	// Pick the best preview size depending on the settings policy
	        if (supportedPreviewSizes != null)
	        {   
	          	// Picks previewSize by previewSizePolicy; an unknown policy leaves previewSize
	          	// unchanged and only reports an error.
	          	switch (previewSizePolicy)
	          	{
		            case 0:
		            case 1:
		            {
		            	// Highest preview size the capturing code can handle
		            	Size bestSize = null;
		            	int pixelCount = -1;
		            	for (Iterator i = supportedPreviewSizes.iterator(); i.hasNext(); )
		            	{
		            		Size s = (Size)i.next();
		            		// Same rule as highestPictureSize, but sizes rejected by
		            		// isTooLargeSize are skipped.
		            		if (s.height * s.width >= pixelCount && !isTooLargeSize(s))
		            		{
		            			pixelCount = s.height * s.width;
		            			bestSize = s;
		            		}
		            	}
		            	if (bestSize != null)
		            	{
		            		DebugManager.logDebug("CameraManager", "Highest preview size is " + bestSize.width + "x" + bestSize.height);
		            	}
		            	previewSize = bestSize;
		            	break;
		            }
		            case 2: previewSize = lowestPreviewSize(supportedPreviewSizes); break;
		            // Lite sequence mode
		            case 3: previewSize = chooseLitePreviewSize(supportedPreviewSizes); break;
		            default: DebugManager.reportError("CameraManager", "Invalid policy mode for preview size");
	          	}
	        }
	        if (supportedPictureSizes != null)
	        {   
	        	pictureSize   = highestPictureSize(supportedPictureSizes);
	        }
	        if (supportedPreviewFormats != null)
	        {   
	        	previewFormat = highestPreviewFormat(supportedPreviewFormats);
	        }
	        if (supportedPreviewFrameRates != null)
	        {
	        	previewFrameRate = highestFrameRate(supportedPreviewFrameRates);
	        }
	        // fpsRange is chosen only when the range list was read, so on older APIs it keeps its
	        // previous value, which is null on a fresh instance.
	        if (supportedFpsRanges != null) fpsRange = highestFrameRateRange(supportedFpsRanges);
	
	        if (supportedFocusModes != null)
	        {
	        	this.focusMode = findAutofocusMode(supportedFocusModes);
	        }
	        if (supportedSceneModes != null)
	        {
	        	this.sceneMode = findSceneMode(supportedSceneModes);
	        } else {
	        	DebugManager.logDebug("CameraManager", "SCENE MODES NOT SUPPORTED");
	        }
	
	        // Settings are gathered into a fresh Parameters object and applied with one
	        // setParameters call.
	        if (camera != null)
	        {
	          	Camera.Parameters properParameters = camera.getParameters();
	          	if (previewSize != null) properParameters.setPreviewSize(this.previewSize.width,   this.previewSize.height);
	          	if (pictureSize != null) properParameters.setPictureSize(this.pictureSize.width,   this.pictureSize.height);
	          	// The chosen previewFormat is not applied to the camera; the field is instead
	          	// synced to the camera's current format, and that is the value later used for
	          	// buffer sizes and by native code.
	          	this.previewFormat = camera.getParameters().getPreviewFormat(); // Setting format to current setting in camera
	          	// The range is preferred when both the API and a chosen range exist; otherwise a
	          	// positive single rate is set.
	          	if (this.isFpsRangeApiAvailable() && fpsRange != null)
	          	{
	          		// Frame rate range not available on < API 9 yet
	          		properParameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
	          		DebugManager.logDebug("CameraManager", "Setting preview frame rate range to " + fpsRange[0] + "-" + fpsRange[1]);
	          	} else {
	          		// We know about setting a single preview rate reliably
	              	if (previewFrameRate > 0)
	              	{
	              	  	properParameters.setPreviewFrameRate(previewFrameRate);
	              	  	DebugManager.logDebug( "CameraManager", "Setting preview frame rate to " + this.previewFrameRate );
	              	} else {
	              		DebugManager.logDebug( "CameraManager", "PreviewFrameRate is invalid: " + this.previewFrameRate );
	              	}
	          	}
	          	if (focusMode != null) properParameters.setFocusMode(this.focusMode);
				if (sceneMode != null) properParameters.setSceneMode(this.sceneMode);
				
				if (DebugManager.getDebugEnabled())
				{
					if (previewSize != null) DebugManager.logDebug("CameraManager", "Camera settings (preview): " + previewSize.width + "x" + previewSize.height + "@" + previewFrameRate + "\nCamera settings (format): " + previewFormat + "\n");
					else DebugManager.logDebug("CameraManager", "mPreviewSize not valid. Something is wrong here...");
					if (pictureSize != null) DebugManager.logDebug("CameraManager", "Camera settings (picture): " + pictureSize.width + "x" + pictureSize.height);
					else DebugManager.logDebug("CameraManager", "mPictureSize not valid. Something is wrong here...");
					if (focusMode != null) DebugManager.logDebug("CameraManager", "Camera settings (focus): Focus " + focusMode);
					else DebugManager.logDebug("CameraManager", "Camera settings (focus): not supported");
					if (sceneMode != null) DebugManager.logDebug("CameraManager", "Camera settings (scene): " + sceneMode);
					else DebugManager.logDebug("CameraManager", "Camera settings (scene): not supported");
				}
				// Applies every chosen setting at once; an exception here is not caught by this
				// method.
				camera.setParameters(properParameters);
				// Notify UI that the camera parameters changed
				if (handler != null)
				{
        			// Message 4 carries the preview width and height in arg1 and arg2 (800x480
        			// when no size was chosen) and the aspect ratio as obj.
        			Message msg = handler.obtainMessage(4);
        			if (previewSize != null)
        			{
        				msg.arg1 = previewSize.width;
        				msg.arg2 = previewSize.height;
        			} else {
        				DebugManager.reportError("CameraManager", "Invalid mPreviewSize when setting refresh preview handler");
        				msg.arg1 = 800;
        				msg.arg2 = 480;
        			}
        			msg.obj = getAspectRatio();
        			handler.sendMessage(msg);
				}
	        } else {
	        	DebugManager.reportError("CameraManager", "Invalid camera when setting best camera parameters");
	        }
		
	      	// Setting up the UI with camera properties
	      	if (handler != null)
	      	{
	      		// Message 34 carries the supported preview sizes as one string, such as
	      		// "[640x480][320x240]".
	      		Message msg = handler.obtainMessage(34);
	      		String properties = "";
	      		for (int i = 0; i < supportedPreviewSizes.size(); i++)
	      		{
	      			Size s = (Size)supportedPreviewSizes.get(i);
	      			properties += "[" + s.width + "x" + s.height + "]";
	      		}
	      		msg.obj = properties;
	    	  	handler.sendMessage(msg);
	      	}
	        	       
	  		// Inform the UI of the new camera parameters
	      	if (handler != null)
	      	{
	      		Message msg = handler.obtainMessage(33);
	      		handler.sendMessage(msg);
	      	}
		}
		// Initializing the preview display
  		try
  		{
			// The holder is stored only after setPreviewDisplay succeeds, so changePreviewSize can
			// reuse it.
			if (camera != null)
			{
				camera.setPreviewDisplay(surfaceHolder);
				this.surfaceHolder = surfaceHolder;
			} else {
				DebugManager.logDebug("CameraManager", "Setting preview display with null camera");
			}
  		} catch (IOException ioe) {
  			DebugManager.reportExceptionWithMessage(ioe, "CameraManager", "Error setting preview display for camera");
  			ioe.printStackTrace();
  		}	
		
		if (camera != null)
		{
			try
			{
	  			// Buffers are set up only when none are installed. After changePreviewSize,
	  			// stopPreview has cleared previewRunning, so new buffers sized for the new preview
	  			// size are allocated here.
	  			this.camera.startPreview();
	  			if (!this.previewRunning && !this.disabled)
	  			{
	  				// This local previewSize is a byte count and hides the Size field, which is
	  				// reached through this.previewSize.
	  				int previewSize = previewBufferSize();
	  				DebugManager.logDebug("CameraManager", "Preview buffer size: " + previewSize);
	  				// The thumbnail scaler depends on the screen size from setScreenSize; when
	  				// that is still 0x0, thumbnailScaler returns 4.
	  				int thumbnailScaler = thumbnailScaler(this.previewSize.width, this.previewSize.height, screenWidth, screenHeight);
	  				int imageWidth  = this.previewSize.width / thumbnailScaler; 
	  				int imageHeight = this.previewSize.height / thumbnailScaler;
	  				int thumbnailSize = settings.computeFrameSize(imageWidth, imageHeight, this.previewFormat);
	
	  				// Safe check that the buffer for native is ok
	  				if (previewSize <= 0)
	  				{
	  					DebugManager.reportError("CameraManager", "Invalid buffer size when starting preview");
	  				} else {
	  					if (canUseBufferedPreview())
	  					{
	  						// Both buffers are allocated, but only buffer 0 is queued now; each
	  						// call to onPreviewFrame queues the other one.
	  						bufferIndex = 0;
	  						previewBuffers[0] = new byte[previewSize];
	  						previewBuffers[1] = new byte[previewSize];
	  						addCallbackBuffer2(previewBuffers[bufferIndex]);
	  						setPreviewCallback(this);
	  					} else {
	  						camera.setPreviewCallback(this);
	  					}
	  					this.previewRunning = true;
	  				}
	  			}
			} catch (Exception e) {
				DebugManager.logDebug("CameraManager", "Exception when starting camera preview: " + e.toString());
	  			if (handler != null)
	  			{
	  				Message he = handler.obtainMessage(40);
	      			handler.sendMessage(he);
	  			}
			}
	  			
  			// Only auto and macro modes get an explicit autoFocus call; continuous modes chosen by
  			// findAutofocusMode focus without one.
  			String currentFocusMode = camera.getParameters().getFocusMode();
  			if (isAutoFocusMode(currentFocusMode))
  			{
  				DebugManager.logDebug("CameraManager", "Starting autofocus when starting camera preview");
  				startAutoFocus();
  			} else {
  				DebugManager.logDebug("CameraManager", "Starting camera preview without autofocus set at the start");
  			}
		  	// Re-arms the one-time 1280x720 buffer check for the next frames.
		  	qualcommCheckDone = false;
		} else {
			DebugManager.reportError("CameraManager", "Invalid camera when starting camera preview");
		}
  	}
  	
  	public final void startPreview(SurfaceHolder surfaceHolder)
  	{
  		startPreview(surfaceHolder, false);
  	}
  	
  	/**
  	 * Case-insensitive match against FOCUS_MODE_AUTO or FOCUS_MODE_MACRO; a null mode would throw
  	 * here.
  	 */
  	private static boolean isAutoFocusMode(String focusMode)
  	{
  		return focusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_MACRO);
  	}
  
  	/**
  	 * Stops frames, cancels autofocus, removes callbacks and buffers, and forgets the surface
  	 * holder; changePreviewSize saves the holder before calling this.
  	 */
  	private void stopPreview()
  	{
  		DebugManager.logDebug("CameraManager", "Stopping camera preview");
	    if (camera != null)
	    {
	    	this.camera.stopPreview();
	    	cancelAutoFocus();
	    	clearPreviewCallback();
	    	surfaceHolder = null;
	    } else {
	    	DebugManager.reportError("CameraManager", "Invalid camera when stopping camera preview");
	    }
  	}
  
  	/**
  	 * Drops both buffer references and unregisters the preview callback through the same path,
  	 * buffered or plain, that installed it.
  	 */
  	final void clearPreviewCallback()
  	{
  		if (!disabled)
  		{
	    	previewBuffers[0] = null;
	    	previewBuffers[1] = null;
	    	if (canUseBufferedPreview())
	    	{
	    		setPreviewCallback(null);
	    	} else {
	    		camera.setPreviewCallback(null);
	    	}
	    	this.previewRunning = false;
  		}
  	}
  
  	// Compute automatically what's the best downscaler to fill screen when in capture mode
	// We take exactly a quater of the surface dimension to avoid thumbnail cost
	public static int thumbnailScaler(int imageWidth, int imageHeight, int surfaceWidth, int surfaceHeight)
	{
		// Returns the smallest divisor from 1 to 9 that fits the image within half the surface in
		// both dimensions, or 1 when none fits. Example: a 1280x720 image on an 800x480 surface
		// (half is 400x240) fails for 1, 2 and 3 (426 > 400) and succeeds for 4 (320x180).
		if (surfaceWidth != 0 && surfaceHeight != 0)
		{
			int thumbnailScaler = 1;
			for (int i = 1; i < 10; i++)
			{
				if (imageWidth/i <= surfaceWidth/2 && imageHeight/i <= surfaceHeight/2)
				{
					thumbnailScaler = i;
					break;
				}
			}
			return thumbnailScaler;
		} else {
			DebugManager.reportError("CameraManager", "Invalid screen size dimensions: " + imageWidth + "," + imageHeight + ". Using default thumbnail scaler value of 4");
			// A 0 in either screen dimension means setScreenSize was not called, so the fixed
			// value 4 is used.
			return 4;
		}
	}
	// ===============================================
	// Capturing management
	// ===============================================
	CaptureUnit	captureUnit = null;
	
	/**
	 * Returns false without any change when the camera, its parameters or the unit is missing, or
	 * when a previous capture is still registered. On success it stores the unit, starts native
	 * processing (or a single takePicture when disabled), marks capturing, and sends message 20
	 * with the image capacity.
	 */
	public final boolean startCapturing(CaptureUnit unit)
	{
		DebugManager.logDebug("CameraManager", "Starting frame capturing");
		boolean started;
		if (camera == null)
		{
			DebugManager.reportError("CameraManager", "Invalid camera when start capturing frames");
			started = false;
		} else {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters == null)
			{
				DebugManager.reportError("CameraManager", "Invalid camera parameters when start capturing frames");
				started = false;
			} else if (unit == null) {
				DebugManager.reportError("CameraManager", "Invalid camera capturing unit data");
				started = false;
			} else if (this.captureUnit != null) {
				DebugManager.logWarning("CameraManager", "Triggering a capture while one is already active");
				started = false;
			} else {
				this.captureUnit = unit;
				// All three output paths end with the "PS" prefix; native code receives these
				// prefixes, and saveImage later adds the zero-padded index.
				savePolicy = this.captureUnit.getIndex();
				sequenceId = this.captureUnit.getName();
				String filePrefix = this.captureUnit.getFolder() + "/" + CameraManager.getFilePrefix();
				String fullDataPath = this.captureUnit.getFile().toString() + "/" + CameraManager.getFilePrefix();
				String thumbnailDataPath = this.captureUnit.getFile().toString() + "/" + CameraManager.getFilePrefix();
				if (jpegQuality == 0)
				{
					DebugManager.logDebug("CameraManager", "Shutter jpeg quality should not be 0 at this point (not unless is on purpose)");
				}
				if (shutterSpeed == 0)
				{
					DebugManager.reportError("CameraManager", "Shutter speed should not be 0 at this point!");
				}
				if (!disabled)
				{
					// Native code receives the preview format and size the camera actually
					// reports, the thumbnail scaler, four times that scaler as a buffer count, and
					// the frame byte size.
					int thumbnailScaler = thumbnailScaler(parameters.getPreviewSize().width, parameters.getPreviewSize().height, screenWidth, screenHeight);
					startNativeImageProcessing(parameters.getPreviewFormat(), parameters.getPreviewSize().width,
							parameters.getPreviewSize().height, jpegQuality, thumbnailScaler, thumbnailScaler * 4, previewBufferSize(),
							filePrefix, fullDataPath, thumbnailDataPath);
				} else {
					takePicture();
				}
				// Resetting sequenceMode here clears any earlier setAbortRequested or
				// enableSequenceMode, so a new capture starts on the normal save path.
				capturing = true;
				sequenceMode = false;
				this.processing = false;
				if (handler != null)
				{
					Message se = handler.obtainMessage(20);
					se.arg1 = getMaxImages();
					handler.sendMessage(se);
				}
				started = true;
			}
		}
		return started;
	}
	
	/**
	 * Does nothing but log when not capturing. deferMessages true suppresses messages 32 and 8;
	 * onPreviewFrame uses that after sending its own message 36. Native processing is stopped and
	 * the flash is forced off when the camera supports FLASH_MODE_OFF.
	 */
	private void stopCapturing(boolean deferMessages)
	{
		DebugManager.logDebug("CameraManager", "Stopping frame capturing");
		if (capturing)
		{
			capturing = false;
			// Message 8 carries the allocated image count in arg1.
			if (!deferMessages)
			{
				if (handler != null)
				{
					Message se = handler.obtainMessage(32);
					handler.sendMessage(se);
				}
				if (handler != null)
				{
					Message signallingMessage = handler.obtainMessage(8);
					signallingMessage.arg1 = getAllocatedImageCount();
					handler.sendMessage(signallingMessage);
				}
			}
			if (captureUnit == null)
			{
				DebugManager.reportError("CameraManager", "Invalid camera capturing unit when setting exif data on new image and thumbnails");
			}
			if (!disabled) stopNativeImageProcessing();
 			// This is a failsafe to make sure that the flash mode is set back off
			// after the capture is stopped
			if (camera != null)
			{
				Camera.Parameters parameters = camera.getParameters();
				if (parameters != null)
				{
					List flashSupport = parameters.getSupportedFlashModes();
					if (flashSupport != null && flashSupport.contains(Camera.Parameters.FLASH_MODE_OFF))
					{
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameters);
					}
				}
			}
		} else {
			DebugManager.logDebug("CameraManager", "Trying to stop capturing when it was not started.. skip");
		}
	}
	
	public final void stopCapturing()
	{
		stopCapturing(false);
	}

	/**
	 * While set, the capture finishes the abort way (message 18). startCapturing clears it.
	 */
	public final void setAbortRequested(boolean abortRequested)
	{
		// Shares the sequenceMode field with enableSequenceMode, so saveImage and finishCapture
		// follow the same branch for either caller.
		sequenceMode = abortRequested;
	}

	// Called after each picture of the disabled (timelapse) path is queued; nothing to prepare.
	final void prepareTimelapseSession()
	{
		DebugManager.logDebug("CameraManager", "Timelapse picture " + imagesOverride + " queued");
	}
	
	// Synchronized methods
	private boolean	captureRequested = false;
	/**
	 * The flag is set under the instance lock and cleared by finishCapture; it is never set while
	 * disabled.
	 */
	public final void requestCapture()
	{
		synchronized (this)
		{
			if (!disabled) captureRequested = true;
		}
	}
	
	/**
	 * Tells native code to save image imageIndex, passing 1 as the append flag in sequence mode
	 * and 0 otherwise. Only outside sequence mode does it also send message 17 (arg1 image, arg2
	 * save index) and write EXIF orientation to three file paths.
	 */
	public final void saveImage(int imageIndex, int saveIndex)
	{
		synchronized(this)
		{
			if (!disabled)
			{
				saveNativeImage(imageIndex, sequenceMode ? 1 : 0);
				if (sequenceMode == false)
				{
					DebugManager.logDebug("CameraManager", "Saving image " + imageIndex);
					if (handler != null)
					{
						Message se = handler.obtainMessage(17);
						se.arg1 = imageIndex;
						se.arg2 = saveIndex;
				
						handler.sendMessage(se);
					}
					if (captureUnit != null)
					{
						// Example: imageIndex 7 formats as "007", giving ".../PS007.jpg" and the
						// thumbnail ".../PS007_m.jpg"; an index of 1000 or more keeps all its
						// digits.
						NumberFormat formatter = new DecimalFormat("000");
						String baseFilename 	  = captureUnit.getFolder() + "/" + CameraManager.getFilePrefix()  + formatter.format(imageIndex) + ".jpg";

						String fullData = captureUnit.getFile().toString() + "/" + CameraManager.getFilePrefix() + formatter.format(imageIndex) + ".jpg";
						String thumbnailData = captureUnit.getFile().toString() + "/" + CameraManager.getFilePrefix() + formatter.format(imageIndex) + "_m" + ".jpg";
					
						// Setting all the exif data on this image + thumbnail
						CameraUtils.writeExifWithOrientation(baseFilename, captureUnit.getPrefix(), savePolicy);
						CameraUtils.writeExifWithOrientation(fullData, captureUnit.getPrefix(), savePolicy);
						CameraUtils.writeExifWithOrientation(thumbnailData, captureUnit.getPrefix(), savePolicy);
					}
				}
			}
		}
	}

	/**
	 * Sends message 16 normally or 18 in sequence/abort mode, with the allocated count in arg1 and
	 * the sequence name as obj, then releases the capture unit so startCapturing can run again.
	 */
	public final void finishCapture()
	{
		synchronized(this)
		{
			if (handler != null)
			{
				Message se;
				if (sequenceMode == false) se = handler.obtainMessage(16);
				else se = handler.obtainMessage(18);
				se.arg1 = getAllocatedImageCount();
				se.obj = sequenceId;
				handler.sendMessage(se);
			} else {
				DebugManager.logDebug("CameraManager", "UIhandler is not valid.. photosequence activity has gon in background?");
			}	
			// The unit and request flag are cleared even when no handler is attached.
			this.captureUnit = null;
			captureRequested = false;
		}
	}
	// ===============================================
	// Camera preview policy
	// ===============================================
	private void changePreviewSize(int width, int height)
	{
		// Stop preview and update parameters
	    SurfaceHolder oldSurface = surfaceHolder;
		// The surface holder is saved because stopPreview sets the field to null, and startPreview
		// needs it to reattach the display.
		this.stopPreview();
		// The stored Size object is changed in place rather than replaced, so anything holding
		// that object sees the new size.
		previewSize.width  = width;
		previewSize.height = height;
		// Set the new params
		Camera.Parameters newParameters = camera.getParameters();
		newParameters.setPreviewSize(previewSize.width, previewSize.height);
		try
		{
      		camera.setParameters(newParameters);
   		} catch (Exception e) {
   			DebugManager.reportExceptionWithMessage(e, "CameraManager", "Invalid parameters when setting preview size params: " + newParameters.toString());
   		}
		// Start preview again
		startPreview(oldSurface, true);
		// Refresh UI preview
	    if (handler != null)
	    {
			// Unlike the message from startPreview, this message 4 sets only the aspect ratio, not
			// arg1 and arg2.
			Message se = handler.obtainMessage(4);
			se.obj = getAspectRatio();
			handler.sendMessage(se);
	    }
	}
	// ===============================================
	// Camera settings management
	// ===============================================
	public static int[] parseSize(String size)
   	{
	    // "640x480" gives {640, 480}; a string with no "x" throws ArrayIndexOutOfBoundsException,
	    // and non-digits throw NumberFormatException.
	    String[] wxh = size.split("x");
	    int width   = Integer.parseInt(wxh[0]);
	    int height  = Integer.parseInt(wxh[1]);

	    return new int[]{width, height};
   	}

  	// ==============================================================
  	// Camera autofocus
  	// ==============================================================
  	private final AutoFocusListener autoFocusCallback = new AutoFocusListener(this);

  	/**
  	 * Records the start time and sets focusState to 1 before asking the camera to focus; the
  	 * shared AutoFocusListener receives the result.
  	 */
  	private void startAutoFocus()
  	{
  		if (camera != null)
  		{
  			focusStartTime = System.currentTimeMillis();
  			focusState = 1;
  			camera.autoFocus(autoFocusCallback);
  		} else {
  			DebugManager.logDebug("CameraManager", "Starting autofocus with null camera");
  		}
  	}
  
  	/**
  	 * Resets focusState to 0, which lets refocus start a new focus pass.
  	 */
  	private void cancelAutoFocus()
  	{
  		if (camera != null)
  		{
  			camera.cancelAutoFocus();
  			focusState = 0;
  		} else {
  			DebugManager.logDebug("CameraManager", "Stopping autofocus with null camera");
  		}
  	}

  	@Override
  	public void onError(int error, Camera camera)
  	{
	    // Only code 100 gets recovery: the camera is released and reopened, which sends message 66
	    // or 2. The preview is not restarted here.
	    switch (error)
	    {
	        case 100: // That's the actual value for Camera.CAMERA_ERROR_SERVER_DIED
	        	DebugManager.reportError("CameraManager", "CAMERA_ERROR_SERVER_DIED detected. Reinstanciating the camera");
				releaseCamera();
	            openCamera();
	        	break;
	        default: DebugManager.reportError("CameraManager", "Camera Error: " + error);
	    }
  	}
  
  	/**
  	 * Records the start time and requests one still picture with all four callback objects; the
  	 * camera must be open.
  	 */
  	final void takePicture()
  	{
  		captureStartTime = System.currentTimeMillis();
  		camera.takePicture(shutterCallback, rawPictureCallback, postviewCallback, jpegCallback);
  	}
  
  	/**
  	 * Each callback object is built once with this manager and reused for every takePicture call.
  	 */
  	private Camera.ShutterCallback shutterCallback = new ShutterCallbackListener(this);
  	private PictureCallback rawPictureCallback = new RawPictureCallback(this);
  	private PictureCallback postviewCallback = new PostPictureCallback(this);
 	private PictureCallback jpegCallback = new JpegPictureCallback(this);
 	
 	@Override
	public void onPreviewFrame(byte[] image_buffer, Camera sourceCamera)
	{
		// Checked once per preview start. On API levels below 11 with a 1280x720 preview, if the
		// buffer is longer than a 768x432 frame plus 32 bytes and those 32 bytes after the 768x432
		// frame are all zero, the preview is moved to the largest other size that is not too
		// large.
		Date startProcessing = null;
		if (Build.VERSION.SDK_INT < 11 && !qualcommCheckDone)
	    {
	    	// Check for the qualcomm camera preview issue on 1280x720 previews
	    	if (previewSize != null && previewSize.width == 1280 && previewSize.height == 720)
	    	{
	    		boolean qualcommFailed = false;
	       		// If the buffer is not longer than this offset plus 32 bytes, the check does not
	       		// fail and the preview size stays as it is.
	       		int sizeToCheck = settings.computeFrameSize(768, 432, previewFormat);
	       		if (image_buffer.length > sizeToCheck + 32) // Assuming there's a full line set to 0 at the end containing the qualcomm bug
	       		{
	       			qualcommFailed = true;
	       			for (int i = 0; i < 32; i++)
	       			{
	       				if (image_buffer[sizeToCheck+i] != 0)
	       				{
	       					qualcommFailed = false;
	       					break;
	       				}
	       			}
	       		}
	       		if (qualcommFailed)
				{
	       			DebugManager.logDebug("CameraManager", "Detected qualcomm camera preview issue");
	    			if (camera != null)
	    		    {
	    		    	Camera.Parameters currentParameters = camera.getParameters();
	    		    	Size bestSize = null;
	    		    	if (supportedPreviewSizes != null)
	    		    	{
	    		    		int pixelCount = -1;
	    		    		// Same largest-area search as in startPreview, except that 1280x720
	    		    		// itself is excluded.
	    		    		for (Iterator i = this.supportedPreviewSizes.iterator(); i.hasNext(); )
	    		    		{
	    		    			Size s = (Size)i.next();
	    		    			if (s.height*s.width >= pixelCount)
	    		    			{
	    		    				if (s.width != 1280 || s.height != 720)
	    		    				{
	    		    					if (!isTooLargeSize(s))
	    		    					{
											pixelCount = s.height * s.width;
			    		    				bestSize = s;
		    		    				}
	    		    				}
	    		    			}
	    		    		}
	    		       	   	if (bestSize != null) DebugManager.logDebug("CameraManager", "Adjusted preview size is " + bestSize.width + "x" + bestSize.height);
	    		    	}
	    		    	boolean setParams = false;
    			    	if (this.previewSize != null && bestSize != null)
    			    	{
    			    		if (this.previewSize.width != bestSize.width
    			    				|| this.previewSize.height != bestSize.height)
    			    		{
    			    			setParams = true;
    			    		}
    			    	}
    			    	// changePreviewSize is called from inside the preview callback, so the
    			    	// preview restarts and buffers are reallocated before this frame finishes.
    			    	if (setParams && bestSize != null)
    			    	{
        			    		// Downgrade the resolution
    			    			changePreviewSize(bestSize.width, bestSize.height);
    			    	}
    			    }
				}
	       	}
	    	// Set whether or not the check ran, so the check is not repeated until startPreview
	    	// resets it.
	    	qualcommCheckDone = true;
	    }
		// Frames are considered for capture only while capturing and not disabled; every other
		// frame falls through to buffer recycling below.
		if (!disabled && capturing)
		{
		    int checkedSpeed = 0;
		    // The shutter speed decides how many preview frames are skipped
	    	float multiplesFactor = 10 - ((float)shutterSpeed)/10;
	    
	    	// checkedSpeed 1 means skip this frame. With shutterSpeed 50 the factor is 5: frames
	    	// raise the accumulator from 0 up to 6 and are skipped, then 6 > 5 drops it to 1 and
	    	// that frame is processed, so about one frame in six goes through. With shutterSpeed
	    	// 100 the factor is 0 and every frame after the first is processed.
	    	if (frameAccumulator > multiplesFactor)
	    	{
	    		frameAccumulator = frameAccumulator - multiplesFactor;
		    } else {
		       	frameAccumulator++;
		       	checkedSpeed = 1;
		    }
		    // A frame that passes the skip test is still dropped while the capture is paused or
		    // another frame is in native processing.
		    if (checkedSpeed == 0 && !paused && !processing)
		    {
		    	processing = true;
		    	if (DebugManager.getDebugEnabled()) startProcessing = new Date();
		    	// Signaling to activity natively that we've consumed a frame
		    	int newImageIndex = processNativeImageBuffer(image_buffer, image_buffer.length);
		    	// Message 24 reports the allocated count (arg1), the capacity (arg2) and the
		    	// shutter sound index (obj) for each processed frame.
		    	if (handler != null)
		    	{
		    		int allocatedImages = getAllocatedImageCount();
		    		Message signallingMessage = handler.obtainMessage(24);
					
		    		signallingMessage.arg1 = allocatedImages;
		    		signallingMessage.arg2 = getMaxImages();
		    		signallingMessage.obj = shutterSoundIndex;
		    	
		    		handler.sendMessage(signallingMessage);
		    	}
		    	if (DebugManager.getDebugEnabled()) DebugManager.logDebug("CameraManager", "Native processing completed in " + (double)(new Date().getTime() - startProcessing.getTime()) + "ms");
		    	// A native return of 2 sends message 36 and stops with deferred messages; 1 stops
		    	// with the normal messages 32 and 8; other values keep capturing.
		    	if (newImageIndex == 2)
		    	{
		    		if (handler != null)
		    		{
		    			Message signallingMessage = handler.obtainMessage(36);
		    			handler.sendMessage(signallingMessage);
		    		}
		    		stopCapturing(true);
		    	}
		    	if (newImageIndex == 1)
		    	{
		    		stopCapturing(false);
		    	}
		    	// After a processed frame, the other buffer is queued and the method returns
		    	// early; the skipped-frame path below does the same swap.
		    	if (canUseBufferedPreview())
		    	{
		    		bufferIndex = 1-bufferIndex;
		    		addCallbackBuffer2(previewBuffers[bufferIndex]);
		    	}
		    	processing = false;
		    	return;
		  	}
		}
		// Each frame delivered through the buffered API must be followed by queuing a buffer, or
		// the camera stops delivering frames.
		if (canUseBufferedPreview())
		{
			bufferIndex = 1-bufferIndex;
			addCallbackBuffer2(previewBuffers[bufferIndex]);
		}
		// Reaching this point with processing still true means a frame arrived while another was
		// in native processing.
		if (processing) DebugManager.reportError("CameraManager", "Overlapping preview frames");
		processing = false;
	}
	public static String getFilePrefix()
  	{
  		return "PS";
  	}
  	public static String getFolderName()
  	{
  		return "PhotoFrames";
  	}

  	/**
  	 * Stops the preview and releases the camera; the instance and its chosen settings stay in
  	 * place for a later openCamera.
  	 */
  	public final void release()
  	{
  		releaseCamera();
  	}

  	/**
  	 * The policy is stored before opening so the next startPreview(holder, false) uses it to
  	 * choose the preview size.
  	 */
  	public final void openCamera(int previewSizePolicy)
  	{
  		this.previewSizePolicy = previewSizePolicy;
  		openCamera();
  	}

  	/**
  	 * Restarts autofocus only when the camera is open, focusState is 0, 3 or 4, and the current
  	 * focus mode is auto or macro; otherwise it only logs.
  	 */
  	public final void refocus()
  	{
  		if (camera == null)
  		{
  			DebugManager.reportError("CameraManager", "Invalid camera when refocusing camera");
  		} else if (focusState != 3 && focusState != 4 && focusState != 0) {
  			DebugManager.logDebug("CameraManager", "Focus in progress");
  		} else {
  			Camera.Parameters parameters = camera.getParameters();
  			if (parameters != null)
  			{
  				String currentFocusMode = parameters.getFocusMode();
  				if (currentFocusMode != null)
  				{
  					if (isAutoFocusMode(currentFocusMode))
  					{
  						DebugManager.logDebug("CameraManager", "Forcing refocus");
  						// Cancelling first resets focusState before the new pass sets it to 1.
  						cancelAutoFocus();
  						startAutoFocus();
  					} else {
  						DebugManager.logDebug("CameraManager", "Trying to refocus when autofocus is not enabled");
  					}
  				} else {
  					DebugManager.reportError("CameraManager", "Invalid focus mode from camera parameters when refocusing camera");
  				}
  			} else {
  				DebugManager.reportError("CameraManager", "Invalid cameraparameters when refocusing camera");
  			}
  		}
  	}

  	/**
  	 * Takes effect on the next preview frame; skipped frames still advance the frame-skip counter
  	 * while paused.
  	 */
  	public final void setPaused(boolean paused)
  	{
  		this.paused = paused;
  	}

	// Additional utility methods
	private double getAspectRatio()
	{
		// The division is done in float and widened to double; for example, 1280x720 gives about
		// 1.7778.
		double aspectRatio;
		if (this.previewSize != null && this.previewSize.width > 0 && this.previewSize.height > 0)
		{
			aspectRatio = (float)previewSize.width / previewSize.height;
		} else {
			DebugManager.reportError("CameraManager", "Invalid preview size while getting aspect ratio");
			// 5/3.0 (about 1.667) is used when no valid preview size exists.
			aspectRatio = 5/3.0;	// Fallback value
		}
  		return aspectRatio;
	}

    private boolean	configured = false;
    private String	findAutofocusMode(List AutoFocusModes)
    {
    	// Check if the camera supports video, and
		// fall back on a default focus mode when not
		if (AutoFocusModes == null || AutoFocusModes.size() <= 0) return null;
		// The first supported mode is the default when none of the preferred modes is present; an
		// empty or null list returns null.
		String modeToUse = (String)AutoFocusModes.get(0);
		// Preference order depends on the API level: from 14, continuous-picture,
		// continuous-video, auto, infinity; from 9, the same without continuous-picture; below 9,
		// only auto and infinity. Example: on API 16, [auto, macro, continuous-video] yields
		// continuous-video.
		if (Build.VERSION.SDK_INT >= 14)
		{
			if (AutoFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) modeToUse = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
			else if (AutoFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) modeToUse = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			else if (AutoFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) modeToUse = Camera.Parameters.FOCUS_MODE_AUTO;
			else if (AutoFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) modeToUse = Camera.Parameters.FOCUS_MODE_INFINITY;
		} else if (Build.VERSION.SDK_INT >= 9) {
			if (AutoFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) modeToUse = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
			else if (AutoFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) modeToUse = Camera.Parameters.FOCUS_MODE_AUTO;
			else if (AutoFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) modeToUse = Camera.Parameters.FOCUS_MODE_INFINITY;
		} else {
			DebugManager.logDebug("CameraManager", "Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO/PICTURE not available on current api");
			if (AutoFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) modeToUse = Camera.Parameters.FOCUS_MODE_AUTO;
			else if (AutoFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) modeToUse = Camera.Parameters.FOCUS_MODE_INFINITY;
		}
    	return modeToUse;
    }
    // The scene mode is always auto when scene modes are supported
    private String	findSceneMode(List SceneModes)
    {
    	// The list argument is not read.
    	return "auto";
    }
  
    private int jpegQuality = 85;
    private int shutterSpeed = 0;
    private int shutterSoundIndex = 0;
  
    private int		screenWidth = 0;
    private int		screenHeight = 0;
    /**
     * Used by thumbnailScaler for capture, preview and memory estimates, so it should be called
     * before startPreview and startCapturing.
     */
    public final void setScreenSize(int width, int height)
    {
    	this.screenWidth = width;
    	this.screenHeight = height;
    }
  
  	public final Camera.Parameters getParameters()
  	{
  		// Returns null when the camera is not open.
  		return cameraReady && camera != null ? camera.getParameters() : null;
  	}

  	/**
  	 * Dispatches on the option's title. Camera id, shutter speed, capture JPEG quality and shutter
  	 * sound are stored or acted on directly. Ignored titles do nothing, and an unknown title
  	 * reports an error and returns early. Remaining titles change a Parameters copy that is
  	 * applied at the end, unless a new preview size forces changePreviewSize.
  	 */
  	public final void setCameraParameter(CameraOption option)
  	{
  		DebugManager.logDebug("CameraManager", "Setting camera parameter " + option.getId());
  		if (camera != null)
  		{
  			// Stop autofocus before any other operation
		    cancelAutoFocus();
		    
	      	// Only the previewsize branch can set this flag, which chooses changePreviewSize over
	      	// a plain setParameters.
	      	boolean reconfiguringPreview = false;
	      	int[] previewSize = null;
	    	
	  		if (option.getTitle().equals("cameraid"))
	  		{
	  		    // The new camera id is the position of the chosen value in the option list; a
	  		    // value not in the list gives -1, which openCamera resets to 0.
	  		    int cameraIndex = option.getOptions().indexOf(option.getValue());
	
            	if (settings.hasGetNumberOfCameras())
            	{
			      	// Need to release the current camera, start the new one with the proper id,
		      		// and start it again
		      		releaseCamera();
		      		// The camera is released and reopened with the new id, but the preview is not
		      		// restarted here.
		      		cameraId = cameraIndex;
		      		openCamera();
            	} else {
            		DebugManager.logDebug("CameraManager", "Silently ignoring the cameraSwitchTo request for phones that don't have api support for multiple cameras");
            	}
		  	} else if (option.getTitle().equals("shutterspeed")) {
		          // Non-numeric values throw NumberFormatException out of this method.
		          this.shutterSpeed = Integer.parseInt(option.getValue());
		    } else if (option.getTitle().equals("shutterjpegquality")) {
		       	this.jpegQuality = Integer.parseInt(option.getValue());
		    } else if (option.getTitle().equals("shuttersound")) {
		  		this.shutterSoundIndex = option.getOptions().indexOf(option.getValue());
		  	} else if (option.getTitle().equals("gpsinfo") || option.getTitle().equals("fx")) {
		  		// Silently ignore these since they are not camera parameters
		  	} else {
				// All camera-setting branches edit this copy; branches that only log still fall
				// through and reapply it unchanged.
				Camera.Parameters currentParameters = camera.getParameters();
	      		// All other cases are handled a normal by changing the camera parameters
	      		if (option.getTitle().equals("antibanding"))
	      		{
	      			currentParameters.setAntibanding(option.getValue());
	      		} else if (option.getTitle().equals("coloreffect")) {
	      			currentParameters.setColorEffect(option.getValue());
	  		   	} else if (option.getTitle().equals("exposurecompensation")) {
	  		   		if (CameraManager.isExposureCompensationAvailable())
					   	{
			      			currentParameters.setExposureCompensation(Integer.parseInt(option.getValue()));
					   	} else {
                            DebugManager.reportError("CameraManager", "We should not be be able to get this far in the exposure compensation settings if it's not available in the API");
					   	}
			    } else if (option.getTitle().equals("flashmode")) {
			    	currentParameters.setFlashMode(option.getValue());
			    } else if (option.getTitle().equals("focusmode")) {
			    	currentParameters.setFocusMode(option.getValue());
			    } else if (option.getTitle().equals("jpegquality")) {
			    	DebugManager.reportError("CameraManager", "We should not be able to set camera jpeg quality (only shutter)");
			    } else if (option.getTitle().equals("pictureformat") || option.getTitle().equals("picturesize")
			    			|| option.getTitle().equals("rotation")) {
					// Piped from settings via private handlers - ignoring handshaking
			   	} else if (option.getTitle().equals("scenemode")) {
			   		currentParameters.setSceneMode(option.getValue());
			   	} else if (option.getTitle().equals("whitebalance")) {
			   		currentParameters.setWhiteBalance(option.getValue());
			   	} else if (option.getTitle().equals("zoom")) {
			   		if (zoomMethod != null)
					{
						currentParameters.setZoom(Integer.parseInt(option.getValue()));
					} else {
                        DebugManager.reportError("CameraManager", "We should not be be able to get this far in the camera settings if zoom is not available in the API");
					}
			   	} else if (option.getTitle().equals("previewformat")) {
			   		DebugManager.reportError("CameraManager", "We don't want the user to change preview format!");
			   	} else if (option.getTitle().equals("previewfps")) {
			   		DebugManager.reportError("CameraManager", "We don't want the user to change preview fps!");
			   	} else if (option.getTitle().equals("previewsize")) {
			   		// This local int[] hides the previewSize field, which is reached as
			   		// this.previewSize.
			   		previewSize = CameraManager.parseSize(option.getValue());	// Doing params change at then end
	          		DebugManager.logDebug("CameraManager", "Setting new preview size to " + previewSize[0] + "x" + previewSize[1] + " from " + (this.previewSize != null ? this.previewSize.width + "x" + this.previewSize.height : "none"));
	          		// No reconfiguration is needed when the size equals the current one or no size
	          		// has been chosen yet; the parameters are then reapplied without a size
	          		// change.
	          		reconfiguringPreview = (this.previewSize != null &&
	          								(this.previewSize.width != previewSize[0] || this.previewSize.height != previewSize[1]));	// Doing params change at then end
	          	} else {
	          		DebugManager.reportError("CameraManager", "Invalid camera parameter " + option.getId());
	          		return;
	          	}
				// Set parameters in camera if preview policy for camera has not changed
				if (!reconfiguringPreview)
				{
		        	// A rejected setParameters is only reported, so the camera keeps its previous
		        	// settings.
		        	try
		        	{
						camera.setParameters(currentParameters);
			    	} catch (Exception e) {
			            DebugManager.reportExceptionWithMessage(e, "CameraManager", "Invalid parameters when setting params: " + currentParameters.toString());
			    	}
				} else {
					// changePreviewSize works from the camera's own parameters, so other edits
					// made to currentParameters in this call are not applied.
					if (previewSize != null) changePreviewSize(previewSize[0], previewSize[1]);
				}
			}
    	} else {
    		DebugManager.reportError("CameraManager", "Invalid camera when setting parameters");
    	}
	}
  	/**
  	 * Makes saveImage pass the append flag without sending message 17 or writing EXIF, and makes
  	 * finishCapture send 18 instead of 16; the next startCapturing clears it.
  	 */
  	public final void enableSequenceMode()
  	{
  		sequenceMode = true;
  	}
  	/**
  	 * Same formula as estimateMemoryUsage, using the current preview size and getMaxImages; it
  	 * returns 0 when no preview size is chosen.
  	 */
  	public final float getMemoryEstimate()
  	{
  		float memoryUsage = 0.0f;
  		if (previewSize != null)
  		{
			float imageSize = (float)(previewSize.width * previewSize.height) * 2;	// Rough assumption of ImageFormat.RGB_565 = 2bpp
			int thumbnailScaler = thumbnailScaler(previewSize.width, previewSize.height, screenWidth, screenHeight);
			float thumbnailSize = imageSize / (thumbnailScaler*thumbnailScaler);
			float fullResImageMemory = (imageSize + thumbnailSize + thumbnailSize / 16.0f);	// Add 1/16 for on disk uncompressed size
			// Example: 640x480 on an 800x480 screen gives an image size of 614,400, scaler 2,
			// thumbnail 153,600, plus 9,600 for the on-disk part, so 777,600 per image; with 100
			// images that is about 74.2 MB, divided by 5 to give about 14.8.
			memoryUsage = 1.0f * (fullResImageMemory * (float)getMaxImages()) / (float)(1024*1024) / 5.0f;
		}
  		return memoryUsage;
  	}
  	
  	/**
  	 * Static form for sizes not yet applied to a camera; its result matches getMemoryEstimate when
  	 * given the same size, screen and image count.
  	 */
  	public static float estimateMemoryUsage(int width, int height, int screenWidth, int screenHeight, int imageCount)
  	{
		float imageSize = width * height * 2.0f;							// Rough assumption of ImageFormat.RGB_565 = 2bpp
		int thumbnailScaler = thumbnailScaler(width, height, screenWidth, screenHeight);
		float thumbnailSize = imageSize / (float)(thumbnailScaler*thumbnailScaler);
		float fullResImageMemory = (imageSize + thumbnailSize + thumbnailSize / 16.0f);	// Add 1/16 for on disk uncompressed size
		return (fullResImageMemory * (float)imageCount) / (float)(1024*1024) / 5.0f;
	}
	
	/**
	 * While disabled, the counts come from imagesOverride instead of native code.
	 */
	public final int getAllocatedImageCount()
	{
		return disabled ? imagesOverride : getNumberOfImagesAllocated();
	}
  	public final int getSavedImageCount()
  	{
  		return disabled ? imagesOverride : getNumberOfImagesSaved();
  	}
  	/**
  	 * While disabled, capacity is fixed at 100; otherwise native code reports it.
  	 */
  	private int getMaxImages()
  	{
  		return disabled ? 100 : getMaxNumberOfImagesAllocatable();
  	}
	public final boolean isDisabled()
	{
		return disabled;
	}
	public final boolean isCaptureRequested()
	{
		return captureRequested;
	}
  	// =================================================
	// Native methods
	// =================================================
	private native void 	startNativeImageProcessing(int imageFormat, int imageWidth, int imageHeight, int jpegQuality, int imageScaler, int imageScalerBuffersCount, int bufferSize, String filePrefix, String fullDataPath, String thumbnailDataPath);
	private native void 	stopNativeImageProcessing();

	/**
	 * The result controls the capture in onPreviewFrame: 1 stops it normally, 2 stops it with
	 * message 36, and other values continue.
	 */
	private native int		processNativeImageBuffer(byte[] imageData, int dataSize);

	/**
	 * The second argument is 1 in sequence mode and 0 otherwise, as chosen by saveImage.
	 */
	private native void 	saveNativeImage(int index, int appendOriginalData);
	private native int 		getNumberOfImagesAllocated();
	private native int		getNumberOfImagesSaved();
	private native int		getNumberOfImagesToSaveLeft();
	private native int		getMaxNumberOfImagesAllocatable();
	
	// =================================================
	// Class initializer
	// =================================================
	static
	{
		// Check reflectively available methods from the camera api
		try { fpsRangeMethod = Camera.Parameters.class.getMethod("getSupportedPreviewFpsRange", new Class[] {}); } catch (NoSuchMethodException nsme) { DebugManager.logDebug("CameraManager", "getSupportedPreviewFpsRange() method not available"); }
		// Each lookup that throws NoSuchMethodException leaves its field null, which the
		// availability helpers treat as the method being missing.
		try { exposureCompensationMethod = Camera.Parameters.class.getMethod("getExposureCompensation", new Class[]{}); } catch (NoSuchMethodException nsme) { DebugManager.logDebug("CameraManager", "getExposureCompensation() method not available"); }
		try { zoomMethod = Camera.Parameters.class.getMethod("getZoom", new Class[]{}); } catch (NoSuchMethodException nsme) { DebugManager.logDebug("CameraManager", "getZoom() method not available"); }
		try { addCallbackBufferMethod = Camera.class.getMethod("addCallbackBuffer", byte[].class); } catch (NoSuchMethodException nsme) { DebugManager.logDebug("CameraManager", "addCallbackBuffer() method not available"); }
		try { setPreviewCallbackWithBufferMethod = Camera.class.getMethod("setPreviewCallbackWithBuffer", Camera.PreviewCallback.class); } catch (NoSuchMethodException nsme) { DebugManager.logDebug("CameraManager", "setPreviewCallbackWithBuffer() method not available"); }

		// Runs during class initialization, before any instance exists, so native methods are
		// bound before startCapturing can call them; a missing library makes class initialization
		// fail with UnsatisfiedLinkError.
		System.loadLibrary("jpeg");
		System.loadLibrary("photonative");
	}

}
