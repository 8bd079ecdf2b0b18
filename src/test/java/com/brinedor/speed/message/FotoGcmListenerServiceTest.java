/*
 * Checks the push listener service, which turns an incoming message into a notification. Each
 * message is an Intent of string extras, delivered by creating the service and starting it with
 * that Intent. A plain message posts notification id 0 with its title and text and a content
 * intent whose action names the click. A message with fototype "2" is an update offer whose
 * fotodata JSON carries vernum, and it is posted only when that number is newer than the app's and
 * the store is installed.
 */
package com.brinedor.speed.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FotoGcmListenerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getNotification(0) on this manager's shadow stays null while nothing has been posted.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void messagePostsItsTitleAndText() {
        deliver(new Intent().putExtra("message", "Faster servers are live").putExtra("title", "News"));

        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("News", shadowOf(notification).getContentTitle());
        assertEquals("Faster servers are live", shadowOf(notification).getContentText());
        // The content intent's action records that the app was opened from a plain notice.
        assertEquals("online_notice_open_app_click", shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void updatePostedOnlyForANewerVersionWithTheStoreInstalled() {
        // The manifest's version code is 1.
        deliver(update(2));
        // Version 2 is newer, but the store is not installed, so nothing is posted.
        assertNull(shadowOf(notifications).getNotification(0));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // Version 1 equals the app's version code, so it is not newer and nothing is posted even
        // with the store present.
        deliver(update(1));
        assertNull(shadowOf(notifications).getNotification(0));

        // Newer version and store installed: the message text is posted, with the update click
        // action.
        deliver(update(2));
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Version 2 is out", shadowOf(notification).getContentText());
        assertEquals("online_notice_update_app_click", shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    /**
     * Only vernum varies; url and des are left empty.
     */
    private Intent update(int vernum) {
        return new Intent().putExtra("message", "Version 2 is out").putExtra("fototype", "2")
                .putExtra("fotodata", "{\"vernum\":" + vernum + ",\"url\":\"\",\"des\":\"\"}");
    }

    /** As Play services hands a message to the app's listener: the start Intent's extras. */
    private void deliver(Intent message) {
        // The from extra names the global topic, and the service is created and then started with
        // startId 1.
        Robolectric.buildService(FotoGcmListenerService.class, message.putExtra("from", "/topics/global")).create().startCommand(0, 1);
    }
}
