/*
 * Keeps the running Application in a static field from onCreate on; anything reading instance
 * before then gets null.
 */
package com.bravano.vvportal;

import android.app.Application;

/**
 * The app's Application; {@link #instance} is the app context that static helpers use.
 */
public class VVPApplication extends Application {
    public static VVPApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
