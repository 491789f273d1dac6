/*
 * Pairs a bitmap with a frame index that can be changed.
 */
package com.seltania.photosequence;

import android.graphics.Bitmap;

final class FrameBitmap {
    private int index = 0;
    private Bitmap bitmap = null;

    FrameBitmap(int i, Bitmap b) {
        index = i;
        bitmap = b;
    }

    final Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * recycleBitmap frees the pixel memory and clears the reference, while releaseBitmap only
     * drops the reference and leaves the bitmap usable by other holders. Both do nothing once the
     * reference is already null.
     */
    final void recycleBitmap() {
        if (this.bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    final void releaseBitmap() {
        if (this.bitmap != null) {
            bitmap = null;
        }
    }

    final void setIndex(int idx) {
        this.index = idx;
    }

    final int getIndex() {
        return index;
    }
}
