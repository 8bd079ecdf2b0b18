// Stands in for Fabric (io.fabric.sdk.android.Fabric), which no registry here serves. with() starts
// the given kits as a local recorder: it writes to the Android log, and j() tells whether it ran.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static volatile boolean initialized;

    /**
     * The context is unused, and the kits are only logged by class name, never started.
     */
    public static void with(Context context, Kit... kits) {
        initialized = true;
        for (Kit kit : kits) {
            Log.i("Fabric", "with " + kit.getClass().getSimpleName());
        }
    }

    /** Whether with() has run. */
    public static boolean j() {
        return initialized;
    }
}
