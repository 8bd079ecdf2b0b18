/*
 * Runs a background service that listens for network changes and, when a connection comes up and
 * enough time has passed, posts a local notification whose text comes from a string array. Two
 * timers kept through SpUtils space the pushes: Wi-Fi scan prompts at most every two days and
 * speed test prompts at most every five. showNotification maps the message type to a group with
 * toPushGroup and puts that group into the actions of the click and dismiss intents handled by
 * NotificationReceiver. The service asks to start itself again from onDestroy.
 */
package com.brinedor.speed.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.brinedor.speed.receiver.NotificationReceiver;
import com.brinedor.speed.test.R;
import com.brinedor.speed.util.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LocalPushService extends Service {


    private static LocalPushService instance = null;
    static String TAG = "LocalPushService";


    private RemoteViews remoteViews;

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private BroadcastReceiver wifiStateReceiver;

    private BroadcastReceiver stateReceiver;

    private BroadcastReceiver connectivityReceiver;

    private IntentFilter wifiFilter;

    /**
     * Messages in array order; push type n reads entry n-1, so type n needs at least n entries.
     */
    public List<String> pushMessages = new ArrayList<String>();


    @Override
    public void onCreate() {
        super.onCreate();
        // Messages are loaded before the receiver is registered, since a connectivity broadcast
        // calls showNotification, which reads pushMessages.
        loadPushMessages();
        registerConnectivityReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public static void start(Context ctx) {
        // On the very first start the speed test timer is set to now, so the first speed test push
        // waits five days; the Wi-Fi timer is left unset.
        if (SpUtils.getBoolean("SPEED_LOCA_LPUSH_FIRST_TIME", true)) {
            SpUtils.putBoolean("SPEED_LOCA_LPUSH_FIRST_TIME", false);
            SpUtils.putLong("SPEED_LOCA_LPUSH_TEST_TIME", System.currentTimeMillis());
        }
        ctx.startService(new Intent(ctx, LocalPushService.class));
        Log.i(TAG, "LocalPushService开启了！！！");
    }

    private void loadPushMessages() {
        String[] messages = getResources().getStringArray(R.array.speet_local_push);
        for (int i = 0; i < messages.length; i++) {
            pushMessages.add(messages[i]);
        }
    }

    public void showNotification(int type) {
        Intent intent = new Intent(LocalPushService.this, NotificationReceiver.class);
        // For example type 4 maps to group 2, giving action "2", which NotificationReceiver treats
        // as a tap that opens the Wi-Fi scan screen.
        intent.setAction(toPushGroup(type) + "");
        // 11 is the notification id used below; NotificationReceiver reads it back to cancel the
        // notification.
        intent.putExtra("type", 11);
        // Both PendingIntents use request code 0, but their actions differ, so they stay distinct;
        // FLAG_ONE_SHOT lets each fire once.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(LocalPushService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Intent dismissIntent = new Intent(LocalPushService.this, NotificationReceiver.class);
        dismissIntent.setAction(toPushGroup(type) + "cancelled");
        dismissIntent.putExtra("type", 11);
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(LocalPushService.this, 0, dismissIntent, PendingIntent.FLAG_ONE_SHOT);
        remoteViews = new RemoteViews(this.getPackageName(), R.layout.view_push_local);
        remoteViews.setTextViewText(R.id.tv_local_push_title, pushMessages.get(type - 1));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(LocalPushService.this);
        builder.setSmallIcon(R.drawable.speed_local_push).setAutoCancel(true).setContentIntent(clickPendingIntent)
                .setDeleteIntent(dismissPendingIntent);
        builder.setContent(remoteViews);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed id 11 means a new push replaces any local push still showing.
        notificationManager.cancel(11);
        notificationManager.notify(11, builder.build());

    }

    // 推送类型映射到通知分组，未知类型原样返回
    public int toPushGroup(int type) {
        // Types outside 1 to 9, such as 10, pass through unchanged and give an action that no
        // branch of NotificationReceiver matches.
        int result = type;
        switch (type) {
            case 1:
            case 2:
                result = 1;
                break;
            case 3:
            case 4:
            case 5:
                result = 2;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                result = 3;
                break;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            instance = null;
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }

            if (stateReceiver != null) {
                unregisterReceiver(stateReceiver);
            }

            if (wifiStateReceiver != null) {
                unregisterReceiver(wifiStateReceiver);
            }
            // Calls start right after unregistering, so stopping the service is followed by a
            // fresh start request.
            start(LocalPushService.this);
            FlurryAgent.logEvent("stopNoticeService_通知栏服务结束");
            FlurryAgent.onEndSession(this);
            Log.v(TAG, TAG + "   stop");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                System.out.println(action);
                // The filter also admits the two Wi-Fi actions, but only CONNECTIVITY_ACTION
                // passes this check; the others are ignored.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                        .getAction())) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = intent
                            .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                    if (info != null) {
                        if (NetworkInfo.State.CONNECTED == info.getState()) {
                            // 1000*60*60*24*2 is 172,800,000 ms, two days, which fits in an int.
                            // With the timer defaulting to 0 when nothing is stored, the first
                            // connection always posts a Wi-Fi push.
                            if (System.currentTimeMillis() - SpUtils.getLong("SPEED_LOCA_LPUSH_WIFI_TIME", 0L) > 1000 * 60 * 60 * 24 * 2) {
                                SpUtils.putLong("SPEED_LOCA_LPUSH_WIFI_TIME", System.currentTimeMillis());
                                // nextInt(3) returns 0 to 2, so type is 3, 4 or 5, all in push
                                // group 2.
                                int type = new Random().nextInt(3) + 3;//3,4,5
                                showNotification(type);
                                Log.e("H3c", "启动推送!WIFI扫描的");
                            }
                            // Five days is 432,000,000 ms. Both checks can pass on one connection,
                            // and this second notification then replaces the first under id 11.
                            if (System.currentTimeMillis() - SpUtils.getLong("SPEED_LOCA_LPUSH_TEST_TIME", 0L) > 1000 * 60 * 60 * 24 * 5) {
                                SpUtils.putLong("SPEED_LOCA_LPUSH_TEST_TIME", System.currentTimeMillis());
                                // Type 1 or 2, both in push group 1, which opens the speed test
                                // screen when tapped.
                                int type = new Random().nextInt(2) + 1;//1,2
                                showNotification(type);
                                Log.e("H3c", "启动推送!测试网速的");
                            }

                        } else {
                            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                if (NetworkInfo.State.DISCONNECTING == info.getState()) {

                                }
                            }
                        }
                    }
                }
            }
        };
        wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered with this service's Context and unregistered in onDestroy.
        registerReceiver(connectivityReceiver, wifiFilter);
    }

}
