/*
 * Holds one static flag for the viewer panels, shared by the whole process and lost when it ends.
 */
package com.bravano.vvportal.viewer.base;

public class ViewerSettings {
    // While set, taps on the page neither show nor hide the viewer panel.
    public static boolean panelDisabled;
}
