/*
 * Checks the second main tab: its two shortcut icons and the ad buttons fed by a strategy file.
 * showTab serves a three-item adbutton_strategy.json from LocalServer, adds the fragment, and
 * waits until slot 0 shows the first title. The buttons step through the items on a timer while
 * the activity is resumed; tests advance the looper's clock to see a step and pause the controller
 * to stop it. serveTheFileAgain removes the override set in showTab.
 */
package com.brinedor.speed.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.brinedor.adbuttonlib.TAdButton;
import com.brinedor.adbuttonlib.TAdButtonGroup;
import com.brinedor.speed.activity.TWebRedirectViewActivity;
import com.brinedor.speed.activity.WifiScanActivity;
import com.brinedor.speed.process.ProcessManagerActivity;
import com.brinedor.speed.test.R;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTwoTest {

    /**
     * Kept so a test can pause the activity and stop the rotation.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void showTab() throws InterruptedException {
        LocalServer.start();
        // Three items, so at first slot 0 shows Alpha and slot 1 shows Beta.
        LocalServer.setData("adbutton_strategy.json", "{\"items\":["
                + "{\"title\":\"Alpha\",\"url\":\"http://alpha.example/\",\"icon\":\"http://img.promotion.example/icon_battery.png\"},"
                + "{\"title\":\"Beta\",\"url\":\"http://beta.example/\",\"icon\":\"http://img.promotion.example/icon_cleaner.png\"},"
                + "{\"title\":\"Gamma\",\"url\":\"http://gamma.example/\",\"icon\":\"http://img.promotion.example/icon_locker.png\"}]}");
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MainFragmentTwo.newInstance(activity)).commitNow();
        // the strategy loads in the background: let it land within this test
        awaitTitle(R.id.tvAdButton0, "Alpha");
    }

    @After
    public void serveTheFileAgain() {
        LocalServer.setData("adbutton_strategy.json", null);
    }

    @Test
    public void shortcutsOpenWifiScanAndPhoneBoost() {
        activity.findViewById(R.id.ivWifiScan).performClick();
        // Each shortcut starts its own activity, checked by class name.
        assertEquals(WifiScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ivPhoneBoost).performClick();
        assertEquals(ProcessManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adButtonsShowServedItemsRotateWhileResumedAndOpenTheirUrl() throws Exception {
        assertEquals("Alpha", text(R.id.tvAdButton0));
        assertEquals("Beta", text(R.id.tvAdButton1));

        // Five seconds move each slot on by one item: Alpha and Beta become Beta and Gamma.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Beta", text(R.id.tvAdButton0));
        assertEquals("Gamma", text(R.id.tvAdButton1));

        // tadbutton1 now holds Gamma, so its click opens the redirect screen with Gamma's url in
        // the webUriString extra.
        activity.findViewById(R.id.tadbutton1).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(TWebRedirectViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://gamma.example/", web.getStringExtra("webUriString"));

        // While paused, ten more seconds pass, yet slot 0 still shows Beta, so rotation happens
        // only while resumed.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Beta", text(R.id.tvAdButton0));
    }

    @Test
    public void aButtonIgnoresTheItemOfAnotherSlot() throws Exception {
        // tadbutton0 (listening for slot 0) now holds slot 1 as well: slot 1's item reaches its
        // listener after slot 0's, and must not replace it.
        TAdButtonGroup group = TAdButtonGroup.getInstance(activity);
        group.addButton((TAdButton) activity.findViewById(R.id.tadbutton0), 1);
        // refresh delivers both slots' items again; slot 0 must keep Alpha.
        group.refresh();
        assertEquals("Alpha", text(R.id.tvAdButton0));
    }

    private void awaitTitle(int id, String title) throws InterruptedException {
        // Polls for up to 100 times 50 ms, about 5 s, idling the looper each time; the assert
        // after the loop reports the text found if the title never arrives.
        for (int i = 0; i < 100 && !title.equals(text(id)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(title, text(id));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
