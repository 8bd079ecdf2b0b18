/*
 * Checks the first main tab: the speed run started by its button, the dial it draws and the
 * failure paths. Every test begins with an empty history table, a running LocalServer and a
 * connectivity state in which Wi-Fi is the active network, then hosts the fragment in a plain
 * FragmentActivity. The run happens off the main thread against loopback, so tests poll with
 * waitFor rather than idling the looper once. tearDown drives the activity through to destroy
 * before the next test.
 */
package com.brinedor.speed.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.brinedor.speed.activity.ResultActivity;
import com.brinedor.speed.constant.PrefKeys;
import com.brinedor.speed.db.DBSpeedHistory;
import com.brinedor.speed.db.DBUtils;
import com.brinedor.speed.shadows.ShadowSleepingSystemClock;
import com.brinedor.speed.test.R;
import com.brinedor.speed.view.RoundProgressBar;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.DbManager;
import org.xutils.x;

/** The start button runs ping, download and upload estimate, saves the record and opens the result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSleepingSystemClock.class)
public class MainFragmentOneTest {

    /**
     * Kept so that tearDown can drive the lifecycle; activity is its get().
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // x keeps the first test's Application, so the table outlives a test: start empty
        DbManager old = x.getDb(DBUtils.getDaoConfig());
        // Deletes every saved record, so the later findAll counts only this test's runs; the
        // manager is closed and then reopened through x.getDb when needed.
        old.delete(DBSpeedHistory.class);
        old.close();
        // Serves the download and upload that the run measures; setDownloadServed switches the
        // download off for the failure test.
        LocalServer.start();
        // as on a device every network has its type name; Wi-Fi is the connected one
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is registered but disconnected, so only Wi-Fi reads as connected and the record's
        // iswifi must come out true.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // onStop ends the test's threads
    }

    private static NetworkInfo network(int type, String typeName, boolean connected) {
        // Arguments are a null detailed state, the type, subtype 0, available true and the
        // connected flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
        // newInstance takes no type name, so the private field is written by reflection.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    private Button startTest(String pingHost) {
        // The ping host is stored before the fragment is added, and commit waits until it is
        // written.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PrefKeys.pingHost, pingHost).commit();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MainFragmentOne.newInstance(activity)).commitNow();
        Button start = (Button) activity.findViewById(R.id.start_btn);
        start.performClick();
        // Runs what the click posted, so callers see the button's first state after the click.
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds or about
     * 30 s pass (counted in steps: the clock here is Robolectric's).
     */
    private boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int step = 0; step < 1500; step++) {
            // Each step moves the looper's clock by 10 ms and then sleeps 10 ms of real time,
            // letting background threads progress; after 1500 steps it returns false for the
            // caller to assert on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void startButtonSavesTheRecordAndOpensTheResult() throws Exception {
        final Button start = startTest("127.0.0.1");
        // Right after the click the label reads "testing".
        assertEquals(activity.getString(R.string.testing), start.getText().toString());

        final Intent[] started = new Intent[1];
        // The array carries the started Intent out of the lambda; getNextStartedActivity stays
        // null until the result screen is launched.
        assertTrue(waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(ResultActivity.class.getName(), started[0].getComponent().getClassName());
        // The run's record travels as a serializable extra under the key "dbSpeedHistory".
        DBSpeedHistory shown = (DBSpeedHistory) started[0].getSerializableExtra("dbSpeedHistory");
        assertTrue(shown.istestnow());
        assertTrue(shown.iswifi());
        assertEquals("0", shown.getDelay()); // loopback answers in under 1 ms
        assertTrue(Float.parseFloat(shown.getDownload()) > 0);
        // Upload may be zero, so only a negative value fails.
        assertTrue(Float.parseFloat(shown.getUpload()) >= 0);
        // Once the run is done, the label changes to again_test.
        assertEquals(activity.getString(R.string.again_test), start.getText().toString());

        List<DBSpeedHistory> saved = x.getDb(DBUtils.getDaoConfig()).findAll(DBSpeedHistory.class);
        // The table was emptied in setUp, so exactly one row exists, and its download and test
        // time tie it to the record that was shown.
        assertEquals(1, saved.size());
        assertEquals(shown.getDownload(), saved.get(0).getDownload());
        assertEquals(shown.getTesttime(), saved.get(0).getTesttime());
    }

    @Test
    public void failedDownloadDoesNotRepeatThePreviousRunsResult() throws Exception {
        Button start = startTest("127.0.0.1");
        final Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        DBSpeedHistory first = (DBSpeedHistory) started[0].getSerializableExtra("dbSpeedHistory");

        // Download is switched off for the second run only; the finally block restores it for
        // later tests.
        LocalServer.setDownloadServed(false);
        try {
            start.performClick();
            assertTrue(waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        } finally {
            LocalServer.setDownloadServed(true);
        }
        DBSpeedHistory failed = (DBSpeedHistory) started[0].getSerializableExtra("dbSpeedHistory");
        assertTrue(Float.parseFloat(first.getDownload()) > 0);
        // "0.00" proves that the failed run reports zero rather than the first run's figures.
        assertEquals("0.00", failed.getDownload());
        assertEquals("0.00", failed.getUpload());
    }

    @Test
    public void dialDrawsItsConfiguredColourAndAFillAgainstNoMaximum() {
        RoundProgressBar ring = new RoundProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleProgressColor, "#FFFF0000").build());
        ring.setProgress(100);
        assertEquals(Color.RED, arcColour(ring));

        RoundProgressBar fill = new RoundProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.roundStyle, "fill").build());
        fill.setProgress(100);
        // The maximum is set to 0 after progress 100, so there is nothing to fill.
        fill.setMax(0);
        assertEquals(0, arcColour(fill)); // nothing to fill, and no division by zero
    }

    /** Draws the view and returns the colour of the arc it drew, 0 for none. */
    private static int arcColour(RoundProgressBar bar) {
        final int[] colour = {0};
        // The Canvas subclass over a 100 by 100 bitmap records the paint colour of each drawArc;
        // all other drawing goes ahead as usual.
        bar.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                colour[0] = paint.getColor();
            }
        });
        // If several arcs are drawn, the last one's colour is returned; 0 means no arc, or an arc
        // drawn with colour 0.
        return colour[0];
    }

    @Test
    public void unreachableHostShowsNoNetwork() throws Exception {
        // no host: ping fails at once, with no look-up leaving the machine
        final Button start = startTest("");
        // The run ends with the button showing no_network.
        final String noNetwork = activity.getString(R.string.no_network);

        assertTrue(waitFor(() -> noNetwork.equals(start.getText().toString())));
        // The button is enabled again after the failure and no result screen is started, so a
        // retry is possible.
        assertTrue(start.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
