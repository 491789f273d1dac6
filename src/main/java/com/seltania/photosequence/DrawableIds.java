/*
 * Re-exports drawable ids from the generated R class under the names the calling code uses. The
 * constant's name and the resource file's name can differ in case style, as brokenThumbnail does
 * from broken_thumbnail.
 */
package com.seltania.photosequence;

/** Resource ids (drawable) under the names the code uses. */
public final class DrawableIds {
	public static final int brokenThumbnail = R.drawable.broken_thumbnail;
	/**
	 * Renaming a drawable file changes only the R field on the right; the constant name, which
	 * callers use, can stay as it is.
	 */
	public static final int delete_action_icon = R.drawable.delete_action_icon;
	public static final int frameBackground = R.drawable.frame_background;
	public static final int fx_action_icon = R.drawable.fx_action_icon;
	public static final int fx_button_selected = R.drawable.fx_button_selected;
	/**
	 * Each icon-prefixed id needs a drawable file of that name, or R lacks the field and the build
	 * fails.
	 */
	public static final int iconAntibanding = R.drawable.icon_antibanding;
	public static final int iconColorEffect = R.drawable.icon_color_effect;
	public static final int iconExposure = R.drawable.icon_exposure;
	public static final int iconFlashMode = R.drawable.icon_flash_mode;
	public static final int iconFocusMode = R.drawable.icon_focus_mode;
	public static final int iconPreviewSize = R.drawable.icon_preview_size;
	public static final int iconWhiteBalance = R.drawable.icon_white_balance;
	public static final int layout_action_icon = R.drawable.layout_action_icon;
	public static final int progressBar = R.drawable.progress_bar;
	public static final int save_action_icon = R.drawable.save_action_icon;
	public static final int save_progress = R.drawable.save_progress;
	public static final int selectedBackground = R.drawable.selected_background;
	public static final int share_action_icon = R.drawable.share_action_icon;
	public static final int shutter_sound = R.drawable.shutter_sound;
	public static final int shutter_speed = R.drawable.shutter_speed;
	/**
	 * The three shutter ids, idle, outside and pressed, are separate drawable resources, one per
	 * name.
	 */
	public static final int shutterIdle = R.drawable.shutter_idle;
	public static final int shutterOutside = R.drawable.shutter_outside;
	public static final int shutterPressed = R.drawable.shutter_pressed;
}
