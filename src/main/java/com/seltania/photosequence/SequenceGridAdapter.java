package com.seltania.photosequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * This is the sequence grid adapter.
 * 
 */
final class SequenceGridAdapter extends ArrayAdapter {
    /**
     * Parent gallery instance.
     */
    final SequenceGallery gallery;

    /**
     * The resource id for the rendering layout.
     */
    int layoutResource = -1;
    /**
     * Context for rendering function.
     */
    Context context = null;

    /**
     * Constructor.
     * 
     * @param gallery
     * @param con
     * @param res
     * @param content
     */
    public SequenceGridAdapter(SequenceGallery gallery, Context con, int res,
            ArrayList<SequenceInfo> content) {
        // res serves both as the superclass resource and as the layout inflated in getView.
        super(con, res, content);
        this.gallery = gallery;
        layoutResource = res;
        context = con;
    }

    /**
     * Render the view
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // Inflate only when no recycled row is offered. attachToRoot is false because the adapter
        // view adds the row itself.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(layoutResource, parent, false);
        }

        View v = null;
        String text = null;

        // Get title textView. The landscape row has none: the gallery's onItemSelected writes the
        // screen's info bar for the selected sequence.
        v = itemView.findViewById(ViewIds.sequenceTitle);

        if (v != null) {
            // A directory name formatDate cannot parse shows "---" instead of failing the row.
            try {
                text = gallery.formatDate(
                        ((SequenceInfo) getItem(position)).getName(), false);
            } catch (Exception e) {
                gallery.logException(e, "SequenceGallery",
                        "Invalid sessiontitle exception: " + e.toString());
                text = "---";
            }

            ((TextView) v).setText(text);
        }

        // Reusing v variable for subtitle view
        v = itemView.findViewById(ViewIds.sequenceSubtitle);

        if (v != null) {
            try {
                text = gallery.formatDate(
                        ((SequenceInfo) getItem(position)).getName(), true);
            } catch (Exception e) {
                gallery.logException(e, "SequenceGallery",
                        "Invalid session subtitle exception: "
                                + e.toString());
                text = "---";
            }

            ((TextView) v).setText(text);
        }

        // Get list of thumbnail files.
        File dir = ((SequenceInfo) getItem(position)).getDirectory();

        SequenceGallery.logDebug("SequenceGallery",
                "Grabbing thumbnail image for dir " + dir.toString()
                        + " index 0");
        // Only the first matching file is used. listFiles gives no order, so with several
        // thumbnails the one shown is unspecified.
        File[] thumbnailFiles = dir.listFiles(new ThumbnailFileFilter(this));

        Bitmap bitmap = null;
        // With no thumbnail, or no folder to list, the bundled broken-thumbnail image is shown. An
        // event is logged every time the row is rendered.
        if (thumbnailFiles == null || thumbnailFiles.length <= 0) {
            SequenceGallery.logDebug("SequenceGallery",
                    "Unable to get thumbnail for index: 0");
            SequenceGallery.logEvent(gallery, "PhotoGallery",
                    "GalleryBrokenThumbnail", "");
            bitmap = BitmapFactory.decodeResource(gallery.getResources(),
                    DrawableIds.brokenThumbnail);
        } else {
            bitmap = AndroidUtils.decodeRotatedBitmap(thumbnailFiles[0]
                    .toString());
        }
        ((ImageView) itemView.findViewById(ViewIds.sequenceThumbnail)).setImageBitmap(bitmap);

        // Returns the recycled view when one was passed, otherwise the newly inflated one.
        return itemView;
    }
}
