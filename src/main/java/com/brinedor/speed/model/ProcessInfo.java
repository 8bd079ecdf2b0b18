/*
 * A mutable bean with one getter and one setter per field and no logic, so every value is whatever
 * the list code last set. A new instance starts with null package, name and icon, zero memory and
 * unticked.
 */
package com.brinedor.speed.model;

import android.graphics.drawable.Drawable;

/**
 * One app as the boost and white lists show it: package, label, icon, the memory its processes
 * use in bytes, and whether it is ticked.
 */
public class ProcessInfo {

    private String packName;
    private String appName;
    private Drawable appIcon;
    /**
     * The size in bytes, summed by the code that fills the bean; nothing here checks or converts
     * it.
     */
    private long memSize;
    /**
     * Only the list code changes this flag; the bean does not reset it.
     */
    private boolean checked;

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public long getMemSize() {
        return memSize;
    }

    public void setMemSize(long memSize) {
        this.memSize = memSize;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
