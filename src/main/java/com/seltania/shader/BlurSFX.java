/*
 * Blur effect built on the QuadShaderEffect pipeline. Both vertex shaders pass on each vertex's
 * texture coordinate plus its eight neighbours one uVUVStep away, a 3x3 block for the
 * ShaderIds.blurSfx shader to sample. The flipped variant also negates position y. initShader runs
 * the base setup and then looks up uVUVStep, and setTextureUnit uploads texScale into it, so
 * initShader must succeed first.
 */
package com.seltania.shader;

import android.content.Context;

import android.opengl.GLES20;
import com.seltania.photosequence.ShaderIds;
import com.seltania.utils.DebugManager;

public final class BlurSFX extends QuadShaderEffect
{
    public BlurSFX(Context context)
    {
        super(context);
    }

    /**
     * Same as vertexShader except that y is negated before the MVP transform, mirroring the quad
     * vertically. For the step offsets, coordinate (0.5, 0.5) and step (0.01, 0.02) give UpLeft
     * (0.49, 0.48) and DownRight (0.51, 0.52).
     */
    protected final String flippedBlurVertexShader =
        "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +                  
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoordUpLeft;\n" +
            "varying vec2 vTextureCoordUp;\n" +
            "varying vec2 vTextureCoordUpRight;\n" +
            "varying vec2 vTextureCoordLeft;\n" +
            "varying vec2 vTextureCoord;\n" +
            "varying vec2 vTextureCoordRight;\n" +
            "varying vec2 vTextureCoordDownLeft;\n" +
            "varying vec2 vTextureCoordDown;\n" +
            "varying vec2 vTextureCoordDownRight;\n" +
            "uniform vec2 uVUVStep;\n" +                  	  // 8 bytes
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * (vec4(aPosition.x, -aPosition.y, aPosition.z, aPosition.w));\n" +
            "  vTextureCoordUpLeft = aTextureCoord + vec2(-uVUVStep.x, -uVUVStep.y);\n" +
            "  vTextureCoordUp = aTextureCoord + vec2(0.0, -uVUVStep.y);\n" +
            "  vTextureCoordUpRight = aTextureCoord + vec2(uVUVStep.x, -uVUVStep.y);\n" +
            "  vTextureCoordLeft = aTextureCoord + vec2(-uVUVStep.x, 0.0);\n" +
            "  vTextureCoord = aTextureCoord;\n" +
            "  vTextureCoordRight = aTextureCoord + vec2(uVUVStep.x, 0.0);\n" +
            "  vTextureCoordDownLeft = aTextureCoord + vec2(-uVUVStep.x, uVUVStep.y);\n" +
            "  vTextureCoordDown = aTextureCoord + vec2(0.0, uVUVStep.y);\n" +
            "  vTextureCoordDownRight = aTextureCoord + vec2(uVUVStep.x, uVUVStep.y);\n" +
            "}\n";
            
    /**
     * Nine vec2 varyings are written per vertex, so the neighbour offsets are computed once per
     * vertex and interpolated rather than per fragment.
     */
    protected final String vertexShader =
            "uniform mat4 uMVPMatrix;\n" +
                        "attribute vec4 aPosition;\n" +                  
                        "attribute vec2 aTextureCoord;\n" +
                        "varying vec2 vTextureCoordUpLeft;\n" +
                        "varying vec2 vTextureCoordUp;\n" +
                        "varying vec2 vTextureCoordUpRight;\n" +
                        "varying vec2 vTextureCoordLeft;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "varying vec2 vTextureCoordRight;\n" +
                        "varying vec2 vTextureCoordDownLeft;\n" +
                        "varying vec2 vTextureCoordDown;\n" +
                        "varying vec2 vTextureCoordDownRight;\n" +
                        "uniform vec2 uVUVStep;\n" +                  	  // 8 bytes
                        "void main() {\n" +
            	"  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoordUpLeft = aTextureCoord + vec2(-uVUVStep.x, -uVUVStep.y);\n" +
            "  vTextureCoordUp = aTextureCoord + vec2(0.0, -uVUVStep.y);\n" +
            "  vTextureCoordUpRight = aTextureCoord + vec2(uVUVStep.x, -uVUVStep.y);\n" +
            "  vTextureCoordLeft = aTextureCoord + vec2(-uVUVStep.x, 0.0);\n" +
            "  vTextureCoord = aTextureCoord;\n" +
            "  vTextureCoordRight = aTextureCoord + vec2(uVUVStep.x, 0.0);\n" +
            "  vTextureCoordDownLeft = aTextureCoord + vec2(-uVUVStep.x, uVUVStep.y);\n" +
            "  vTextureCoordDown = aTextureCoord + vec2(0.0, uVUVStep.y);\n" +
            "  vTextureCoordDownRight = aTextureCoord + vec2(uVUVStep.x, uVUVStep.y);\n" +
                    "}\n";
    
    @Override
    protected final String getPlainVertexShader() 
    {
        return vertexShader;
    }
    
    @Override
    protected final String getFlippedVertexShader() 
    {
        return flippedBlurVertexShader;
    }
    
    @Override
    protected final int getShaderResId() 
    {
        return ShaderIds.blurSfx;
    }
    
    /**
     * Location of the uVUVStep uniform, set by initShader. It stays 0 until then, and
     * setTextureUnit uses it as is.
     */
    protected int uvStepLocation;
    
    /**
     * Returns 0 on success. It returns 1 when the device reports no varying vectors, and the base
     * class's code when that setup fails. It returns 3 when shaderInfo is null after base setup,
     * and 9 when uVUVStep is missing from the linked program.
     */
    @Override
    protected final int initShader()
    {
    	int lerror = 0;
    	if (ShaderUtils.getMaxVaryingVectors() <= 0)
    	{
    		lerror = 1;
    	}
    	else
    	{
	    	lerror = super.initShader();
	    	
	    	if (lerror == 0)
	    	{
		    	if (shaderInfo != null)
		    	{
			    	uvStepLocation = GLES20.glGetUniformLocation(shaderInfo.program, "uVUVStep");
			    	// glGetUniformLocation returns -1 for a name the linked program does not
			    	// expose, and that case is mapped to code 9.
			    	ShaderUtils.checkGlError("glGetUniformLocation uVUVStep");
			        if (uvStepLocation == -1)
			        	lerror = 9;
		    	}
		    	else
		    	{
		    		DebugManager.reportError("BlurSFX",  "Invalid shaderinfo. InitShader base class before grabbing shader info");
		    		lerror = 3;
		    	}
	    	}
    	}
    	
    	return lerror;
    }

    @Override
    public final void setTextureUnit()
    {
    	super.setTextureUnit();
    	// Uploads one vec2 from texScale at offset 0 as the step. Its first two values set the
    	// horizontal and vertical neighbour distance in texture coordinates.
    	GLES20.glUniform2fv(uvStepLocation, 1, texScale, 0);
        ShaderUtils.checkGlError("glUniform2fv UV step");
    }
}
