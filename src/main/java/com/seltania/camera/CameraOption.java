/*
 * Describes one camera setting as an id, display title, current value, optional list of choices
 * and icon resource; the static lists name the parameter and shutter keys and the allowed quality,
 * power and facing values.
 */
package com.seltania.camera;

import java.util.Arrays;
import java.util.List;

public final class CameraOption {

	// keys list
	public static final List<String> PARAM_KEYS =
			Arrays.asList("previewsize", "flashmode", "focusmode", "coloreffect", "exposurecompensation",
					"whitebalance", "antibanding");
	/**
	 * Arrays.asList returns fixed-size lists, so none of these constants can have entries added or
	 * removed.
	 */
	public static final List<String> SHUTTER_KEYS =
			Arrays.asList("shutterspeed", "shuttersound");

	// values list
	public static final List<String> QUALITY_VALUES =
			Arrays.asList("100", "90", "80", "70", "60", "50", "40", "30", "20", "10");
	/**
	 * Both quality lists run from 100 down to 10 in steps of 10.
	 */
	public static final List<String> QUALITY_LEVELS =
			Arrays.asList("100", "90", "80", "70", "60", "50", "40", "30", "20", "10");
	public static final List<String> POWER_MODES =
			Arrays.asList("on", "off");
	public static final List<String> CAMERA_FACING =
			Arrays.asList("back", "front");

	// member variables
	private String id;
	private String title;
	private String value;
	private List options = null;
	private int iconRes;

	// constructor
	public CameraOption(String id, String title, String value, List options, int iconRes) {
		this.id = id;
		this.title = title;
		this.value = value;
		this.options = options;
		// Any negative icon id, such as -1, falls back to the platform star drawable.
		if (iconRes < 0) {
			this.iconRes = android.R.drawable.btn_star;	// static icon
		} else {
			this.iconRes = iconRes;
		}
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getId() {
		return id;
	}
	public final String getTitle() {
		return title;
	}
	public final String getValue() {
		return value;
	}
	public final List getOptions() {
		return options;
	}
	public final int getIconRes() {
		return iconRes;
	}
}
