/*
 * Builds the list of running app processes by scanning a proc-style directory. Each numeric entry
 * is read twice: cmdline gives the name and status gives the real uid. A process that ends between
 * the listing and the reads throws IOException and is skipped. The result is a new list in
 * directory order, empty when the directory can't be listed.
 */
package com.brinedor.speed.model;

import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running app processes from /proc, as a device shows them: every numeric entry is a
 * pid, its cmdline names the process and its status gives the owner uid. App processes are those
 * owned by an app uid (10000 and up) with a name. The directory is read from the system property
 * "speed.proc.dir", "/proc" by default.
 */
public class ProcessManager {

    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
        // Tests can point the scan at a fake tree through the system property. listFiles returns
        // null when the directory is missing or unreadable.
        File[] entries = new File(System.getProperty("speed.proc.dir", "/proc")).listFiles();
        if (entries == null) {
            return processes;
        }
        for (File entry : entries) {
            String dirName = entry.getName();
            // Leaves out non-pid entries such as self or meminfo.
            if (!dirName.matches("\\d+")) {
                continue;
            }
            try {
                // cmdline holds the arguments separated by NUL; the first one is the process name.
                String name = readFirstLine(new File(entry, "cmdline")).split("\0")[0].trim();
                // Process.FIRST_APPLICATION_UID is 10000, so system daemons are left out. Kernel
                // threads have an empty cmdline, so their empty name drops them too.
                if (name.length() > 0 && readUid(new File(entry, "status")) >= Process.FIRST_APPLICATION_UID) {
                    processes.add(new AndroidAppProcess(name, Integer.parseInt(dirName)));
                }
            } catch (IOException e) {
                // The process ended while it was being read.
            }
        }
        return processes;
    }

    /**
     * The real uid from the "Uid:" line of a status file, -1 when there is none.
     */
    private static int readUid(File status) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(status));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // The line lists the real, effective, saved and filesystem uids, e.g.
                    // "Uid:\t10123\t10123\t10123\t10123" gives 10123.
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
            // -1 is below every app uid, so a status file without the line excludes the process.
            return -1;
        } finally {
            reader.close();
        }
    }

    private static String readFirstLine(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line = reader.readLine();
            // An empty file, as a kernel thread's cmdline is, yields "" rather than null, so the
            // caller's split and trim still work.
            return line == null ? "" : line;
        } finally {
            reader.close();
        }
    }
}
