/*
 * QuadShaderEffect whose only customisation is the shader resource id ShaderIds.shaderSfxAB;
 * everything else comes from the base class.
 */
package com.seltania.shader;

import android.content.Context;

import com.seltania.photosequence.ShaderIds;

public final class ShaderSFXAB extends QuadShaderEffect
{
    public ShaderSFXAB(Context context)
    {
        super(context);
    }


    @Override
    protected final int getShaderResId() 
    {
        return ShaderIds.shaderSfxAB;
    }
}
