/*
 * Stores the reader's background color and brightness in the private SharedPreferences file named
 * viewer, reached through the application instance, so it works only once the application has been
 * created. Writes use apply, which saves in the background.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.VVPApplication;

/**
 * The reader's settings, kept across opens of a book.
 */
public class PreferenceHelper {
    private static final String KEY_BACKGROUND_COLOR = "viewer_background_color";
    private static final String KEY_BRIGHTNESS = "viewer_brightness";

    private static SharedPreferences preferences() {
        return VVPApplication.instance.getSharedPreferences("viewer", Context.MODE_PRIVATE);
    }

    public static void saveBackgroundColor(String color) {
        preferences().edit().putString(KEY_BACKGROUND_COLOR, color).apply();
    }

    public static String getBackgroundColor() {
        // This default stands until a color has been saved.
        return preferences().getString(KEY_BACKGROUND_COLOR, "#f6f5f1");
    }

    public static void saveBrightness(int brightness) {
        preferences().edit().putInt(KEY_BRIGHTNESS, brightness).apply();
    }

    public static int getBrightness() {
        // Brightness uses the 0 to 255 scale that BrightnessHelper divides by; the default stands
        // until one is saved.
        return preferences().getInt(KEY_BRIGHTNESS, 128);
    }
}
