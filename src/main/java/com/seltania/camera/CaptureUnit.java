/*
 * Describes a capture target as an index, name, output folder, file and prefix, all fixed at
 * construction with no setters; SaveFrameTask reads only the folder when naming saved pictures.
 */
package com.seltania.camera;

import java.io.File;

public final class CaptureUnit {
	// member variables
	private int index = 0;
    private File file = null;
    private String name = null;
    private File folder = null;
	private String prefix = null;

	// constructors
	public CaptureUnit(int index, final String name, final File folder, final File file, final String prefix) {
		this.index = index;
		this.name = name;
		this.folder = folder;
		this.file = file;
		this.prefix = prefix;
	}

	public final int getIndex() {
		return index;
	}

	public final File getFile() {
		return file;
	}

	public final String getName() {
		return name;
	}

	public final String getPrefix() {
		return prefix;
	}

	public final File getFolder() {
		return folder;
	}
}
