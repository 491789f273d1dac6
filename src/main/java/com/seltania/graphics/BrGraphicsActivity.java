/*
 * Activity that, when created, shows the layout whose resource id
 * GraphicsLayoutIds.graphicsLayoutId holds.
 */
package com.seltania.graphics;

import android.app.Activity;
import android.os.Bundle;

public class BrGraphicsActivity extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(GraphicsLayoutIds.graphicsLayoutId);		
	}

}
