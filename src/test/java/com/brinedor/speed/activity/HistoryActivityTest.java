/*
 * Tests the speed-history screen and ResultActivity against the app's real xUtils database. setUp
 * empties the DBSpeedHistory table and saves two records, both marked as live tests. One test
 * checks that the newest record is listed first and opens ResultActivity in history mode with the
 * record passed as an extra. The other checks that cancelling the delete-all dialog keeps list and
 * table, while confirming clears both.
 */
package com.brinedor.speed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.speed.db.DBSpeedHistory;
import com.brinedor.speed.db.DBUtils;
import com.brinedor.speed.test.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.DbManager;
import org.xutils.x;

/** Saved records newest first, one opened in history mode, delete-all asked first. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * The manager used to save the fixture records.
     */
    private DbManager db;

    @Before
    public void setUp() throws Exception {
        // x keeps the first test's Application, so the table outlives a test: start empty
        DbManager old = x.getDb(DBUtils.getDaoConfig());
        // Removes every DBSpeedHistory row left by an earlier test.
        old.delete(DBSpeedHistory.class);
        old.close();
        // A new manager for the same config after the old one was closed.
        db = x.getDb(DBUtils.getDaoConfig());
        save("12/01 09:00", "3.00");
        // This record's time is later, so the screen must list it first.
        save("12/02 18:30", "30.00");
    }

    private void save(String time, String download) throws Exception {
        DBSpeedHistory record = new DBSpeedHistory();
        record.setTesttime(time);
        record.setDownload(download);
        // Saved as a live test, so the later false in the result shows that opening from history
        // cleared it.
        record.setIstestnow(true);
        db.save(record);
    }

    private static void tap(View view) {
        // Idling after the click runs the posted work, such as dialog display and dismissal and
        // list refresh.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstAndOpensOneInHistoryMode() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.history_listview);
        // Exactly the two records setUp saved.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("30.00", ((TextView) first.findViewById(R.id.tv_download_speed)).getText().toString());
        assertEquals("12/02 18:30", ((TextView) first.findViewById(R.id.tv_test_date)).getText().toString());

        // Position 0 is the newer, 30.00 record.
        list.performItemClick(first, 0, 0);
        Intent started = shadowOf(history).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        // The record travels as a Serializable extra under "dbSpeedHistory".
        DBSpeedHistory record = (DBSpeedHistory) started.getSerializableExtra("dbSpeedHistory");
        assertEquals("30.00", record.getDownload());
        // The activity clears istestnow before passing the record, so ResultActivity treats it as
        // history.
        assertFalse(record.istestnow());

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started).setup().get();
        // History mode shows the history title instead of the live-test title.
        assertEquals(result.getString(R.string.speet_test_history),
                ((TextView) result.findViewById(R.id.tv_titile)).getText().toString());
    }

    @Test
    public void deleteAllCancelKeepsTheRecordsAndDeleteClearsListAndTable() throws Exception {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.history_listview);

        tap(history.findViewById(R.id.history_delet));
        // The delete button opens a confirmation dialog rather than deleting at once.
        Dialog ask = ShadowDialog.getLatestDialog();
        tap(ask.findViewById(R.id.bt_dialog_cancel));
        assertFalse(ask.isShowing());
        // Cancel only closes the dialog: list and table both still hold two records.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, x.getDb(DBUtils.getDaoConfig()).findAll(DBSpeedHistory.class).size());

        tap(history.findViewById(R.id.history_delet));
        ask = ShadowDialog.getLatestDialog();
        tap(ask.findViewById(R.id.bt_dialog_delete));
        assertFalse(ask.isShowing());
        // Confirming empties the adapter at once, without reopening the screen.
        assertEquals(0, list.getAdapter().getCount());
        List<DBSpeedHistory> left = x.getDb(DBUtils.getDaoConfig()).findAll(DBSpeedHistory.class);
        // findAll may give null rather than an empty list for an empty table, so both count as
        // deleted.
        assertTrue(left == null || left.isEmpty());
    }
}
