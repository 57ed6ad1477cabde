/*
 * Loads typefaces from font files bundled in the app's assets, reached through the application
 * context stored in AppSettings. That context must be set before any method here is called. Each
 * call goes through createFromAsset again, and nothing is cached in this class.
 */
package com.daldanix.core;

import android.graphics.Typeface;

import com.daldanix.beem.settings.AppSettings;

public class BeemFont {
    public static Typeface HelveticaNeueLightTypeface() {
        return Typeface.createFromAsset(AppSettings.ApplicationContext.getAssets(),
                "HelveticaNeue-Light.otf");
    }

    public static Typeface HelveticaNeueBoldTypeface() {
        return Typeface.createFromAsset(AppSettings.ApplicationContext.getAssets(),
                "HelveticaNeue-Bold.otf");
    }

    public static Typeface HelveticaNeueMediumTypeface() {
        return Typeface.createFromAsset(AppSettings.ApplicationContext.getAssets(),
                "HelveticaNeue-Medium.otf");
    }

    public static Typeface HelveticaNeueTypeface() {
        return Typeface.createFromAsset(AppSettings.ApplicationContext.getAssets(),
                "HelveticaNeue.otf");
    }
}
