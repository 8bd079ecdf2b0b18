/*
 * Keeps one process-wide helper that starts push registration and listens locally for
 * "registrationComplete". start installs a fresh receiver and launches RegistrationIntentService
 * only when Google Play Services reports success. The receiver unregisters itself once the saved
 * "sentTokenToServer" flag is true, which RegistrationIntentService stores before it broadcasts.
 */
package com.brinedor.speed.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class RegistrationBroadcastManager {
	private static RegistrationBroadcastManager instance = null;
	
	private BroadcastReceiver receiver;
	private boolean registered;
	private Context context;
	
	private RegistrationBroadcastManager(Context context){
		this.context = context;
	}
	
	/**
	 * The context of the first call is kept. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static RegistrationBroadcastManager getInstance(Context context){
		if(instance == null){
			instance = new RegistrationBroadcastManager(context);
		}
		return instance;
	}
	
	public void start(){
		// Drops the previous receiver so that repeated start calls never leave two receivers
		// listening.
		if(registered){
			unregisterReceiver();
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean sentToken = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false);
				if(sentToken){
					unregisterReceiver();
				}
			}
		};
		
		registerReceiver();
		// Without Play Services the receiver stays registered but no registration runs.
		if (isPlayServicesAvailable()) {
			Log.i("aaa", "RegistrationIntentService start!");
			Intent intent = new Intent(context, RegistrationIntentService.class);
			context.startService(intent);
		}
	}
	
	/**
	 * Returns whether Google Play Services is available on the device.
	 */
	private boolean isPlayServicesAvailable() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(context);

		if (result != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}
	
	public void registerReceiver(){
		// The flag makes repeated calls register the current receiver only once.
		if(!registered){
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(
					"registrationComplete"));
			registered = true;
		}
	}
	
	public void unregisterReceiver(){
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		registered = false;
	}
}
