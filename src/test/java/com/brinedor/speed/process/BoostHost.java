/*
 * Builds a fake host for the boost screen tests. A test creates one over a temporary folder, adds
 * processes with process, installs labelled packages with install, opens the screen and waits for
 * its list with awaitAdapter. The constructor clears memory figures left by earlier tests, points
 * the speed.proc.dir property at the folder and resets the white list singleton, so it must run
 * before the screen is opened. The memory shadow has to be named in the test's Config before
 * getProcessMemoryInfo reaches it.
 */
package com.brinedor.speed.process;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host state the boost screens read: processes in a /proc-like folder (the "speed.proc.dir"
 * setting), the private dirty memory of each pid (ActivityManager.getProcessMemoryInfo, which
 * Robolectric's ShadowActivityManager does not answer) and installed packages.
 */
public class BoostHost {

    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        /**
         * Static because Robolectric creates the shadow instances itself; BoostHost writes
         * pid-to-kB entries here and the shadow reads them.
         */
        static final Map<Integer, Integer> privateDirtyKb = new HashMap<Integer, Integer>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            // Results keep the order of the pids asked for.
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = privateDirtyKb.get(pids[i]);
                // A pid never added gets 0; for example, pid 999 reports 0 kB while pid 302, added
                // with 5 * 1024, reports 5120.
                infos[i].otherPrivateDirty = kb == null ? 0 : kb;
            }
            return infos;
        }
    }

    private final File procDir;

    public BoostHost(File procDir) {
        this.procDir = procDir;
        ShadowMemoryActivityManager.privateDirtyKb.clear();
        // The property is shared by the whole JVM, so each new host replaces the previous test's
        // folder.
        System.setProperty("speed.proc.dir", procDir.getPath());
        useNewApplication();
    }

    /**
     * The white list singleton keeps the context, so the database, of the test that created it
     * first: it starts afresh on this test's application.
     */
    public static void useNewApplication() {
        // With the field null, the next getInstance builds a fresh manager on the current
        // application.
        ReflectionHelpers.setStaticField(WhiteProcessManager.class, "instance", null);
    }

    /** A running process with its owner uid and the private dirty memory it uses. */
    public void process(int pid, String name, int uid, int privateDirtyKb) throws IOException {
        File dir = new File(procDir, String.valueOf(pid));
        dir.mkdirs();
        // The command line ends with a NUL byte, as entries in /proc do.
        write(new File(dir, "cmdline"), name + "\0");
        // The Uid line repeats the same uid four times; for example, uid 10050 gives
        // "Uid:\t10050\t10050\t10050\t10050".
        write(new File(dir, "status"), "Name:\t" + name + "\nUid:\t" + uid + "\t" + uid + "\t" + uid + "\t" + uid + "\n");
        ShadowMemoryActivityManager.privateDirtyKb.put(pid, privateDirtyKb);
    }

    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A non-localized label lets the package's label load without any resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the list's background load has set its adapter. */
    public static void awaitAdapter(ListView listView) throws InterruptedException {
        // Gives up after 500 tries of 10 ms, about 5 s, without failing, so a list that never
        // loads shows up in the caller's later asserts.
        for (int i = 0; i < 500 && listView.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void write(File file, String text) throws IOException {
        // Each write replaces the whole file.
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
