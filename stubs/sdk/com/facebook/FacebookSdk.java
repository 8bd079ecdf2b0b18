// Stands in for the Facebook SDK's entry point (com.facebook.FacebookSdk), which no registry here
// serves. The app calls it once as FacebookSdk.a(context) at start; the stand-in only logs it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Initialises the SDK. */
    public static void a(Context context) {
        Log.i("FacebookSdk", "initialised");
    }
}
