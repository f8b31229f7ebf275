/*
 * Base activity for viewer screens, holding a night mode flag that panels can set and read through
 * their activity field.
 */
package com.bravano.vvportal.viewer.base;

import android.app.Activity;

/**
 * Base of the viewer screens, as their panels see them.
 */
public class ViewerActivity extends Activity {
    // 夜间模式
    public boolean nightMode;

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }
}
