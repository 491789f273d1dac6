/*
 * Overrides only getShaderResId, so the effect's behaviour is QuadShaderEffect's with this raw
 * resource; the context passes straight through unchanged.
 */
package com.seltania.shader;

import android.content.Context;

import com.seltania.photosequence.ShaderIds;

/**
 * Quad effect whose fragment body comes from the passthroughFilter resource.
 */
public final class PassthroughFilter extends QuadShaderEffect {

	public PassthroughFilter(Context c) {
		super(c);
	}

	@Override
	protected final int getShaderResId() {
		return ShaderIds.passthroughFilter;
	}
}
