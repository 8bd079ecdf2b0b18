/*
 * Checks that RunningProcessLoader lists app processes of at least one megabyte, merged per app
 * and filtered. BoostHost gets a fresh temporary folder for each test, fake processes and
 * installed apps. The @Config installs its ShadowMemoryActivityManager. The white list is filled
 * before loadRunningProcessesByManager is called once.
 */
package com.brinedor.speed.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brinedor.speed.model.ProcessInfo;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostHost.ShadowMemoryActivityManager.class)
public class RunningProcessLoaderTest {

    @Rule
    public TemporaryFolder proc = new TemporaryFolder();

    @Test
    public void appProcessesFromOneMegabyteUpAreListedMergedByAppAndFiltered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BoostHost host = new BoostHost(proc.getRoot());
        BoostHost.install("com.example.game", "Game");
        // The test expects pids 201 and 202, one uid and one app, to merge: 3072 + 2048 = 5120,
        // and 5120 × 1024 is the 5 × 1024 × 1024 bytes asserted below.
        host.process(201, "com.example.game", 10050, 3072);
        host.process(202, "com.example.game:remote", 10050, 2048);
        // 1023 here and 1024 for pid 207 sit one below and exactly on the threshold, and only 207
        // is expected, so the bound is inclusive. Of the 9000 entries, 204 and 205 are expected to
        // be dropped, and 206 because it is white-listed.
        host.process(203, "com.example.small", 10051, 1023);
        host.process(204, "com.android.systemui", 10010, 9000);
        host.process(205, "surfaceflinger", 1000, 9000);
        host.process(206, "com.example.kept", 10052, 9000);
        host.process(207, "com.example.gone", 10053, 1024);
        WhiteProcessManager.getInstance(app).addPackage("com.example.kept");

        List<ProcessInfo> list = RunningProcessLoader.loadRunningProcessesByManager(app);

        assertEquals(2, list.size());
        // The order of the two entries is not asserted, so each is picked by its package name.
        ProcessInfo game = list.get(0).getPackName().equals("com.example.game") ? list.get(0) : list.get(1);
        ProcessInfo gone = list.get(0) == game ? list.get(1) : list.get(0);
        assertEquals("Game", game.getAppName());
        assertEquals(5 * 1024 * 1024L, game.getMemSize());
        assertTrue(game.isChecked());
        // Not installed: listed under its package name.
        assertEquals("com.example.gone", gone.getAppName());
        assertEquals(1024 * 1024L, gone.getMemSize());
    }
}
