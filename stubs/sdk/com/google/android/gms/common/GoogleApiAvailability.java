// Stands in for Google Play services' availability check
// (com.google.android.gms.common.GoogleApiAvailability). The stand-ins in com.google.android.gms
// do the services' work on this device, so they are available: SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * The context is ignored, and no installed Play services are checked. The answer is fixed.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
