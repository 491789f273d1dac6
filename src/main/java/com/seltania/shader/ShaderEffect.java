package com.seltania.shader;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.seltania.camera.CameraUtils;
import android.opengl.GLES20;
import com.seltania.photosequence.ArrayIds;
import com.seltania.utils.DebugManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;

/**
 * Base class for shader effects
 */
public class ShaderEffect {
	
    protected Context context = null;
    
    /**
     * -1 until setViewSize is called.
     */
    protected int viewWidth = -1, viewHeight = -1;
   
    protected int mvpHandle, positionHandle;
    
    /**
     * Defaults to 0. QuadShaderEffect builds on-screen output for 0 and flipped, channel-swapped
     * output for 1.
     */
    protected int mode;
    
    /**
     * 4x4 column-major arrays as used by android.opengl.Matrix.
     */
    protected float[] mvpMatrix = new float[16], projectionMatrix = new float[16];
	protected float[] modelMatrix = new float[16], viewMatrix = new float[16];
    
    /**
     * We keep a pointer to the calling context for future resource accesses
     * @param c Calling context
     */
    public ShaderEffect(Context c) {
    	context = c;
    	this.mode = 0;
    }
    
    /**
     * Prepare effect shader depending on given mode. 
     * @param m Shader mode
     */
    public int setMode(int m) {
    	// The base version only resets the view matrix and always returns 0.
    	mode = m;
    	Matrix.setIdentityM(viewMatrix, 0);
    	return 0;
    }
    
    
    /**
     * Change the texture/image size. The image itself is set through a call to {@link #loadBitmap(Bitmap)}
     *   This method requires a GLThread since it interacts with OpenGL.
     * @param w Image Width in pixels
     * @param h Image Height in pixels
     */
    public void setImageSize(int w, int h) {}
    
    /**
     * Render the effect directly on the current OpenGL framebuffer. Can be called from the GLThread only
     * @return 0 if rendered, otherwise an error code
     */ 
    public int render() {
    	clearScreen();
    	return 0;
    }
    
    /**
     * Internally set viewport to the given size. Must run in the GLThread.
     * @param w Width in px 
     * @param h Height in px
     */
    public void setViewport(int w, int h) {
		 setViewSize(w, h);
		 GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }
    
    /**
     * Set image source for the effect we are to manipulate. Must run
     *   from the GLThread as it interacts with OpenGL
     * @param b Bitmap containing image source
     */
    public void loadBitmap(Bitmap b) {}
    
    /**
     * Get friendly name of the given effect id. If any error occurs (invalid index) "" is returned
     * @param index
     * @return Name of the effect or ""
     */
    public final String getEffectName(int index) {
    	String names[];
		// Returns "" when the context is null, the array is null or the index is outside
		// 0..length-1.
		if (context != null) {
			names = context.getResources().getStringArray(ArrayIds.fx_names);
			if (names == null) {
				DebugManager.reportError("ShaderFX", "Invalid fx names array when getting fx name");
			} else if (index < 0 || index >= names.length) {
				DebugManager.reportError("ShaderFX", "Invalid fx index when getting fx name");				
			} else
				return names[index];
		} else {
			DebugManager.reportError("ShaderFX", "Invalid context when getting fx name");
		}
		return "";
    }    
    

	/**
	 * Free up any shader related resources. Called from the GLThread.
	 */
    public void release() {}
    
