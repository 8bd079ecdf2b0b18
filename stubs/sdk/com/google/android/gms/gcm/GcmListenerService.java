// Stands in for Google Cloud Messaging's receiving service
// (com.google.android.gms.gcm.GcmListenerService), which no registry here serves. Starting it with
// an Intent whose extras hold a message delivers that message: "from" is the sender, the other
// extras are the data passed to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any Intent with extras counts as a message, whatever its action. The real service checks
        // the action and message type first.
        Bundle data = intent == null ? null : intent.getExtras();
        if (data != null) {
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
