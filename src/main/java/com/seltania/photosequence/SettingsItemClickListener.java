/*
 * Item click handler for the camera settings list, switching between a closed list and an open
 * value list for one setting. Clicking the open setting again hides the value list and resets the
 * panel. Clicking another setting that has options fills the value list with a copy of its options
 * and marks that setting as selected. It also installs a SettingsDetailClickListener for the value
 * list and updates the status text and tracking. A setting with null or empty options is only
 * logged and leaves the state unchanged.
 */
package com.seltania.photosequence;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

final class SettingsItemClickListener implements AdapterView.OnItemClickListener {

	protected PhotoSequence activity = null;

	protected SettingsItemClickListener(final PhotoSequence activity) {
		this.activity = activity;
	}

	public final void onItemClick(final AdapterView<?> parent,
			final View view,
			final int pos,
			final long id) {
		// Clicking the selected setting again closes the value list and sets uiState to SP_STATE_SETTING.
		// Clicking another setting opens its options and sets uiState to SP_STATE_HISTORY.
		if (activity.selectedSettingIndex == pos) {
			activity.valueListContainer.setVisibility(View.GONE);
			// resume normal ui flow
			activity.resetSettingsPanel();
			activity.uiState = PhotoSequence.SP_STATE_SETTING;
		} else {
			if (activity.cameraSettings.get(pos).getOptions() != null
					&& activity.cameraSettings.get(pos).getOptions().size() > 0) {
				// The options are copied into a new list, so the adapter does not hold the
				// setting's own collection.
				ArrayList<?> values = new ArrayList<Object>(activity.cameraSettings
						.get(pos).getOptions());
				@SuppressWarnings({ "rawtypes", "unchecked" })
				ArrayAdapter<?> adapter = new ArrayAdapter(parent.getContext(),
						LayoutIds.listItem, values);
				activity.valueList.setAdapter(adapter);
				activity.valueListContainer.setVisibility(View.VISIBLE);
				// Each open gets a new detail listener that points back to this listener and so to
				// the same activity.
				activity.valueList.setOnItemClickListener(new SettingsDetailClickListener(this));
				// Invalidating the settings adapter lets the settings list redraw for the new
				// selection.
				activity.settingsAdapter.notifyDataSetInvalidated();
				activity.selectedSettingIndex = pos;

				if (activity.statusText != null) {
					activity.statusText
							.setText(activity.cameraSettings.get(pos).getId());
				}
				// selectedSettingIndex was just set to pos, so this tracks the title of the
				// clicked setting.
				activity.trackEvent("PhotoSettings", activity.cameraSettings.get(activity.selectedSettingIndex).getTitle(), "", 0);
				activity.uiState = PhotoSequence.SP_STATE_HISTORY;
			} else {
				PhotoSequence.logDebug("PhotoSequence",
						"Nothing to choose for setting "
								+ activity.cameraSettings.get(pos).getId());
			}
		}
	}

}
