/*
 * Restarts registration whenever the instance ID token is refreshed, by starting
 * RegistrationIntentService to fetch and send a new token.
 */
package com.brinedor.speed.message;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
	}
}
