/*
 * Immutable bundle of three GL handles, so that one value carries a linked program together with
 * the two shaders it was built from.
 */
package com.seltania.shader;

/**
 * Handles of a linked program and its two shaders, as made by ShaderUtils.createProgram.
 */
final class ShaderProgram {
	final int program;
	final int vertexShader;
	final int fragmentShader;

	ShaderProgram(int program, int vertexShader, int fragmentShader) {
		this.program = program;
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
	}
}
