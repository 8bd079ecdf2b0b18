/*
 * Obtains a push token for the sender id and posts it, with device details, to a registration
 * server chosen by region. It then subscribes the token to the "global" topic. The work runs on a
 * separate thread started from onHandleIntent, and the steps run in that order. Any exception from
 * the token fetch, the server post or the subscription skips the remaining steps and stores
 * "sentTokenToServer" as false. On success the flag is stored as true before the
 * "registrationComplete" local broadcast, so a listener that reads the flag on that broadcast sees
 * the new value.
 */
package com.brinedor.speed.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.brinedor.speed.util.SpUtils;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.test.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RegistrationIntentService extends IntentService {
	private static final String TAG = "RegIntentService";
	/**
	 * Each entry is subscribed as "/topics/" plus the name.
	 */
	private static final String[] TOPICS = { "global" };
	
	/**
	 * Holds the last token fetched and is written by the worker thread.
	 */
	private String token = "";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InstanceID instanceID = InstanceID.getInstance(RegistrationIntentService.this);
						// A blocking call to the instance ID service. It throws IOException on
						// failure, which lands in the catch below.
						token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
						Log.i("aaa", "Token://"+token);
						sendTokenToServer(token);
						subscribeTopics(token);
						// apply writes to disk asynchronously, but the in-memory value is updated
						// at once for anyone reading the same preferences.
						sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
						Intent registrationComplete = new Intent("registrationComplete");
						LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);
					} catch (Exception e) {
						Log.d(TAG, "Failed to complete token refresh", e);
						sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
					}
				}
			});
			thread.start();
		} catch (Throwable e) {
			// Catches failures in creating or starting the thread itself.
			Log.d(TAG, "Failed to complete token refresh", e);
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
		}
	}

	/** Sends the registration token and device info to the push server; throws unless it answers 200. */
	private void sendTokenToServer(String token) throws IOException {
		Context context = getApplicationContext();
		
		String currentRegion = AppUtils.getCountryCode();
        String strUrl = "https://regist.push-global.example/pushregist/";
        // A country code of "cn", in any letter case, selects the other endpoint. Every other code
        // uses the global one.
        if (currentRegion.equalsIgnoreCase("cn")){
        	strUrl = "https://regist.push-cn.example/pushregist/";
        }
		HttpPost httpPost = new HttpPost(strUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("os", "android"));
		
		// The id is cached in SpUtils. When it is empty it is taken from the advertising id, and
		// if that call throws or returns nothing, from AppUtils.getFallbackId.
		String deviceUniqueID = SpUtils.getString("deviceUniqueID", "");
		if(TextUtils.isEmpty(deviceUniqueID)){
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				deviceUniqueID = adInfo.getId();
			} catch (Exception e) {
				deviceUniqueID = AppUtils.getFallbackId();
			}
		}
		if(TextUtils.isEmpty(deviceUniqueID)){
			deviceUniqueID = AppUtils.getFallbackId();
		}
		// Written back every time, so later registrations send the same id.
		SpUtils.putString("deviceUniqueID", deviceUniqueID);
		params.add(new BasicNameValuePair("fotouuid", deviceUniqueID));
		
		params.add(new BasicNameValuePair("appid", AppUtils.getAppPackageName(context)));
		params.add(new BasicNameValuePair("ver", AppUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("vernum", AppUtils.getVersionCode(context)));
		params.add(new BasicNameValuePair("osver", android.os.Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("countrycode", AppUtils.getCountryCode()));
		params.add(new BasicNameValuePair("prelang", AppUtils.getPreferredLanguage()));
		params.add(new BasicNameValuePair("devicetype", android.os.Build.DEVICE));
		params.add(new BasicNameValuePair("deviceName", android.os.Build.MODEL));
		params.add(new BasicNameValuePair("screenWidth", String.valueOf(AppUtils.getScreenWidth(context))));
		params.add(new BasicNameValuePair("screenHeight", String.valueOf(AppUtils.getScreenHeight(context))));
		// This is the token parameter, the one just fetched on the worker thread.
		params.add(new BasicNameValuePair("deviceToken", token));
		
		HttpClient httpClient = new DefaultHttpClient();	
		try {
			// Encodes all pairs as a form-urlencoded body in UTF-8.
			HttpEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			httpPost.setEntity(entity);
			
			HttpResponse response = httpClient.execute(httpPost);
			
			// Only status 200 counts as success, and its body is read and logged. Any other status
			// becomes an IOException.
			if(response.getStatusLine().getStatusCode() == 200){
				String result = EntityUtils.toString(response.getEntity());
				Log.i("aaa", "result:"+result);
			} else {
				throw new IOException("Push server answered " + response.getStatusLine());
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so that the worker thread in onHandleIntent stores the token as not sent.
			throw e;
		} finally {
			// Releases the client's connections on both success and failure.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Subscribe to any GCM topics of interest, as defined by the TOPICS
	 * constant.
	 * 
	 * @param token
	 *            GCM token
	 * @throws java.io.IOException
	 *             if unable to reach the GCM PubSub service
	 */
	private void subscribeTopics(String token) throws IOException {
		// An IOException from any subscription stops the loop and propagates, so the flag is
		// stored as false even though the server has already received the token.
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}
}
