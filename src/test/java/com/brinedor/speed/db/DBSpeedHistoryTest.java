package com.brinedor.speed.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.DbManager;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBSpeedHistoryTest {

    @Test
    public void recordIsSavedAndReadBackThroughTheSharedDaoConfig() throws Exception {
        x.Ext.init(RuntimeEnvironment.getApplication());
        DbManager db = x.getDb(DBUtils.getDaoConfig());
        db.delete(DBSpeedHistory.class); // x keeps the first test's Application: rows of other tests stay
        DBSpeedHistory record = new DBSpeedHistory();
        record.setIswifi(true);
        record.setDownload("12.5");
        record.setUpload("3.1");
        record.setDelay("20");
        record.setTesttime("2026-12-16 10:00");
        db.save(record);

        List<DBSpeedHistory> all = x.getDb(DBUtils.getDaoConfig()).findAll(DBSpeedHistory.class);
        assertEquals(1, all.size());
        assertEquals("12.5", all.get(0).getDownload());
        assertEquals("20", all.get(0).getDelay());
        assertTrue(all.get(0).iswifi());
    }
}
