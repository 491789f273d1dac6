/*
 * Item click handler for the value list of the selected camera setting. It reaches the activity
 * through the SettingsItemClickListener that created it. The "previewsize" setting is applied only
 * if the activity allows the chosen position, and then the panel closes; a refused choice shows
 * dialog 10. Any other setting is applied at once and the list stays open.
 */
package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;

import com.seltania.camera.CameraOption;

final class SettingsDetailClickListener implements AdapterView.OnItemClickListener {

	protected SettingsItemClickListener settingsListener;

	protected SettingsDetailClickListener(final SettingsItemClickListener settingsListener) {
		this.settingsListener = settingsListener;
	}

	public final void onItemClick(final AdapterView<?> parent,
			final View view, final int pos, final long id) {
		// An index of -1 means no setting is selected, so the click is only logged.
		if (settingsListener.activity.selectedSettingIndex == -1) {
			PhotoSequence
					.logDebug("PhotoSequence",
							"Warning, we should not have camera settings state == -1 in settings details");
		} else {
			CameraOption cs = settingsListener.activity.cameraSettings
					.get(settingsListener.activity.selectedSettingIndex);
			if (cs.getTitle().equals("previewsize")) {
				if (settingsListener.activity.canApplySetting(cs, pos)) {
					settingsListener.activity.applySetting(cs, pos);
					settingsListener.activity.handleBackPress();
				} else {
					settingsListener.activity.showDialog(10);
				}
			} else {
				// Other settings take effect without closing the panel, so several values can be
				// tried in turn.
				settingsListener.activity.applySetting(cs, pos);
			}
		}
	}
}
