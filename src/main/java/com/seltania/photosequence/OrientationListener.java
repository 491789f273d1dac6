/*
 * Sensor callback that stores in PhotoSequence.lastUiState a snapped angle combining the device
 * tilt with the current screen rotation; detection failures are logged rather than thrown.
 */
package com.seltania.photosequence;

import android.content.Context;
import android.os.Build;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {

	final PhotoSequence photoSequence;

	public void onOrientationChanged(int orientation)
	{
		// -1 is OrientationEventListener.ORIENTATION_UNKNOWN, which the sensor reports when the
		// device lies flat; lastUiState is left unchanged.
		if (orientation == -1)
		{
			return;
		}
		
		int orientationTmp = 0;
		photoSequence.lastUiState = PhotoSequence.snapToRightAngle(orientation);
		
		try
        {
            // Display.getRotation exists from API 8 on; its 0 to 3 result times 90 gives degrees,
            // so a rotation of 1 adds 90.
            if(Build.VERSION.SDK_INT > 7)
            {
            	orientationTmp = 90 * photoSequence.getWindowManager().getDefaultDisplay().getRotation();
            } else
            {
            	try
                {
            		// On older platforms only landscape (2) versus other is known, so landscape
            		// adds 90 and anything else adds 0.
            		int orient = photoSequence.getResources().getConfiguration().orientation;
					if (2 == orient)
					{
						orientationTmp = 90;
					}
                }
                catch(Exception e)
                {
                    photoSequence.logException(e, "PhotoSequence", "Unable to detect activity orientation.");
                }
            }
		}
		
		catch (Exception e)
        {
            photoSequence.logException(e, "PhotoSequence", "Error while ajusting orientation based on screen");
        }
		
		// If detection failed, orientationTmp stays 0, and only the snapped sensor value is
		// snapped again.
		photoSequence.lastUiState = PhotoSequence.snapToRightAngle(orientationTmp + photoSequence.lastUiState);
	}

	public OrientationListener(PhotoSequence photoseq, Context cont)
	{
		super(cont);
		photoSequence = photoseq;
	}
}
