/*
 * Checks the phone boost screen over a fake host. setUp creates a BoostHost on a temporary folder,
 * sets memory to 4 GiB total with 1 GiB free, and installs three labelled packages; each test then
 * adds processes and opens the screen. The list loads in the background, so open waits for the
 * adapter before any check. Clicking a row opens a dialog that cleans the process, adds it to the
 * white list, or cancels. The release button kills the ticked processes and stores the boost time,
 * and a second open within 30 s shows the finished view.
 */
package com.brinedor.speed.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.speed.constant.PrefKeys;
import com.brinedor.speed.model.ProcessInfo;
import com.brinedor.speed.test.R;
import com.brinedor.speed.util.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostHost.ShadowMemoryActivityManager.class)
public class ProcessManagerActivityTest {

    @Rule
    public TemporaryFolder proc = new TemporaryFolder();

    private Application app;
    private BoostHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new BoostHost(proc.getRoot());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MiB total and 1024 MiB free, so 3 GiB is in use.
        memory.totalMem = 4096L * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
        BoostHost.install("com.example.game", "Game");
        BoostHost.install("com.example.news", "News");
        BoostHost.install("com.example.mail", "Mail");
    }

    private ProcessManagerActivity open() throws InterruptedException {
        // setup runs the activity through create, start and resume before waiting for the list.
        ProcessManagerActivity activity = Robolectric.buildActivity(ProcessManagerActivity.class).setup().get();
        BoostHost.awaitAdapter((ListView) activity.findViewById(R.id.lv_process));
        return activity;
    }

    private static String text(ProcessManagerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((ProcessInfo) list.getItemAtPosition(i)).getAppName());
        }
        return names;
    }

    private static void dialogButton(ListView list, int id) {
        // Always clicks position 0, so each call acts on whichever row is first at the time.
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    @Test
    public void listsSortedTickedProcessesAndTheDialogCleansWhiteListsOrKeeps() throws Exception {
        host.process(301, "com.example.mail", 10051, 3 * 1024);
        host.process(302, "com.example.game", 10050, 5 * 1024);
        host.process(303, "com.example.news", 10052, 4 * 1024);
        ProcessManagerActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.lv_process);

        // Decimal gigabytes: 3 GiB is 3221225472 bytes, shown as 3.22, and 4 GiB is 4294967296
        // bytes, shown as 4.29.
        assertEquals("3.22 GB/4.29 GB", text(activity, R.id.tv_process_stutas));
        // Sorted by memory, largest first: Game 5 MB, News 4 MB, Mail 3 MB.
        assertEquals(Arrays.asList("Game", "News", "Mail"), names(list));
        // Every row starts ticked, so 5 + 4 + 3 gives 12M.
        assertEquals("Boost (12M)", text(activity, R.id.tv_free_process));

        // Position 2 is Mail; unticking it leaves 12 - 3 = 9M.
        list.getAdapter().getView(2, null, list).findViewById(R.id.cb_process).performClick();
        assertEquals("Boost (9M)", text(activity, R.id.tv_free_process));

        // Row 0 is Game; cleaning removes it from the list.
        dialogButton(list, R.id.bt_dialog_process_clean);
        assertEquals(Arrays.asList("News", "Mail"), names(list));
        // Row 0 is now News; adding it to the white list removes it from the list and stores its
        // package name.
        dialogButton(list, R.id.tv_dialog_add_process_list);
        assertEquals(Arrays.asList("Mail"), names(list));
        assertTrue(WhiteProcessManager.getInstance(app).getPackNames().contains("com.example.news"));
        // Cancel leaves Mail in place, and with Mail unticked the total drops to 0M.
        dialogButton(list, R.id.bt_dialog_process_cancel);
        assertEquals(Arrays.asList("Mail"), names(list));
        assertEquals("Boost (0M)", text(activity, R.id.tv_free_process));
    }

    @Test
    public void releaseKillsTickedShowsReleasedAndASecondOpenWithin30sShowsTheFinishedView() throws Exception {
        host.process(401, "com.example.game", 10050, 5 * 1024);
        host.process(402, "com.example.mail", 10051, 3 * 1024);
        ProcessManagerActivity activity = open();
        ListView list = (ListView) activity.findViewById(R.id.lv_process);
        // Position 1 is Mail; unticking it leaves only Game to release.
        list.getAdapter().getView(1, null, list).findViewById(R.id.cb_process).performClick();

        activity.findViewById(R.id.tv_free_process).performClick();

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the package passed to the last background kill, which is Game.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        // The released size is Game's 5 MB, with a space on each side.
        assertEquals(" 5MB ", text(activity, R.id.tv_real_release_size));
        assertTrue(System.currentTimeMillis() - SpUtils.getLong(PrefKeys.lastPhoneBoost, 0L) < 30000L);

        activity.onBackPressed();
        // The last broadcast sent is the one issued on leaving the screen.
        Intent result = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.brinedor.phonecleaner.UPDATEPRECENTVIEW", result.getAction());
        assertTrue(result.getBooleanExtra("processisclean", false));

        // Opened again within the 30 s window, the screen shows the finished view and hides the
        // process list.
        ProcessManagerActivity again = Robolectric.buildActivity(ProcessManagerActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_process_rem_content).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.fl_item_content).getVisibility());
    }
}
