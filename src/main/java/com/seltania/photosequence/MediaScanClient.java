package com.seltania.photosequence;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.seltania.utils.DebugManager;

/**
 * Client class for media scan connector.
 * 
 */
final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * The media scanner instance.
     */
    MediaScannerConnection scanner;

    /**
     * The mime type set upstream.
     */
    private final String mimeType;

    /**
     * The file path set upstream.
     */
    private final String filePath;

    /**
     * @param path
     *            the file to scan
     */
    public MediaScanClient(String path) {
        // The scanner field is not set here. It must be assigned before the connection is made,
        // because both callbacks dereference it. A null MIME type lets the scanner infer the type
        // from the file extension.
        super();

        // the MIME type notation of the item you want to add
        this.mimeType = null;
        this.filePath = path;
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onMediaScannerConnected()
     */
    @Override
    public final void onMediaScannerConnected() {
        // when the connection is ready, start the scan
        scanner.scanFile(filePath, mimeType);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.media.MediaScannerConnection.OnScanCompletedListener#onScanCompleted(java.lang.String,
     *      android.net.Uri)
     */
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // A null uri means the scan produced no media entry. It is only reported, and disconnect
        // still follows.
        if (uri == null) {
            DebugManager.reportError("PhotoSequence.AndroidUtils",
                    "Media scanning failed for file " + path);
        }

        // When the scan is complete, disconnect from MediaScanner
        scanner.disconnect();
    }
}
