// Stands in for Google Play services' advertising ID client
// (com.google.android.gms.ads.identifier.AdvertisingIdClient), which no registry here serves. This
// device has no advertising-ID provider, so getAdvertisingIdInfo fails as it does on such a device,
// and callers take their fallback id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("no advertising ID provider on this device");
    }

    public static final class Info {

        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
