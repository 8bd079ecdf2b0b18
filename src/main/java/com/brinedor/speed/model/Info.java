package com.brinedor.speed.model;

/**
 * The download counters of one speed test, written by the download thread and read by the
 * monitor thread of MainFragmentOne.
 */
public class Info {
    /** Bytes read since the monitor's last sample; the monitor resets it to 0. */
    public long hadfinishByte;
    /** Content length of the download (1024 until the connection reports it). */
    public long totalByte;
    /** Bytes read in all, for the average. */
    public long totalinByte;
    /** The last sample, in bytes per second. */
    public double speed;
    /** The average over the whole download, in bytes per second. */
    public double avgspeed;
}
