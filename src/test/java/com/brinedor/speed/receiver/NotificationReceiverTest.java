/*
 * Calls NotificationReceiver.onReceive directly and checks what it starts. A tap on a local push
 * (actions "1" to "3") opens its group's screen and cancels notification 11, and a dismissal
 * ("<group>cancelled") starts nothing. The online notice actions open the main screen, the store
 * page or a web address.
 */
package com.brinedor.speed.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brinedor.speed.activity.MainSpeedActivity;
import com.brinedor.speed.activity.WifiScanActivity;
import com.brinedor.speed.process.ProcessManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void localPushTapOpensItsScreenAndDismissOnlyLogs() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Indexed by group - 1: group 1 opens MainSpeedActivity, 2 WifiScanActivity and 3
        // ProcessManagerActivity.
        Class<?>[] screens = {MainSpeedActivity.class, WifiScanActivity.class, ProcessManagerActivity.class};
        for (int group = 1; group <= 3; group++) {
            // Posts id 11 again in each round, so the null check below shows that this round's tap
            // removed it.
            notifications.notify(11, new Notification());
            receive(new Intent(String.valueOf(group)).putExtra("type", 11));
            assertEquals(screens[group - 1].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(notifications).getNotification(11));

            receive(new Intent(group + "cancelled").putExtra("type", 11));
            // getNextStartedActivity takes each recorded start off the queue, so null here means
            // the dismissal started nothing after the tap's screen was taken.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void pushMessageActionsOpenTheAppTheMarketAndTheUrl() {
        receive(new Intent("online_notice_open_app_click"));
        assertEquals(MainSpeedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        receive(new Intent("online_notice_update_app_click"));
        Intent market = shadowOf(app).getNextStartedActivity();
        // The id expected is com.brinedor.speed.test, the package the test's R class comes from.
        assertEquals("market://details?id=com.brinedor.speed.test", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        receive(new Intent("online_notice_open_url_click").putExtra("webUriString", "https://news.example/today"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/today", browser.getDataString());
    }

    /**
     * A new receiver for every call, so no receiver instance carries state from one intent to the
     * next.
     */
    private void receive(Intent intent) {
        new NotificationReceiver().onReceive(app, intent);
    }
}
