/*
 * Only logs kits; Fabric.with initializes them.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Fabric SDK start-up: it logs the kits it is given and starts nothing. */
public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getSimpleName());
        }
    }
}
