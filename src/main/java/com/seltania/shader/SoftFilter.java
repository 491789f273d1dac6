/*
 * Overrides only getShaderResId, so the effect's behaviour is QuadShaderEffect's with this raw
 * resource; the context passes straight through.
 */
package com.seltania.shader;

import android.content.Context;

import com.seltania.photosequence.ShaderIds;

/**
 * Quad effect whose fragment body comes from the softFilter resource.
 */
public final class SoftFilter extends QuadShaderEffect {

	public SoftFilter(Context c) {
		super(c);
	}

	@Override
	protected final int getShaderResId() {
		return ShaderIds.softFilter;
	}
}
