/*
 * Tells whether the device counts as a tablet, read from the current configuration each call, so
 * it follows the present screen.
 */
package com.bravano.vvportal.device;

import com.bravano.vvportal.VVPApplication;

public class DeviceHelper {

    /**
     * A device whose smallest width is at least 600dp counts as a tablet.
     */
    public static boolean isTablet() {
        return VVPApplication.instance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
