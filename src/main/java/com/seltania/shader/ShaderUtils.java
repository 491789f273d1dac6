/*
 * Static OpenGL ES 2.0 helpers that compile and link a vertex/fragment pair into a ShaderProgram,
 * turn an encoded shader stream into source text, report GL errors and query device limits.
 * createProgram relies on compileShader returning 0 on failure and frees the shaders it compiled
 * when no program results. checkGlError reads errors only while DebugManager error logging is on.
 */
package com.seltania.shader;

import android.opengl.GLES20;
import com.seltania.utils.DebugException;
import com.seltania.utils.DebugManager;
import com.seltania.utils.StringDecoder;

import java.io.IOException;
import java.io.InputStream;

public final class ShaderUtils
{
	// shift key for the encoded shader files
	private static final byte[] decodeOffsets = {0, 0, 0, 0, 0, 0};


	/**
	 * Smallest power of two at or above val, found by doubling from 1. For example, 300 gives 512,
	 * 512 gives 512, and 0 or a negative value gives 1.
	 */
	public static int nextPowerOfTwo(int val)
	{
		int result = 1;
		while (result < val)
		{
			result <<= 1;
		}
		return result;
	}


	public static void checkGlError(String op) 
	{
		if (DebugManager.getErrorLogEnabled())
		{
			int error;
			// When logging is on, the first pending error is reported and thrown as a
			// RuntimeException, so the loop never reaches a second one.
			while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
			{
				DebugManager.reportError("ShaderUtils",  op + ": glError " + error);
				throw new RuntimeException(op + ": glError " + error);
			}
		}
	}


	/**
	 * Returns the shader id, or 0 when glCreateShader or compilation fails. On a compile failure
	 * the info log is reported and the shader is deleted before returning.
	 */
	private static int compileShader(int  shaderType, String source)
	{
		int shader = GLES20.glCreateShader(shaderType);
		if (shader != 0)
		{
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[]  mCompiled = new int[1]; 
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, mCompiled, 0);
			if (mCompiled[0] == 0)
			{
				DebugManager.reportError("ShaderUtils",  "Could not compile shader " + shaderType + ":");
				DebugManager.reportError("ShaderUtils",  GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}
	
	
	/**
	 * Returns a ShaderProgram holding the program and both shader ids, or null if a compile,
	 * program creation or linking fails. Instead of returning, checkGlError may throw while error
	 * logging is on.
	 */
	public static ShaderProgram createProgram(String vertexSource, String fragmentSource)
	{
		ShaderProgram returnProgram = null;
		boolean success = false;
		
		int pixelShader = 0;
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader != 0)
		{
			pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
			if (pixelShader != 0)
			{
				//create shader program
				int program = GLES20.glCreateProgram();
				checkGlError("glCreateProgram");
				if (program != 0)
				{
					GLES20.glAttachShader(program, vertexShader);                    checkGlError("glAttachShader");
					GLES20.glAttachShader(program, pixelShader);
					checkGlError("glAttachShader");
					GLES20.glLinkProgram(program);
					int[] linkStatus = new int[1];
					GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
					// A failed link is reported and the program deleted; success stays false, so
					// the cleanup below frees both shaders.
					if (linkStatus[0] != GLES20.GL_TRUE)
					{
						DebugManager.reportError("ShaderUtils",  "Could not link program: " + GLES20.glGetProgramInfoLog(program));
						GLES20.glDeleteProgram(program);
						program = 0;
					}
					else
						success = true;
				}
				if (success)
				{
					returnProgram = new ShaderProgram(program, vertexShader, pixelShader);
				}
			}
		}
		// Without a program the compiled shaders are freed; GL ignores id 0.
		if (!success)
		{
			GLES20.glDeleteShader(vertexShader);
			GLES20.glDeleteShader(pixelShader);
		}
		
		return returnProgram;
	}


	/**
	 * Reads the whole stream and turns each byte into a char by subtracting an offset from
	 * decodeOffsets, chosen by the byte's sign. It hands the text to StringDecoder.decode and
	 * reads the returned bytes as UTF-8. It returns null after reporting when decoding throws
	 * DebugException or yields null. IOException from the stream propagates, and the stream is not
	 * closed here.
	 */
	public static String readShaderSource(InputStream inFile) throws IOException
	{
		String shaderCode = "";
		byte[] buffer = new byte[1024];
		int bytesRead = 0;
		while ((bytesRead = inFile.read(buffer)) != -1)
		{
			//decode each byte using this shift sequence
			for (int i = 0; i < bytesRead; i++)
			{
				int byteval = (int)buffer[i];
				char newval = 0;

				// negative byte values are shifted into non negative space before decoding
				if (byteval >= 0)
				{
					//subtract the shift value
					char shiftval = (char) (decodeOffsets[5] - decodeOffsets[2]);
					newval = (char) ((char)byteval - shiftval);
					newval += 0;
				}
				else
				{
					// A byte of -1 becomes 255, so values 128 to 255 reach the subtraction
					// unsigned.
					byteval += 256;
					char shiftval = (char) (decodeOffsets[3] + decodeOffsets[4]);
					newval = (char) ((char)byteval - shiftval);
					newval += 0;
				}
				shaderCode = shaderCode + newval;
			}
		}

		try
		{
			buffer = StringDecoder.decode(shaderCode);
		}
		catch (DebugException e)
		{
			DebugManager.reportExceptionWithMessage(e, "ShaderUtils",   "Error: " + e.toString());
			buffer = null;
		}		
		
		shaderCode = null;
		if (buffer == null)
		{
			DebugManager.reportError("ShaderUtils",  "Invalid dfile");
		}
		else
			shaderCode = new String(buffer, "UTF8"); 
		
		return shaderCode;
	}


	/**
	 * Each limit query reads one integer from the current GL context, logs it at debug level and
	 * returns it, so a context must be current on the calling thread.
	 */
	public static int getMaxTextureSize()
	{
		int texSize[] = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, texSize, 0);
		DebugManager.logDebug("ShaderUtils", "Max GL texture size is " + texSize[0]);
		return texSize[0];
	}


	/**
	 * BlurSFX calls this and refuses setup when the value is 0 or less.
	 */
	public static int getMaxVaryingVectors()
	{
		int varyingVectors[] = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_VARYING_VECTORS, varyingVectors, 0);
		DebugManager.logDebug("ShaderUtils", "Max GL varying is " + varyingVectors[0]);
		return varyingVectors[0];
	}


	public static int getMaxRenderbufferSize()
	{
		int renderbufferSize[] = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_RENDERBUFFER_SIZE, renderbufferSize, 0);
		DebugManager.logDebug("ShaderUtils", "Max GL renderbuffer size is " + renderbufferSize[0]);
		return renderbufferSize[0];
	}



}
