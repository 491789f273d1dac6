/*
 * File filter that keeps only directories whose names the gallery's formatDate accepts with both
 * flag values; plain files, and directories whose names make either call throw, are rejected, and
 * each rejected directory is logged.
 */
package com.seltania.photosequence;

import java.io.File;
import java.io.FileFilter;

/**
 * Sequence directory filter.
 * 
 */
final class SequenceDirectoryFilter implements FileFilter {
    /**
     * Parent gallery instance.
     */
    final SequenceGallery gallery;

    /**
     * Constructor.
     * 
     * @param gallery
     */
    SequenceDirectoryFilter(SequenceGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * Accept only valid date based directories.
     */
    public final boolean accept(File file) {
        boolean exists = true;

        if (file.isDirectory()) {
            try {
                // The formatted text is discarded: both calls serve only as a check, and a throw
                // from either one rejects the directory.
                gallery.formatDate(file.getName(), false);
                gallery.formatDate(file.getName(), true);
            } catch (Exception e) {
                gallery.logException(e, "SequenceGallery",
                        "Found a directory that is not converible to a timestamp: "
                                + file.getName());
                exists = false;
            }
        } else {
            exists = false;
        }
        return exists;
    }
}
