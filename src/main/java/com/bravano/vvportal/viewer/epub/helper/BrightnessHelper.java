/*
 * Sets the brightness of one activity's window only, leaving the system brightness setting as it
 * is.
 */
package com.bravano.vvportal.viewer.epub.helper;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessHelper {

    /**
     * Sets the brightness of the activity's window, from 0 to 255.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Scales the 0 to 255 value to the window's 0 to 1 range; 255 gives 1.0 and 51 gives 0.2.
        params.screenBrightness = brightness / 255.0f;
        activity.getWindow().setAttributes(params);
    }
}
