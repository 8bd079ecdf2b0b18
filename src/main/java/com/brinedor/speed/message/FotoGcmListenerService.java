/*
 * Handles incoming push messages. It starts crash reporting, reads a non-empty "message" from the
 * payload and falls back to the app name when the title is missing. It then dispatches on the
 * "fototype" value: 1 gives a plain text notification and 2 gives an update offer. Parsed values
 * are kept in instance fields, so the handlers read the title, message and context set earlier in
 * the same onMessageReceived call instead of taking parameters. Both paths post a notification
 * under id 0, whose click and dismiss broadcasts go to NotificationReceiver. Analytics events
 * record each received type and each update decision.
 */
package com.brinedor.speed.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.brinedor.speed.EventLogger;
import com.brinedor.speed.test.R;
import com.brinedor.speed.util.AppUtils;
import com.brinedor.speed.util.json.SafeJsonUtils;
import com.brinedor.speed.receiver.NotificationReceiver;
import com.google.android.gms.gcm.GcmListenerService;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FotoGcmListenerService extends GcmListenerService {
	private final String STATUS_TAG = "GCMMessageStatus";
	private static final String TAG = "aaa";
	
	/**
	 * The fields below are filled by onMessageReceived and handleUpdateMessage and read by the
	 * notification methods, so they must be set before either show method runs.
	 */
	private String message;
	private String title;
	private Context context;
	
	
	private int versionNumber = 0;
	/**
	 * Starts at 1. A "fototype" that fails to parse leaves the value from the last message, which
	 * is 1 if none came before.
	 */
	private int messageType = 1;
	private String url;
	private String description;
	
	@Override
	public void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);
		try {
			// Initialises crash reporting on each message. A failure is only printed, so it cannot
			// stop the notification.
			Fabric.with(this, new Crashlytics());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.i(TAG, "GcmReceived");
		
		if(data != null){
			// Stored so the helper methods can reach resources and system services without a
			// parameter.
			context = this;
			
			message = data.getString("message");
			
			// A payload without message text is dropped here, before any notification or analytics
			// event.
			if(TextUtils.isEmpty(message)){
				return;
			}
			
			title = data.getString("title");
			if(TextUtils.isEmpty(title)){
				title = getString(R.string.app_name);
			}
			
			// The default "1" applies only when the key is absent or mapped to null. An empty
			// value is caught just below.
			String typeText = data.getString("fototype", "1");
			if(TextUtils.isEmpty(typeText)){
				messageType = 1;
				Log.i(TAG, "//messageTypenull:"+messageType);
			}else{
				try {
					// For example "2" selects the update path, while "abc" throws, the empty catch
					// swallows it and messageType stays as it was.
					messageType = Integer.parseInt(typeText);
					Log.i(TAG, "//messageType:"+messageType);
				} catch (Throwable e) {}
			}
			
			if (from.startsWith("/topics/")) {
				// message received from some topic.
			}else{}
			
			// Types other than 1 and 2 fall through with no notification but are still counted in
			// the analytics event below.
			switch(messageType){
			case 1:
				handleTextMessage();
				break;
			case 2:
				handleUpdateMessage(data);
				break;
			}
			
			Log.i(TAG, "//Message: "+message+"//title:"+title+"//messageType:"+messageType);
			
			try {
				HashMap<String, String> eventValues = new HashMap<String, String>();
			    eventValues.put("type", String.valueOf(messageType));
			    
			    // Only the numeric message type is attached to the event, as the "type" attribute.
			    EventLogger.logEventWithAttributes("Gcm_Message_Received_收到谷歌推送", eventValues);
			} catch (Throwable e) {}
		}
	}
	
	private void handleTextMessage(){
		showMessageNotification();
	}
	
	/**
	 * Reads a JSON object from "fotodata" with the keys "vernum", "url" and "des". It offers an
	 * update only when the advertised version is positive, the Play Store package is installed and
	 * the installed version code is lower. Each rejected case logs a status: "0" for no positive
	 * version or no store, "1" for an installed code of zero or less, "2" when already up to date.
	 * Example: vernum 42 with installed code 40 shows the notification and logs "show", while
	 * installed code 42 logs "2".
	 */
	private void handleUpdateMessage(Bundle data){
		try {
			String json = data.getString("fotodata");
			if(!TextUtils.isEmpty(json)){
				Log.i(TAG, "//json: "+json);
				JSONObject jobj = new JSONObject(json);
				if(jobj != null){
					versionNumber = SafeJsonUtils.optInt(jobj, "vernum", 0);
					url = SafeJsonUtils.optString(jobj, "url", "");
					description = SafeJsonUtils.optString(jobj, "des", "");
					
					if(versionNumber > 0 && AppUtils.isPackageInstalled(context, "com.android.vending")){
						// A version code that is not a number throws here. The outer catch prints
						// it and no status is logged.
						int appVersionCode = Integer.parseInt(AppUtils.getVersionCode(context));
						if(appVersionCode <= 0){
							reportUpdateStatus("1");
							Log.i(TAG, "//dealUpdate: 1");
							return;
						}
						if(appVersionCode >= versionNumber){
							reportUpdateStatus("2");
							Log.i(TAG, "//dealUpdate: 2");
							return;
						}
						
						showUpdateNotification();
						
						reportShown();
					}else{
						reportUpdateStatus("0");
						Log.i(TAG, "//dealUpdate: 0");
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs under STATUS_TAG with the value "destroy:" plus the status, for example "destroy:2".
	 * Logging failures are ignored.
	 */
	private void reportUpdateStatus(String status){
		try {
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("value", "destroy:"+status);
			EventLogger.logEventWithAttributes(STATUS_TAG, attributes);
		} catch (Throwable e) {}
	}
	
	private void reportShown(){
		try {
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("value", "show");
			EventLogger.logEventWithAttributes(STATUS_TAG, attributes);
		} catch (Throwable e) {}
	}

	/**
	 * Builds the text notification, using the launcher bitmap as the large icon, with click and
	 * dismiss broadcasts that carry type 0.
	 */
	private void showMessageNotification(){
		try {
			Bitmap bmp = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent clickIntent = new Intent(FotoGcmListenerService.this, NotificationReceiver.class);
			clickIntent.setAction("online_notice_open_app_click");
			clickIntent.putExtra("type", 0);
			// Request code 0 is shared with the dismiss intent, but the different actions make
			// them separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an
			// existing one.
			PendingIntent actionIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Intent cancelIntent = new Intent(FotoGcmListenerService.this, NotificationReceiver.class);
			cancelIntent.setAction("online_notice_open_app_cancel");
			cancelIntent.putExtra("type", 0);
			PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification noti = null;
			// From API 16 on, Notification.Builder is used with a large icon. Older versions use
			// NotificationCompat without the bitmap.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				noti = buildNotificationApi16(context, actionIntent, deleteIntent, title, message, R.drawable.ic_launcher, bmp);
			}else{
				noti = buildCompatNotification(context, actionIntent, deleteIntent, title, message);
			}
			// Auto-cancel removes the notification when it is tapped. DEFAULT_ALL adds sound,
			// vibration and lights.
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.defaults |= Notification.DEFAULT_ALL;
			
			// Both notification kinds use id 0, so a new push replaces whichever one is still
			// showing.
			nm.notify(0 , noti);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示状态栏通知
	 */
	private void showUpdateNotification(){
		try {
			Bitmap bmp = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Intent clickIntent = new Intent(FotoGcmListenerService.this, NotificationReceiver.class);
			clickIntent.setAction("online_notice_update_app_click");
			// Type 1 lets NotificationReceiver tell update clicks from text-message clicks, which
			// carry 0.
			clickIntent.putExtra("type", 1);
			PendingIntent actionIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Intent cancelIntent = new Intent(FotoGcmListenerService.this, NotificationReceiver.class);
			cancelIntent.setAction("online_notice_update_app_cancel");
			cancelIntent.putExtra("type", 1);
			PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification noti = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				// The update notification shows the same title and message fields as a plain
				// message.
				noti = buildNotificationApi16(context, actionIntent, deleteIntent, title, message, R.drawable.ic_launcher, bmp);
			}else{
				noti = buildCompatNotification(context, actionIntent, deleteIntent, title, message);
			}
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.defaults |= Notification.DEFAULT_ALL;
			
			nm.notify(0 , noti);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Static, so it holds no instance state. Callers must check that SDK_INT is at least 16 first,
	 * because the API lint check is suppressed here.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("NewApi")
	protected static Notification buildNotificationApi16(Context context, PendingIntent contentIntent, PendingIntent deleteIntent, String title, String content, int icon, Bitmap bitmap) {
		return new Notification.Builder(context)
			.setContentTitle(title)
			.setContentText(content)
			.setContentIntent(contentIntent)
			.setDeleteIntent(deleteIntent)
			.setSmallIcon(icon)
			.setLargeIcon(bitmap)
			.build();
	}
	
	private Notification buildCompatNotification(Context context, PendingIntent contentIntent, PendingIntent deleteIntent, String title, String content) {
		return new NotificationCompat.Builder(context)
			.setContentTitle(title)
			.setContentText(content)
			.setContentIntent(contentIntent)
			.setDeleteIntent(deleteIntent)
			.setSmallIcon(R.drawable.ic_launcher)
			.build();
	}
}
