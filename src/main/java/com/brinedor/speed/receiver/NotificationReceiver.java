/*
 * Handles the click and dismiss broadcasts sent by notifications: the intent action chooses what
 * to do, and an int "type" extra names the notification to clear. Click actions open the speed
 * test, Wi-Fi scan or process manager screen, the app's Google Play page, or a web link; dismiss
 * actions only record an analytics event. Actions "1", "2", "3" and their "cancelled" forms match
 * what LocalPushService builds from its push groups. Each analytics and launch step is wrapped so
 * that a failure is printed and the rest of the method still runs.
 */
package com.brinedor.speed.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.speed.EventLogger;
import com.brinedor.speed.activity.MainSpeedActivity;
import com.brinedor.speed.activity.WifiScanActivity;
import com.brinedor.speed.process.ProcessManagerActivity;
import com.brinedor.speed.util.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class NotificationReceiver extends BroadcastReceiver {

	public NotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Crashlytics is set up on each broadcast so crash reporting is active even when this
			// receiver is the first code run in the process; any setup error is printed and
			// ignored.
			Fabric.with(context, new Crashlytics());
		} catch (Exception e) {
			e.printStackTrace();
		}

		final String action = intent.getAction();
		// LocalPushService puts 11 here, the same id it posts under, so tapping or dismissing
		// clears that notification; -1 means the extra is absent and nothing is cancelled.
		int notificationId = intent.getIntExtra("type", -1);
		if (notificationId != -1) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);
		}

		// The action strings all differ, so at most one of the following branches runs for any
		// broadcast.
		if (action.equals("1")) {
			Intent speedTestIntent = new Intent(context, MainSpeedActivity.class);
			// NEW_TASK is required to start an activity from a receiver's non-activity Context;
			// NO_HISTORY drops the screen from the back stack once the user leaves it.
			speedTestIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(speedTestIntent);
			Log.i("NotificationReceiver", "用户点击了，进入主页");
			try {
				FlurryAgent.logEvent("Speed_Test_通知栏_点击进入网络测速页面");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (action.equals("1cancelled")) {
			try {
				FlurryAgent.logEvent("Speed_Test_通知栏_删除网络测速通知，撤销通知");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("NotificationReceiver", "用户删除了");
		}

		if (action.equals("2")) {
			Intent wifiScanIntent = new Intent(context, WifiScanActivity.class);
			wifiScanIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(wifiScanIntent);
			Log.i("NotificationReceiver", "用户点击了，进入主页");
			try {
				FlurryAgent.logEvent("Speed_Test_通知栏_点击进入WIFI扫描页面");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (action.equals("2cancelled")) {
			try {
				FlurryAgent.logEvent("Speed_Test_通知栏_删除WIFI扫描通知，撤销通知");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("NotificationReceiver", "用户删除了");
		}

		// Group 3 corresponds to push types 6 to 9 in LocalPushService.toPushGroup.
		if (action.equals("3")) {
			Intent boostIntent = new Intent(context, ProcessManagerActivity.class);
			boostIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(boostIntent);
			Log.i("NotificationReceiver", "用户点击了，进入主页");

			try {
				FlurryAgent.logEvent("local_notificationClicked_用户点击了内容进入主页");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (action.equals("3cancelled")) {
			try {
				FlurryAgent.logEvent("local_notificationCancel__用户点击删除，撤销通知");

			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("NotificationReceiver", "用户删除了");
		}

		// Each click and cancel pair logs the same event name and differs only in the "value"
		// attribute, "click" or "cancel", sent to both Flurry and EventLogger.
		if (action.equals("online_notice_open_app_click")) {
			try {
				Intent mainIntent = new Intent(context, MainSpeedActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);

				HashMap<String, String> valueMap = new HashMap<>();
				valueMap.put("value", "click");
				FlurryAgent.logEvent("online_notification_open_app_谷歌推送_默认", valueMap);
				EventLogger.logEventWithAttributes("online_notification_open_app_谷歌推送_默认", valueMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (action.equals("online_notice_open_app_cancel")) {
			try {
				HashMap<String, String> valueMap = new HashMap<>();
				valueMap.put("value", "cancel");
				FlurryAgent.logEvent("online_notification_open_app_谷歌推送_默认", valueMap);
				EventLogger.logEventWithAttributes("online_notification_open_app_谷歌推送_默认", valueMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (action.equals("online_notice_update_app_click")) {
			try {
				// Opens the Google Play listing for this app's own package name.
				AppUtils.openInGooglePlay(AppUtils.getAppPackageName(context), context);

				HashMap<String, String> valueMap = new HashMap<>();
				valueMap.put("value", "click");
				FlurryAgent.logEvent("online_notification_update_app_谷歌推送_升级", valueMap);
				EventLogger.logEventWithAttributes("online_notification_update_app_谷歌推送_升级", valueMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (action.equals("online_notice_update_app_cancel")) {
			try {
				HashMap<String, String> valueMap = new HashMap<>();
				valueMap.put("value", "cancel");
				FlurryAgent.logEvent("online_notification_update_app_谷歌推送_升级", valueMap);
				EventLogger.logEventWithAttributes("online_notification_update_app_谷歌推送_升级", valueMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (action.equals("online_notice_open_url_click")) {
			try {
				String webUriString = intent.getStringExtra("webUriString");
				// Without a URL the method returns before logging, so no click event is recorded.
				if (TextUtils.isEmpty(webUriString)) return;
				AppUtils.openInBrowser(context, webUriString);

				HashMap<String, String> valueMap = new HashMap<>();
				valueMap.put("value", "click");
				FlurryAgent.logEvent("online_notification_open_url_谷歌推送_链接", valueMap);
				EventLogger.logEventWithAttributes("online_notification_open_url_谷歌推送_链接", valueMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (action.equals("online_notice_open_url_cancel")) {
			try {
				HashMap<String, String> valueMap = new HashMap<>();
				valueMap.put("value", "cancel");
				FlurryAgent.logEvent("online_notification_open_url_谷歌推送_链接", valueMap);
				EventLogger.logEventWithAttributes("online_notification_open_url_谷歌推送_链接", valueMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
