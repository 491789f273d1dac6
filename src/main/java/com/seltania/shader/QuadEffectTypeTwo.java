/*
 * Quad effect that takes its fragment shader body from the QUAD_TYPE_TWO raw resource and inherits
 * everything else.
 */
package com.seltania.shader;

import android.content.Context;

import com.seltania.photosequence.ShaderIds;

public final class QuadEffectTypeTwo extends QuadShaderEffect {

	public QuadEffectTypeTwo(Context c) {
		super(c);
	}

	@Override
	protected final int getShaderResId() {
		return ShaderIds.QUAD_TYPE_TWO; 
	}
	
	
	
}
