/*
 * Runs WifiScanActivity's Wi-Fi check screen with time moved by hand. The choreographer is paused
 * and the idle helper steps the main looper one frame at a time, so every animation frame and
 * timed step runs in order. Tests save a network and set the connection state through WifiUtils'
 * held context, build the activity and fill the check list. They then move time forward and read
 * each row's spinner and icon, the status text and any alert dialog. The last test calls
 * WifiUtils.getSecurityType directly on built configurations.
 */
package com.brinedor.speed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.speed.adapter.WifiScanAdapter;
import com.brinedor.speed.process.ProcessManagerActivity;
import com.brinedor.speed.test.R;
import com.brinedor.speed.util.WifiUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {

    /**
     * The context WifiUtils holds, which all Wi-Fi shadows below are set on so that WifiUtils
     * reads the state the test arranges.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // WifiUtils keeps the context of the first test that loaded it: Wi-Fi is set up through that one
        Field heldContext = WifiUtils.class.getDeclaredField("appContext");
        // appContext is a private static field, hence setAccessible and get(null).
        heldContext.setAccessible(true);
        context = (Context) heldContext.get(null);
        // the scan light bounces until the last check: frames run only as the test moves time
        ShadowChoreographer.setPaused(true);
    }

    private WifiManager wifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Sets both the Wi-Fi NetworkInfo state and the WifiManager's connection SSID, so connected
     * and disconnected runs differ only in this call.
     */
    private void setWifi(boolean connected, String ssid) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    private void saveNetwork(String ssid, int keyMgmt) {
        WifiConfiguration config = config(keyMgmt);
        // WifiConfiguration keeps a text SSID inside double quotes, so home is stored as "home"
        // with the quotes.
        config.SSID = "\"" + ssid + "\"";
        // The saved entry's key management decides the encryption check: WPA_PSK passes it and
        // NONE fails it in the tests below.
        wifiManager().addNetwork(config);
    }

    // time moves a frame at a time, so every animation frame runs on its way
    private static void idle(long millis) {
        // One frame delay per step. With a delay of d ms, idle(1500) runs 1500/d steps, rounded
        // up, so it can run up to one frame past millis.
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (long time = 0; time < millis; time += frame.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    // The header slides at 500 ms and the list fills when its 500 ms slide ends. Robolectric does not
    // draw, so the rows' layout animation never ends by itself: the test ends it as the last frame would.
    private static ListView fillList(WifiScanActivity activity) {
        ListView list = activity.findViewById(R.id.lv_scan_detail);
        // 1500 ms covers the header's 500 ms and the list's 500 ms slide, with 500 ms to spare.
        idle(1500);
        list.getLayoutAnimationListener().onAnimationEnd(list.getLayoutAnimation().getAnimation());
        return list;
    }

    private static WifiScanAdapter.ViewHolder row(WifiScanActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_scan_detail);
        // getChildAt counts visible children. It matches row positions here because the list is
        // never scrolled and all four rows are shown.
        return (WifiScanAdapter.ViewHolder) list.getChildAt(position).getTag();
    }

    private static int iconRes(WifiScanAdapter.ViewHolder holder) {
        // getCreatedFromResId gives the drawable's resource id, so icons are compared with
        // R.drawable ids such as scan_normal.
        return shadowOf(holder.statusIcon.getDrawable()).getCreatedFromResId();
    }

    private static String text(WifiScanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pskNetworkTicksEachCheckInTurnAndEndsSecure() {
        saveNetwork("home", WifiConfiguration.KeyMgmt.WPA_PSK);
        setWifi(true, "home");
        WifiScanActivity activity = Robolectric.buildActivity(WifiScanActivity.class).setup().get();
        assertEquals("home", text(activity, R.id.tv_wifi_name));
        assertEquals(activity.getString(R.string.wifi_scanning), text(activity, R.id.tv_wifi_status));

        // the list fills from wifi_scan and the first check spins, then ticks as the second starts
        ListView list = fillList(activity);
        // wifi_scan supplies the four check titles in row order.
        String[] checks = activity.getResources().getStringArray(R.array.wifi_scan);
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(checks[i], row(activity, i).titleView.getText().toString());
        }
        // Right after the fill, only the first check's spinner shows.
        assertEquals(View.VISIBLE, row(activity, 0).progressBar.getVisibility());
        // 1500 ms on, row 0 has ticked, row 1 spins and row 2 still has no icon, so the checks run
        // one after another.
        idle(1500);
        assertEquals(R.drawable.scan_normal, iconRes(row(activity, 0)));
        assertEquals(View.VISIBLE, row(activity, 1).progressBar.getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 2).statusIcon.getVisibility());
        assertEquals(activity.getString(R.string.wifi_scanning), text(activity, R.id.tv_wifi_status));

        idle(5000);
        for (int i = 0; i < 4; i++) {
            assertEquals(View.INVISIBLE, row(activity, i).progressBar.getVisibility());
            assertEquals(R.drawable.scan_normal, iconRes(row(activity, i)));
        }
        // Only when all four have ticked does the status change from scanning to wifi_security,
        // with no dialog shown.
        assertEquals(activity.getString(R.string.wifi_security), text(activity, R.id.tv_wifi_status));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.rl_connect_boost).performClick();
        assertEquals(ProcessManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openNetworkFailsTheEncryptionCheckAndEndsWithTheExceptionDialog() {
        saveNetwork("cafe", WifiConfiguration.KeyMgmt.NONE);
        setWifi(true, "cafe");
        WifiScanActivity activity = Robolectric.buildActivity(WifiScanActivity.class).setup().get();
        fillList(activity);
        // 6500 ms after the fill is the 1500 + 5000 the PSK test needs for all four checks to end.
        idle(6500);

        assertEquals(R.drawable.scan_normal, iconRes(row(activity, 0)));
        assertEquals(R.drawable.scan_normal, iconRes(row(activity, 1)));
        // With key management NONE and no WEP key, only the third check ends with scan_exception.
        // The other three pass.
        assertEquals(R.drawable.scan_exception, iconRes(row(activity, 2)));
        assertEquals(R.drawable.scan_normal, iconRes(row(activity, 3)));
        assertEquals(activity.getString(R.string.wifi_status_exception), text(activity, R.id.tv_wifi_status));
        // The failed check brings up the exception dialog, whose button offers change_wifi.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.wifi_status_exception_mag),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertEquals(activity.getString(R.string.change_wifi),
                ((Button) dialog.findViewById(R.id.btn_ok)).getText().toString());
    }

    @Test
    public void withoutWifiTheDialogOpensWifiSettingsAndBackCloses() {
        // Disconnected before the build, so no list fills and fillList is not called. Plain time
        // is enough for the dialog.
        setWifi(false, "home");
        WifiScanActivity activity = Robolectric.buildActivity(WifiScanActivity.class).setup().get();
        idle(3000);

        assertEquals(activity.getString(R.string.wifi_no_conn), text(activity, R.id.tv_wifi_name));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.wifi_status_closing),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        Button ok = dialog.findViewById(R.id.btn_ok);
        assertEquals(activity.getString(R.string.open_wifi), ok.getText().toString());
        // The button starts the Wi-Fi settings action and dismisses the dialog.
        ok.performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // Back then finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // A secured network whose check list has filled and whose first check runs
    private ActivityController<WifiScanActivity> scanningHome() {
        saveNetwork("home", WifiConfiguration.KeyMgmt.WPA_PSK);
        setWifi(true, "home");
        ActivityController<WifiScanActivity> controller = Robolectric.buildActivity(WifiScanActivity.class).setup();
        fillList(controller.get());
        return controller;
    }

    @Test
    public void theHeaderRisesWithTheListAndBackLowersItBeforeClosing() {
        WifiScanActivity activity = scanningHome().get();
        View header = activity.findViewById(R.id.rlyt_header_wifi_scan);
        // With the list up, the header sits a quarter of its height plus 50 px above rest. A 400
        // px header sits at -(400/4)-50 = -150.
        assertEquals(-(header.getHeight() / 4) - 50f, header.getTranslationY(), 0.01f);

        // Back first animates the header down to 0 over about 500 ms, and the activity is
        // finishing once that has run.
        activity.onBackPressed();
        idle(500);
        assertEquals(0f, header.getTranslationY(), 0.01f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aConnectionLostMidScanShowsTheClosedStateAndStays() {
        WifiScanActivity activity = scanningHome().get();
        // The connection drops after the checks have begun. 2500 ms later the screen shows the
        // no-connection name and dialog but does not finish by itself.
        setWifi(false, "home");
        idle(2500);

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.wifi_no_conn), text(activity, R.id.tv_wifi_name));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.wifi_status_closing),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        // Only back finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScanLightStopsWhenTheScreenIsDestroyedMidScan() {
        ActivityController<WifiScanActivity> controller = scanningHome();
        View light = controller.get().findViewById(R.id.iv_scan_light);
        controller.pause().stop().destroy();
        // The light's offset is recorded right after destroy. It must not move over the next 2000
        // ms of frames, so destroying the activity stops the bounce.
        float stopped = light.getTranslationY();
        idle(2000);
        assertEquals(stopped, light.getTranslationY(), 0.01f);
    }

    @Test
    public void securityTypeFollowsTheKeyManagementThenTheWepKey() {
        // null gives -1. Otherwise key management decides, and a NONE configuration with
        // wepKeys[0] set gives 1 instead of 0.
        assertEquals(-1, WifiUtils.getSecurityType(null));
        assertEquals(0, WifiUtils.getSecurityType(config(WifiConfiguration.KeyMgmt.NONE)));
        WifiConfiguration wep = config(WifiConfiguration.KeyMgmt.NONE);
        wep.wepKeys[0] = "\"abcde\"";
        assertEquals(1, WifiUtils.getSecurityType(wep));
        assertEquals(2, WifiUtils.getSecurityType(config(WifiConfiguration.KeyMgmt.WPA_PSK)));
        assertEquals(3, WifiUtils.getSecurityType(config(WifiConfiguration.KeyMgmt.WPA_EAP)));
        // WPA_EAP and IEEE8021X both give 3.
        assertEquals(3, WifiUtils.getSecurityType(config(WifiConfiguration.KeyMgmt.IEEE8021X)));
        WifiConfiguration both = config(WifiConfiguration.KeyMgmt.WPA_PSK);
        both.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        // With both WPA_PSK and WPA_EAP set the result is 2, so PSK wins over EAP.
        assertEquals(2, WifiUtils.getSecurityType(both));
    }

    private static WifiConfiguration config(int keyMgmt) {
        // A new WifiConfiguration starts with no key management bits, so exactly the one passed in
        // is set.
        WifiConfiguration config = new WifiConfiguration();
        config.allowedKeyManagement.set(keyMgmt);
        return config;
    }
}
