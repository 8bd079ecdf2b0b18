/*
 * Opens ResultActivity with a DBSpeedHistory record in the dbSpeedHistory extra and checks what it
 * shows and does. It reads the texts, the rating string the download value picks, where the
 * buttons lead and what back does. The open helper builds the record and waits for the animated
 * result number to settle on the record's download value, so each check reads final text. The
 * second test first has ResultBackAd request its interstitial, as recorded in SpeedApplication's
 * flag, then checks that back uses it up.
 */
package com.brinedor.speed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brinedor.speed.SpeedApplication;
import com.brinedor.speed.ad.ResultBackAd;
import com.brinedor.speed.db.DBSpeedHistory;
import com.brinedor.speed.process.ProcessManagerActivity;
import com.brinedor.speed.test.R;

import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result screen shows the record, rates the download and runs the bar up to it. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Only download varies between calls. The fixed delay 23 and upload 4.80 are why the ping and
     * upload texts below are always 23ms and 4.80Mbps.
     */
    private ResultActivity open(String download) throws InterruptedException {
        DBSpeedHistory record = new DBSpeedHistory();
        record.setDelay("23");
        record.setDownload(download);
        record.setUpload("4.80");
        record.setIstestnow(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("dbSpeedHistory", record);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // the bar's thread ends with the exact value; bounded wait for it
        for (int step = 0; step < 500 && !download.equals(text(activity, R.id.tv_result)); step++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRecordAndRatesTheDownloadByBand() throws Exception {
        // The three records place the rating bands. 5.00 gets speed_in_general and 20.00 gets
        // speed_in_good, while 20.50 gets speed_in_every_good, so the top band starts above 20.00
        // and at or below 20.50.
        ResultActivity basic = open("5.00");
        assertEquals(basic.getString(R.string.speed_in_general), text(basic, R.id.tv_result_youspeed));
        assertEquals(basic.getString(R.string.speed_test_result), text(basic, R.id.tv_titile));
        assertEquals("23ms", text(basic, R.id.Tv_ping));
        assertEquals("5.00Mbps", text(basic, R.id.ave_speed));
        assertEquals("4.80Mbps", text(basic, R.id.Uploadavg_speed));
        assertEquals("5.00", text(basic, R.id.tv_result));
        basic.findViewById(R.id.rl_connect_wifi).performClick();
        // Idled after each click so anything the click posts runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WifiScanActivity.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
        basic.findViewById(R.id.rl_connect_boost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProcessManagerActivity.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());

        ResultActivity good = open("20.00");
        assertEquals(good.getString(R.string.speed_in_good), text(good, R.id.tv_result_youspeed));
        assertEquals("20.00", text(good, R.id.tv_result));

        ResultActivity fast = open("20.50");
        assertEquals(fast.getString(R.string.speed_in_every_good), text(fast, R.id.tv_result_youspeed));
        assertEquals("20.50", text(fast, R.id.tv_result));

        // A click on the title bar finishes the screen.
        fast.findViewById(R.id.title_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debounce re-arms on the looper
        assertTrue(fast.isFinishing());
    }

    @Test
    public void backShowsTheInterstitialResultBackAdRequested() throws Exception {
        InterstitialAd.deliverNext();
        // The next interstitial is queued for delivery before init, so the request this init makes
        // is expected to load and set resultBackAdRequested.
        ResultBackAd.getInstance().init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SpeedApplication.resultBackAdRequested);

        ResultActivity result = open("8.00");
        // Back with the requested ad ready still finishes the activity.
        result.onBackPressed();
        assertTrue(result.isFinishing());
        assertFalse(SpeedApplication.resultBackAdRequested); // shown, so not tried again
    }
}
