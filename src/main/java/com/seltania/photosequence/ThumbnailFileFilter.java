package com.seltania.photosequence;

import java.io.File;
import java.io.FileFilter;

/**
 * Thumbnail file filter.
 * 
 */
final class ThumbnailFileFilter implements FileFilter {
    /**
     * Parent instance.
     */
    final SequenceGridAdapter adapter;

    /**
     * Constructor.
     * 
     * @param adapter
     */
    ThumbnailFileFilter(SequenceGridAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Accept only JPEG thumbnail files, but not the mini one.
     */
    public final boolean accept(File file) {
        // The checks are case-sensitive, e.g. PS003.jpg is accepted, while PS003_m.jpg and
        // PS003.JPG are rejected.
        return !file.isDirectory() &&
        // Don't list mini thumbnails
                !file.getName().endsWith("_m.jpg") &&
                // Only list JPEG files...
                 file.getName().endsWith(".jpg");
    }
}
