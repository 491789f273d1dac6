/*
 * QuadShaderEffect whose only customisation is the shader resource id ShaderIds.shaderSfxA;
 * everything else comes from the base class.
 */
package com.seltania.shader;

import android.content.Context;

import com.seltania.photosequence.ShaderIds;

public final class ShaderSFXA extends QuadShaderEffect
{
    public ShaderSFXA(Context context)
    {
        super(context);
    }


    @Override
    protected final int getShaderResId() 
    {
        return ShaderIds.shaderSfxA;
    }
}
