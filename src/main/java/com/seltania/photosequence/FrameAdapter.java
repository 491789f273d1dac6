/*
 * List adapter that renders each ThumbnailItem as a row inflated from the layout resource given to
 * the constructor, filling the row's item_text and item_icon views. The items live in the list
 * passed to the ArrayAdapter constructor.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class FrameAdapter extends ArrayAdapter {
    final SequenceViewFrames frames;
    int layoutResId = -1;
    Context context = null;

    public FrameAdapter(SequenceViewFrames frames2, Context context, int i,
            ArrayList arraylist) {
        super(context, i, arraylist);
        frames = frames2;
        layoutResId = i;
        this.context = context;

    }

    /**
     * A new row is inflated on every call, because the recycled view argument is never reused. The
     * text color is set to white whatever the layout specifies.
     */
    @Override
    public final View getView(int i, View v, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                "layout_inflater");
        View convertView = inflater.inflate(layoutResId, viewGroup,
                false);
        TextView title = (TextView) convertView.findViewById(ViewIds.item_text);

        title.setText(((ThumbnailItem) getItem(i)).getText());
        ((ImageView) convertView.findViewById(ViewIds.item_icon))
                .setImageDrawable(((ThumbnailItem) getItem(i)).getIcon());
        title.setTextColor(Color.WHITE);
        return convertView;
    }

}
