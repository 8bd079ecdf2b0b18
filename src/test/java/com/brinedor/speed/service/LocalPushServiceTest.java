/*
 * Checks LocalPushService in three ways. A boot broadcast starts it, and a Wi-Fi connected
 * broadcast posts push 11 when a stamp in the "sysconfig" preferences is old enough. toPushGroup
 * maps push types to groups. The tests steer it only through the two stamps setTimes writes and
 * the broadcast connect() sends, and read the posted notification back through Robolectric's
 * shadows.
 */
package com.brinedor.speed.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.speed.receiver.BootCompleted;
import com.brinedor.speed.test.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LocalPushServiceTest {

    /**
     * Each stamp is set one minute inside or outside its window, so the short run between writing
     * it and the service reading it cannot carry it across the edge.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long MINUTE = 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        // the app's start started the service: a test sees only the starts it causes
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void bootCompletedStartsTheService() {
        // setPackage limits delivery to this app's receivers; the broadcast is handled only once
        // the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LocalPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void connectedPostsWifiPushAfterTwoDaysAndSpeedPushAfterFive() {
        // The app's first start stamped the speed-test time, so only the Wi-Fi push comes at once.
        Robolectric.buildService(LocalPushService.class).create();
        connect();
        assertPush("2", 2, 4);

        // Inside both windows nothing is posted.
        notifications.cancelAll();
        // Wi-Fi stamp 2 days minus a minute old, speed-test stamp 5 days minus a minute old: both
        // still inside their windows.
        setTimes(System.currentTimeMillis() - 2 * DAY + MINUTE, System.currentTimeMillis() - 5 * DAY + MINUTE);
        connect();
        assertNull(shadowOf(notifications).getNotification(11));

        // Only the speed-test stamp is past 5 days, by one minute, so group 1 is expected with
        // texts 0 to 1.
        setTimes(System.currentTimeMillis() - MINUTE, System.currentTimeMillis() - 5 * DAY - MINUTE);
        connect();
        assertPush("1", 0, 1);

        // Only the Wi-Fi stamp is past 2 days, so group 2 with texts 2 to 4 is expected. The
        // earlier push was not cancelled; the new one reuses id 11.
        setTimes(System.currentTimeMillis() - 2 * DAY - MINUTE, System.currentTimeMillis());
        connect();
        assertPush("2", 2, 4);
    }

    @Test
    public void typesMapToTheirPushGroups() {
        LocalPushService service = new LocalPushService();
        // Expected group per type, indexed by type - 1: types 1–2 give 1, 3–5 give 2, 6–9 give 3
        // and 10 gives 10.
        int[] groups = {1, 1, 2, 2, 2, 3, 3, 3, 3, 10};
        for (int type = 1; type <= 10; type++) {
            assertEquals(groups[type - 1], service.toPushGroup(type));
        }
    }

    private void setTimes(long wifiTime, long testTime) {
        // commit() writes synchronously, so both stamps are in place before the next broadcast is
        // handled.
        app.getSharedPreferences("sysconfig", Context.MODE_PRIVATE).edit()
                .putLong("SPEED_LOCA_LPUSH_WIFI_TIME", wifiTime).putLong("SPEED_LOCA_LPUSH_TEST_TIME", testTime).commit();
    }

    private void connect() {
        // A Wi-Fi network in the CONNECTED state. It is sent with the connectivity action and
        // delivered by idling the main looper, so the caller's asserts run after it is handled.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Push id 11 opens the group's screen and shows one of the array's texts first..last. */
    private void assertPush(String group, int first, int last) {
        Notification push = shadowOf(notifications).getNotification(11);
        // The tap carries the group as its action and the dismissal the group plus "cancelled",
        // the actions NotificationReceiver handles.
        assertEquals(group, shadowOf(push.contentIntent).getSavedIntent().getAction());
        assertEquals(group + "cancelled", shadowOf(push.deleteIntent).getSavedIntent().getAction());
        TextView title = push.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_local_push_title);
        // subList's end is exclusive, hence last + 1: (2, 4) keeps indices 2, 3 and 4.
        List<String> texts = Arrays.asList(app.getResources().getStringArray(R.array.speet_local_push)).subList(first, last + 1);
        assertTrue(texts.contains(title.getText().toString()));
    }
}
