// Stands in for the DU ad SDK's network init (com.duapps.ad.base.a_2, named as the app calls it),
// which is not a public package. The stand-in only logs the call.
package com.duapps.ad.base;

import android.content.Context;
import android.util.Log;

public final class a_2 {

    private a_2() {
    }

    /** Initialises the SDK with its placement config (JSON). */
    public static void a(Context context, String config) {
        Log.i("DuAdNetwork", "initialised: " + config);
    }
}