    /**
     * Render current effect at full resolution and save to disk using the given compression/quality
     * @param texBmp Original bitmap to use as texture
     * @param destPath Destination path for the resulting jpeg
     * @param compression Quality compression to use in the image
	 * @return 0 if saved, 1 if unable to render or write the image, 2 if size too big when saving (OOM exception), 3 if size too big for texture
     */
    public final int saveHdRender(Bitmap texBmp, String destPath, int compression) {
		Bitmap bmp = null;
		int result = 0;
		int maxsize = ShaderUtils.getMaxTextureSize();
		// texBmp must be non-null. If either side exceeds the maximum texture size, the method
		// returns 3 before any GL object is created.
		int bmpWidth = texBmp.getWidth(), bmpHeight = texBmp.getHeight();
		
		// Check for none POT dimensions > max texture size
		
		if (bmpWidth > maxsize || bmpHeight > maxsize) {
		    DebugManager.logDebug("ShaderFX", String.format("Image size is too big for GL Texture (%d,%d) > (%d,%d)",
		    		bmpWidth, bmpHeight, maxsize, maxsize));
		    return 3;
		}
		  
		try {
			// An OutOfMemoryError from rendering or compressing is caught below and returns 2.
			bmp = renderToBitmap(texBmp, bmpWidth, bmpHeight);
			if (bmp != null) {
				// An IOException while writing is reported and gives 1, with no Exif tags written.
				try {
				    OutputStream fOut = new FileOutputStream(destPath);
				    try {
				        bmp.compress(Bitmap.CompressFormat.JPEG, compression, fOut);
				    } finally {
				        fOut.close();
				    }
				} catch (IOException e) {
				    DebugManager.reportExceptionWithMessage(e, "PhotoSequence.AndroidUtils", "Error saving bitmap to a file: " + destPath);
				    e.printStackTrace();
				    result = 1;
				}
				bmp.recycle();
				System.gc();
				if (result == 0) CameraUtils.writeExifTags(destPath, "PhotoSequence Pro");
				bmp.recycle();
			} else {
			    DebugManager.reportError("ShaderFX", "Unable to save HD " +
			    		"render");
			    result = 1;
			}
		} catch (OutOfMemoryError e) {
		    result = 2;
		}
		return result;
    }

