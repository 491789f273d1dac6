/*
 * Re-exports every raw resource id from R, not only shaders; the class gathers all raw resources
 * under the names callers use.
 */
package com.seltania.photosequence;

/** Resource ids (raw) under the names the code uses. */
public final class ShaderIds {
	/**
	 * The Filter ids are what the QuadShaderEffect subclasses return from getShaderResId, one id
	 * per class.
	 */
	public static final int blurFilter = R.raw.blur_filter;
	public static final int blurSfx = R.raw.blur_sfx;
	public static final int brickFilter = R.raw.brick_filter;
	public static final int bumpyFilter = R.raw.bumpy_filter;
	/**
	 * A sound, not a shader. It sits here because every raw resource id goes in this class.
	 */
	public static final int defaultSound = R.raw.default_sound;
	public static final int edgeFilter = R.raw.edge_filter;
	public static final int grainFilter = R.raw.grain_filter;
	public static final int hazeFilter = R.raw.haze_filter;
	public static final int invertFilter = R.raw.invert_filter;
	public static final int lofiFilter = R.raw.lofi_filter;
	public static final int noiseFilter = R.raw.noise_filter;
	public static final int paperFilter = R.raw.paper_filter;
	public static final int passthroughFilter = R.raw.passthrough_filter;
	public static final int pencilFilter = R.raw.pencil_filter;
	/**
	 * The three QUAD ids use constant-style names, unlike the rest; nothing in this class ties
	 * them to the filter ids.
	 */
	public static final int QUAD_BASE = R.raw.quad_base;
	public static final int QUAD_TYPE_ONE = R.raw.quad_type_one;
	public static final int QUAD_TYPE_TWO = R.raw.quad_type_two;
	public static final int sepiaFilter = R.raw.sepia_filter;
	public static final int shaderSfxA = R.raw.shader_sfx_a;
	public static final int shaderSfxAB = R.raw.shader_sfx_ab;
	public static final int shaderSfxB = R.raw.shader_sfx_b;
	public static final int sharpenFilter = R.raw.sharpen_filter;
	public static final int sketchFilter = R.raw.sketch_filter;
	public static final int softFilter = R.raw.soft_filter;
	public static final int vignetteFilter = R.raw.vignette_filter;
	public static final int vintageFilter = R.raw.vintage_filter;
}
