/*
 * Maps one speed-test history row to the xUtils table DBSpeedHistory, and each annotated field
 * becomes the column named in its annotation. Download, upload, delay and test time are stored as
 * strings, so callers format and parse the numbers themselves. The two boolean columns record the
 * network kind and the test state. The class is Serializable, so a whole row can be passed as one
 * object.
 */
package com.brinedor.speed.db;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The table name equals the database name that DBUtils sets, but the two are separate settings,
 * and renaming one leaves the other unchanged.
 */
@Table(name = "DBSpeedHistory")
public class DBSpeedHistory  implements Serializable {

    @Column(name = "iswifi")
    private boolean              iswifi;

    /**
     * isId = true makes this column the row key. Changing its name or type changes the stored
     * table layout.
     */
    @Column(name = "id", isId = true)
    private int                      id;
    @Column(name = "typename")
    private String               typename;
    @Column(name = "testtime")
    private String               testtime;
    @Column(name = "download")
    private String                   download;
    @Column(name = "upload")
    private String                     upload;
    @Column(name = "delay")
    private String                     delay;
    @Column(name = "istestnow")
    private boolean                    istestnow;

    /**
     * Prints every column, id included. A string column that was never set prints as null, because
     * Java string concatenation renders a null reference that way.
     */
    @Override
    public String toString() {
        return "DBSpeedHistory{" +
                "id=" + id +
                ", typename='" + typename + '\'' +
                ", testtime='" + testtime + '\'' +
                ", download='" + download + '\'' +
                ", upload='" + upload + '\'' +
                ", delay='" + delay + '\'' +
                ", istestnow=" + istestnow +
                ", iswifi=" + iswifi +
                '}';
    }

    /**
     * The getter is named iswifi rather than isIswifi. Code that looks up the Wi-Fi flag must use
     * this exact name.
     */
    public boolean iswifi() {
        return iswifi;
    }

    public void setIswifi(boolean iswifi) {
        this.iswifi = iswifi;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getTesttime() {
        return testtime;
    }

    public void setTesttime(String testtime) {
        this.testtime = testtime;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public boolean istestnow() {
        return istestnow;
    }

    public void setIstestnow(boolean istestnow) {
        this.istestnow = istestnow;
    }
}