    /**
     * Render the effect for the given bitmap into an offscreen renderbuffer and read the result back.
     *   MUST be called from a GLThread as it stores bitmap pixels in an openGL texture.
     * @param texBmp Source bitmap
     * @param bmpWidth
     * @param bmpHeight
     * @return Rendered bitmap, or null if it could not be rendered
     */
    private Bitmap renderToBitmap(Bitmap texBmp, int bmpWidth, int bmpHeight) {
		// Leaves the effect in mode 1, sized for texBmp and with its earlier program released;
		// on-screen use needs setMode and setImageSize again.
		Bitmap destBitmap = null;
		OutOfMemoryError outOfMemory = null;
		
		// Get max renderbuffer size
		int maxRBsize = ShaderUtils.getMaxRenderbufferSize();
		// Returns null here, which saveHdRender turns into 1.
		if (bmpWidth > maxRBsize || bmpHeight > maxRBsize) {
		    DebugManager.reportError("ShaderFX",
		    		"Requested size for saveHDrender is too big for RB object");
		    return null;
		}				
		
		bmpWidth = texBmp.getWidth(); bmpHeight = texBmp.getHeight();
		  
	   	// 1. Create new renderbuffer object for storing render of the new image
	   	IntBuffer rboId = IntBuffer.allocate(1);
	   	// 2. Create framebuffer so that we can use the renderbuffer as a color attachment for this
	   	//	  framebuffer, rendering the effect directly to the final
	   	//    buffer. Also create IntBuffer for the generated id
	   	IntBuffer fboId = IntBuffer.allocate(1);		
		
	   	// Create a Renderbuffer object (for render output)
		GLES20.glGenRenderbuffers(1, rboId);
		ShaderUtils.checkGlError("glGenRenderbuffers");
		
	   	// Create a Frame buffer (fbo), for render output
		GLES20.glGenFramebuffers(1, fboId);
		ShaderUtils.checkGlError("glGenFramebuffers");
		
		// Bind the renderbuffer and create storage for it
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, rboId.get(0));
		ShaderUtils.checkGlError("glBindRenderbuffer");
		// RGB565 color storage
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, 
				GLES20.GL_RGB565, bmpWidth, bmpHeight);
		ShaderUtils.checkGlError("glRenderbufferStorage");
		// Bind the target frame buffer object
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId.get(0));
		ShaderUtils.checkGlError("glBindFramebuffer");
		
		// Attach the renderbuffer to the framebuffer for color access
	   	GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_RENDERBUFFER, rboId.get(0));
		ShaderUtils.checkGlError("glFramebufferRenderbuffer");
		
	   	// Drawing happens only into a complete framebuffer; otherwise the method cleans up and
	   	// returns null.
	   	if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER ) == GLES20.GL_FRAMEBUFFER_COMPLETE) {
		   	// Stop using current shader fx
		    release();
		   	
		   	// Rebuild the shader in flipped, channel-swapped mode and clear the framebuffer
		   	//	  to black before rendering the image into it
		   	setMode(1);
		    // Since the view now equals the image size, render's ortho range is ±1 and the quad
		    // fills the renderbuffer exactly.
		    setViewport(bmpWidth, bmpHeight);
		    
		    // Load texture. Remember to pass the full size, since we don't consider POT now
		    setImageSize(texBmp.getWidth(), texBmp.getHeight());
		    // This must follow setImageSize, which creates the texture; without it loadBitmap
		    // drops the bitmap.
		    loadBitmap(texBmp);

		    render();
		    try {
		 	// One int per pixel, so 4000 × 3000 needs 48,000,000 bytes. Out of memory is rethrown
		 	// to saveHdRender after the clean up below.
		 	final int[] pixels = new int[bmpWidth * bmpHeight];
			IntBuffer pixelBuf = IntBuffer.wrap(pixels);
		    pixelBuf.position(0);
		    
		    // RGBA with unsigned bytes is the read format every OpenGL ES 2.0 implementation
		    // accepts.
		    GLES20.glReadPixels(0, 0, bmpWidth, bmpHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuf);
			ShaderUtils.checkGlError("glReadPixels");
			
		    // RGB_565 drops alpha and keeps 5, 6 and 5 bits of the colors.
		    destBitmap = Bitmap.createBitmap(pixels, bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
		    DebugManager.logDebug("ShaderFX", "HD bitmap succesfully created");
		    
		    // Clear the pixel buffers
		    pixelBuf.clear();
		    } catch (OutOfMemoryError e) {
		    	DebugManager.reportError("ShaderFX", 
		    			"Memory error when reading back pixels to memory buffers to save " +
		    			"rendered image");
		    	outOfMemory = e;
		    }
	   	} else {
	   		DebugManager.reportError("ShaderFX", "FB not complete");
	   	}
	   	
	   	// Clean up. Reset to default render buffer
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
		ShaderUtils.checkGlError("glBindRenderbuffer");
		
		// Binding 0 sends later renders back to the default framebuffer.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		ShaderUtils.checkGlError("glBindFramebuffer");
		   	    	
		// DeleteFrame and Render buffers
		GLES20.glDeleteRenderbuffers(1, rboId);
		ShaderUtils.checkGlError("glDeleteRenderbuffers");
		
		GLES20.glDeleteFramebuffers(1, fboId);
		ShaderUtils.checkGlError("glDeleteFramebuffers");
		
		// Free memory
	    rboId.clear();
	    fboId.clear();
	    // Out of memory is rethrown to saveHdRender once the buffers are freed.
	    if (outOfMemory != null) throw outOfMemory;
	    
		return destBitmap; 
    }

    /**
     * Clear GL buffer screen. It assumes current viewport size
     */
    protected static void clearScreen() {
    	 // Clear screen
   	 	GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);
   	 	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }    

	
    /**
     * Set size of current viewport. Must be called from a thread owning the current OpenGl context
     * @param w
     * @param h
     */
    protected final void setViewSize(int w, int h) {
    	// Only stores the size; setViewport calls glViewport separately.
    	viewWidth = w; viewHeight = h;	
    }


}
