// Stands in for Google Play services' token-refresh service
// (com.google.android.gms.iid.InstanceIDListenerService), which no registry here serves. Starting
// it means the token is to be refreshed: it calls onTokenRefresh.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start triggers a refresh, even one with a null Intent, and the action is never
        // checked.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
