/*
 * Draws one bitmap as a textured quad over the view with OpenGL ES 2.0, keeping the image's aspect
 * ratio. The fragment shader is the text of a raw resource chosen by getShaderResId, which must
 * define main_sfx, followed by a short main that calls it; the vertex shader and main depend on
 * the mode. setImageSize creates a power-of-two texture and scales the quad's texture coordinates
 * to the image inside it, setMode builds the program, loadBitmap queues a bitmap, and render
 * uploads the queued bitmap and draws. setImageSize and setMode must both run before render draws
 * anything, and all calls must run on the thread owning the GL context.
 */
package com.seltania.shader;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import android.opengl.GLES20;
import com.seltania.photosequence.ShaderIds;
import com.seltania.utils.DebugManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class QuadShaderEffect extends ShaderEffect {
	
	// Two triangles covering the view, each vertex as X, Y, Z, U, V
	protected final float[] quadVertices = {
			 -1.0f,  1.0f, 0.0f,  0.0f, 0.0f,
			 -1.0f, -1.0f, 0.0f,  0.0f, 1.0f,
			  1.0f, -1.0f, 0.0f,  1.0f, 1.0f,
			 -1.0f,  1.0f, 0.0f,  0.0f, 0.0f,
			  1.0f, -1.0f, 0.0f,  1.0f, 1.0f,
			  1.0f,  1.0f, 0.0f,  1.0f, 0.0f
	};
	/**
	 * Mode 1 vertex shader: negating Y draws the image upside down, so after glReadPixels, which
	 * returns the bottom row first, the rows placed into a Bitmap from the top come out upright.
	 */
	protected final String flippedVertexShader =
			"uniform mat4 uMVPMatrix;\n" + 
					"attribute vec4 aPosition;\n" +
					"attribute vec2 aTextureCoord;\n" +
					"varying vec2 vTextureCoord;\n" +
					"void main() {\n" +
					"  gl_Position = uMVPMatrix * (vec4(aPosition.x, -aPosition.y, aPosition.z, aPosition.w));\n" +
					"  vTextureCoord = aTextureCoord;\n" +
					"}\n";
	/**
	 * Mode 1 main: swaps red and blue so the RGBA bytes read back by glReadPixels land in the
	 * right channels once Bitmap.createBitmap takes the int array as ARGB colors on a
	 * little-endian device. The leading newline keeps main apart from the resource text it is
	 * appended to.
	 */
	protected final String swapFragmentShader = 
			"\n" + 
					"void main() {\n" + 
					"  vec4 ret = main_sfx();\n" +
					"  gl_FragColor.rgba = ret.bgra;\n" +
					"}\n";
	/**
	 * Mode 0 vertex shader; both vertex shaders provide the uMVPMatrix, aPosition and
	 * aTextureCoord names initShader requires and pass vTextureCoord to the fragment shader.
	 */
	protected final String plainVertexShader =
			"uniform mat4 uMVPMatrix;\n" + 
					"attribute vec4 aPosition;\n" +
					"attribute vec2 aTextureCoord;\n" +
					"varying vec2 vTextureCoord;\n" +
					"void main() {\n" +
					"  gl_Position = uMVPMatrix * aPosition;\n" +
					"  vTextureCoord = aTextureCoord;\n" +
					"}\n";
	/**
	 * Mode 0 main: outputs main_sfx's color unchanged.
	 */
	protected final String plainFragmentShader = 
			"\n" + 
					"void main() {\n" + 
					"  gl_FragColor = main_sfx();\n" +
					"}\n";
	
	/**
	 * Copy of quadVertices with scaled texture coordinates, rebuilt by setImageSize; both
	 * attributes read from it with a 20-byte stride.
	 */
	protected FloatBuffer vertexBuffer;
	/**
	 * Location of the sTexture sampler uniform, not a texture name.
	 */
	protected int textureHandle;
	protected int texCoordHandle;
	
	/**
	 * Null until initShader builds a program; render returns 2 while it is null.
	 */
	protected ShaderProgram shaderInfo = null;
	
	/**
	 * GL name of the texture made by createTexture; release sets it to 0.
	 */
	protected int textureId;
	
	/**
	 * True only after createTexture allocated storage; while false, render returns 1 and
	 * loadBitmap drops bitmaps.
	 */
	protected boolean textureCreated = false;
	
	protected int imageWidth = -1, imageHeight = -1;
	/**
	 * Config of the empty bitmap that gives the texture its storage, and so its 5-6-5 format.
	 */
	protected Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	protected int glFormat = GLES20.GL_RGB, glType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
	
	/**
	 * Bitmap waiting for the next render to upload it; a later loadBitmap before that render
	 * replaces it, and the caller must keep it valid until then.
	 */
	protected Bitmap pendingBitmap = null;	
	
	/**
	 * texScale holds the size of one texel in texture coordinates, set by setImageSize.
	 */
	protected float[] texMatrix = new float[16], texScale = new float[2];
	
	public QuadShaderEffect(Context c) {
		super(c);
		textureCreated = false;
	}
	
	@Override
	public void setImageSize(int w, int h) {
		imageWidth = w; imageHeight = h;
		  
		// The texture is allocated with power-of-two dimensions, so the texture
		// coordinates of the quad are scaled to cover only the image area
		float sv[] = new float[quadVertices.length];
		// Works on a copy so quadVertices keeps its 1.0 coordinates and a later call with another
		// size scales from the original values.
		for (int i = 0; i < quadVertices.length; i++) sv[i] = quadVertices[i]; 
		// Scale factors
		float sY = (float)imageWidth/(float)ShaderUtils.nextPowerOfTwo(imageWidth);
		float tY = (float)imageHeight/(float)ShaderUtils.nextPowerOfTwo(imageHeight);
		// Scale the U and V coordinates of the vertices that are 1.0 (fourth and fifth position in each XYZ, UV set)
		sv[13] = sv[23] = sv[28] = sY;
		sv[9] 	= sv[24] = sv[14] = tY;
		// Each equals 1 over the texture dimension, e.g. 1/1024 horizontally in the example above.
		texScale[0] = sY/imageWidth; texScale[1] = tY/imageHeight;
		// Prepare vertexbuffer
		vertexBuffer = ByteBuffer.allocateDirect(sv.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// put leaves the position at the end, so it is reset for GL to read from the first float.
		vertexBuffer.put(sv).position(0);
		
		
		// Create the initial empty texture
		createTexture();		
	}
	
	/**
	 * Resets the view and texture matrices and builds a new program for mode m (0 plain, 1 flipped
	 * with swapped channels), returning initShader's code.
	 */
	@Override
    public final int setMode(int m) {
    	mode = m;
    	Matrix.setIdentityM(viewMatrix, 0);
    	Matrix.setIdentityM(texMatrix, 0);
    	return initShader();
    }
	
	/**
	 * Returns 0 only after a draw; the codes 1 and 2 mean no texture or no program.
	 */
	@Override
	public final int render() {
		 if (textureCreated == false) {
			 return 1;
		 }
		 
		 if (shaderInfo == null) {
			 return 2;
		 }
		 
		 // Clears to black so the bars around an image of another aspect ratio show no earlier
		 // frame.
		 clearScreen();
		 
		 // Setup shader
		 GLES20.glUseProgram(shaderInfo.program);
		 ShaderUtils.checkGlError("glUseProgram");
		 
		 // Update bitmap if necessary.
		 uploadBitmap();
		 
		 // TODO: Do this inside shaders? Unsure.
		 // Modify matrix if necesary to keep aspect ratio
		 final float bmpRatio = (float)imageWidth/(float)imageHeight;
		 // Example: a 4:3 image (1.333) in a 16:9 view (1.778) takes the else branch with left and
		 // right at ±1.333, so the quad spans the middle 75% of the width with black bars at the
		 // sides; a relatively wider image stretches bottom and top instead.
		 final float viewRatio = (float)viewWidth/(float)viewHeight;
		 final float left, right, top, bottom;
		 if (bmpRatio > viewRatio) { // Image wider relative to view, scale Y
			 bottom = -bmpRatio/viewRatio; top =  bmpRatio/viewRatio; left = -1.0f; right = 1.0f;
		 } else {	// Scale X
			 top = 1.0f; bottom = -1.0f; left = -viewRatio/bmpRatio; right = viewRatio/bmpRatio;
		 }
		 Matrix.orthoM(projectionMatrix, 0, left, right, bottom, top, -1.0f, 1.0f);
		 Matrix.setIdentityM(modelMatrix, 0);
		 // mvp = projection × view × model; view is the identity from setMode and model is reset
		 // each frame.
		 Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		 Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);		 
		 GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
		 
		 // Set vertex attributes
		 vertexBuffer.position(0);
		 // Each vertex is 5 floats (20 bytes); positions take 3 floats from offset 0.
		 GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
		 ShaderUtils.checkGlError("glVertexAttribPointer maPosition");
		 // Moving to float 3 makes the texture coordinate pointer start at the first vertex's U,
		 // since glVertexAttribPointer with a buffer uses the buffer's current position.
		 vertexBuffer.position(3);		 
		 GLES20.glEnableVertexAttribArray(positionHandle);
		 ShaderUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");
		 GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
		 ShaderUtils.checkGlError("glVertexAttribPointer maTextureHandle");
		 GLES20.glEnableVertexAttribArray(texCoordHandle);
		 ShaderUtils.checkGlError("glEnableVertexAttribArray maTextureHandle");
		 
		 // Now pass in our texture consumer
		 setTextureUnit();
		 		
		 // Render the quad		 
		 GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
		 ShaderUtils.checkGlError("glDrawArrays");
		 		 
		 return 0;
    }
	
	/**
	 * Binds the texture to unit 0 every frame because the draw samples whatever is bound there,
	 * then uploads the pending bitmap if there is one.
	 */
	public void uploadBitmap() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);		
		if (pendingBitmap != null) {
			// Assume images of same size, otherwise, textures must be created because they're
			// more expensive operations than this one
			long i = System.currentTimeMillis();			
			// Writes at offset 0,0, the corner the scaled coordinates cover; format and type must
			// match the texture's RGB_565 storage, and the bitmap must be no larger than the
			// texture.
			GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, pendingBitmap,
					GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5);
			ShaderUtils.checkGlError("GLUtils.texSubImage2D");
			DebugManager.logDebug("QuadBaseSFX", "texSubImage2D taking ms: " +
					(System.currentTimeMillis() - i));
			
			// Cleared so the same bitmap is not uploaded again on every frame.
			pendingBitmap = null;
		}
	}
	
	/**
	 * Points the sampler at unit 0, where uploadBitmap binds the texture; the program must already
	 * be in use.
	 */
	public void setTextureUnit() {
		GLES20.glUniform1i(textureHandle, 0);
		ShaderUtils.checkGlError("glUniform1i current texture");
	}
	
	/**
	 * Records the view size used for render's aspect ratio, sets the GL viewport and clears it to
	 * black.
	 */
	@Override
	public final void setViewport(int w, int h) {
		// Make sure viewport is set
		setViewSize(w, h);
		 
		 // Resize view 
		 GLES20.glViewport(0, 0, viewWidth, viewHeight);
		 // render rebuilds the projection every frame, so this identity lasts only until the next
		 // draw.
		 Matrix.setIdentityM(projectionMatrix, 0);
		
		 // Clear screen
		 GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);
		 GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}
	
	/**
	 * Queues the bitmap for the next render; null is ignored, and the bitmap is dropped when no
	 * texture exists yet, so setImageSize must come first.
	 */
	@Override
	public final void loadBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			DebugManager.logDebug("QuadBaseSFX", "Invalid bitmap when loading texture");
			return;
		}
		// A size mismatch is only logged, and only with debug enabled; the bitmap is still queued.
		if (DebugManager.getDebugEnabled() && 
				(imageWidth != bitmap.getWidth() || imageHeight != bitmap.getHeight())) {
			DebugManager.logDebug("QuadBaseSFX",
					String.format("Bitmap Width or Height not matching with initial size. Bitmap (" +
							"%d,%d) --> new bitmap (%d, %d)", imageWidth, imageHeight, bitmap.getWidth(),
							bitmap.getHeight()));			
		}				
		
		if (textureCreated) pendingBitmap = bitmap;
	}
	
	/**
	 * Deletes the texture, both shaders and the program, then lets the base class release.
	 */
	@Override
	public void release() {
		IntBuffer b = IntBuffer.allocate(1);
		b.put(0, textureId);
		GLES20.glDeleteTextures(1, b);
		ShaderUtils.checkGlError("glDeleteTexture");
		textureId = 0;
		if (shaderInfo != null) {
			GLES20.glDeleteShader(shaderInfo.vertexShader);
			ShaderUtils.checkGlError("glDeleteVertexShader");
			GLES20.glDeleteShader(shaderInfo.fragmentShader);
			ShaderUtils.checkGlError("glDeletePixelShader");
			GLES20.glDeleteProgram(shaderInfo.program);
			ShaderUtils.checkGlError("lgDeleteProgram");
		}
		super.release();
	}
	
    /**
     * Try to open the shader source resource. If fails, return null pointer      
     * @return String containing shader source. null if unable to load
     */
    private String readShaderResource(int resourceID) {
    	String s = null;
    	try {
			// An IOException leaves s null, which initShader reports as error 1.
			s = ShaderUtils.readShaderSource(context.getResources().openRawResource(resourceID));
		} catch (IOException e) {
			if (DebugManager.getErrorLogEnabled()) {
				DebugManager.reportError("QuadBaseSFX", "Unable to open raw shader resource");
				e.printStackTrace();
			}
		}
		return s;
    }
	
	/*
     * OVERRIDABLE METHODS
     */
	
	protected int getShaderResId() { return ShaderIds.QUAD_BASE; }
	
	/**
	 * Subclasses may supply their own vertex shaders, keeping the uMVPMatrix, aPosition and
	 * aTextureCoord names that initShader looks up.
	 */
	protected String getPlainVertexShader() {
		return plainVertexShader;
	}
	
	protected String getFlippedVertexShader() {
		return flippedVertexShader;
	}

	/**
	 * Build the shader program for the current mode and look up its handles
	 * @return 0 on success, otherwise an error code
	 */
	
    protected int initShader() {
    	// Codes: 1 resource not read, 2 mode other than 0 or 1, 3 no program info, 4 program 0, 5
    	// to 8 for a missing aPosition, uMVPMatrix, aTextureCoord or sTexture.
    	int error = 0;
    	String srcShader;

    	srcShader = readShaderResource(getShaderResId());
    	if (srcShader == null) {
        	DebugManager.reportError("QuadBaseSFX", 
        			"Unable to load shader from raw file in initshader");
        	return 1;
    	}
    	    	
    	String vertexShaderSource;
    	String fragmentMainSource;
    	
    	switch (mode) {
    	case 0:
    		// Plain output
    		vertexShaderSource = getPlainVertexShader();
    		fragmentMainSource = plainFragmentShader;
    		break;
    	case 1:
    		// Vertically flipped output with swapped color channels
			vertexShaderSource = getFlippedVertexShader();
			fragmentMainSource = swapFragmentShader;
			break;
    	default:
    		DebugManager.reportError("QuadBaseSFX", "Invalid internal mode for shader fx");
    		return 2;
    	}
    	
    	
    	// The resource text comes first, so it must define main_sfx before the appended main calls
    	// it.
    	shaderInfo = ShaderUtils.createProgram(vertexShaderSource, srcShader + fragmentMainSource);
    	
    	if (shaderInfo == null) {
    		DebugManager.reportError("QuadBaseSFX", 
    				"ShaderInfo is not valid after creating program shader - " 
    						+ getShaderResId());
    		return 3;
    	}  
    	
    	if (shaderInfo.program == 0) {
    		error = 4; return error;
    	}
    	// A location of -1 means the linked program has no active variable of that name, as with
    	// one the shader never uses.
    	positionHandle = GLES20.glGetAttribLocation(shaderInfo.program, "aPosition");
    	ShaderUtils.checkGlError("glGetAttribLocation aPosition");    		
    	if (positionHandle == -1) {
    		DebugManager.reportError("QuadBaseSFX", 
    				"Could not get attrib location for aPosition");
    		error = 5; return error;
    	}      
    	mvpHandle = GLES20.glGetUniformLocation(shaderInfo.program, "uMVPMatrix");
    	ShaderUtils.checkGlError("glGetUniformLocation uMVPMatrix");    		
    	if (mvpHandle == -1) {
    		DebugManager.reportError("QuadBaseSFX", 
    				"Could not get attrib location for uMVPMatrix");
    		error = 6; return error;
    	}  
    	texCoordHandle = GLES20.glGetAttribLocation(shaderInfo.program, "aTextureCoord");
    	ShaderUtils.checkGlError("glGetAttribLocation aTextureCoord");    		
    	if (texCoordHandle == -1) {
    		DebugManager.reportError("QuadBaseSFX", 
    				"Could not get attrib location for aTextureCoord");
    		error = 7; return error;
    	}  
    	// sTexture must be declared and actually sampled in the resource's code, or this gives 8.
    	textureHandle = GLES20.glGetUniformLocation(shaderInfo.program, "sTexture");
    	ShaderUtils.checkGlError("glGetUniformLocation sTexture");    		
    	if (textureHandle == -1) {
    		DebugManager.reportError("QuadBaseSFX", 
    				"Could not get texture handle");
    		error = 8; return error;
    	}

    	return error;
    }    
	
	protected void createTexture() {
		// Rows are unpacked with no padding, so rows whose byte length is not a multiple of 4,
		// such as odd-width RGB_565 rows, are read without skew.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    	 // The texture of an earlier size is freed first; GL ignores id 0.
    	 GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
    	 int[] textures = new int[1];
    	 GLES20.glGenTextures(1, textures, 0);
    	 // The new name is bound so the parameter and storage calls below apply to it.
    	 textureId = textures[0];
    	 // Set texture can be read as 2D    	
    	 GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    	 // Nearest filtering when minifying, linear filtering when magnifying
    	 GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
    			 GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
    	 GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
    			 GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    	
    	 // Set wrap mode for S/T axes
    	 GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
    			 GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    	 // Clamping keeps edge samples from wrapping to the opposite side of the texture.
    	 GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
    			 GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    	 
    	 
    	 // A size still at -1 means setImageSize has not supplied the image size yet.
    	 if (DebugManager.getDebugEnabled() && 
					(imageWidth == -1 || imageHeight == -1)) {
    			DebugManager.logDebug("QuadBaseSFX", 
				"Called onSurfaceCreated before setting the texture bitmap");
    	 }
				
		// CREATE AN INITIAL EMPTY TEXTURE 
		int potWidth = ShaderUtils.nextPowerOfTwo(imageWidth);
		int potHeight = ShaderUtils.nextPowerOfTwo(imageHeight);
		
		try {
			Bitmap b = Bitmap.createBitmap(potWidth, potHeight, bitmapConfig);
			// GLUtils.texImage2D takes format and type from the bitmap's config, giving the 5-6-5
			// storage that uploadBitmap writes into.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
			ShaderUtils.checkGlError("Bitmap textimage2D");
		} catch (OutOfMemoryError e1) {
			DebugManager.reportExceptionWithMessage(e1, "QuadBaseSFX", 
					"OOM error when creating initial texture for opengl");
			// A texture without storage is not marked created, so render draws nothing.
			textureCreated = false;
			return;
		}
		
		textureCreated = true;
	}

	
}
