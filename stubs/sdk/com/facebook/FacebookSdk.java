// Stands in for the Facebook SDK's entry point (com.facebook.FacebookSdk). The served SDK refuses to
// start without a Facebook app id and then talks to Facebook's servers; the app calls it once as
// FacebookSdk.sdkInitialize(context) at start, and the stand-in only logs it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Initialises the SDK. */
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialised");
    }
}
