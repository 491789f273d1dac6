package com.seltania.graphics;

/**
 * Holds the layout id that BrGraphicsActivity uses; it is set once, when the class loads.
 */
public final class GraphicsLayoutIds {
	// Assigned in a static block so the value is not inlined as a compile-time constant.
	public final static int graphicsLayoutId;

	static {
		graphicsLayoutId = 2130903059;
	}
}
