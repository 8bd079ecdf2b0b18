// Stands in for Google Cloud Messaging's topic subscriptions (com.google.android.gms.gcm.GcmPubSub),
// which no registry here serves. subscribe records the subscription on this device, in the
// SharedPreferences file "gcm_pubsub": the topic as key, the subscribing token as value.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context;
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        // extras is ignored, and the topic format is never checked. The real subscribe throws
        // IllegalArgumentException for a topic that does not start with /topics/.
        context.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE).edit()
                .putString(topic, registrationToken).apply();
    }
}
