/*
 * Re-exports ten layout ids from R. Each must match a layout file, or the R field is absent and
 * the build fails.
 */
package com.seltania.photosequence;

/** Resource ids (layout) under the names the code uses. */
public final class LayoutIds {
	public static final int fx_list_item = R.layout.fx_list_item;
	public static final int galleryItem = R.layout.gallery_item;
	public static final int listItem = R.layout.list_item;
	public static final int main = R.layout.main;
	public static final int popup = R.layout.popup;
	public static final int popupItem = R.layout.popup_item;
	public static final int sequence_view_frames = R.layout.sequence_view_frames;
	public static final int sequenceGallery = R.layout.sequence_gallery;
	public static final int sequencePick = R.layout.sequence_pick;
	public static final int settingItem = R.layout.setting_item;
}
