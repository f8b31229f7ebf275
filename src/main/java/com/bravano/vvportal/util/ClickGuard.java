/*
 * Debounces clicks with one static timestamp shared by the whole app, so a quick click on any
 * control counts against every other.
 */
package com.bravano.vvportal.util;

import android.os.SystemClock;

public class ClickGuard {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True for a click that comes within the interval after the last accepted one; an accepted
     * click restarts the interval.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: with the last accepted click at 1000 ms, one at 1300 is fast and one at 1500 is
        // accepted and becomes the new mark.
        if (now >= lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
