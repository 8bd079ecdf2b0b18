/*
 * An immutable pair of process name and pid. ProcessManager creates one for each app process it
 * finds under /proc.
 */
package com.brinedor.speed.model;

/**
 * A running app process as read from /proc: its process name (the package, or package:suffix for
 * a secondary process) and its pid.
 */
public class AndroidAppProcess {

    public final String name;
    public final int pid;

    public AndroidAppProcess(String name, int pid) {
        this.name = name;
        this.pid = pid;
    }
}
