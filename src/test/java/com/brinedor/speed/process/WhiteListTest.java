/*
 * Drives the two white-list screens together: ProcessWhiteActivity shows the white-listed apps and
 * ProcessListActivity the installed ones not on the list. Ticking a row and pressing add or remove
 * moves a package between them through the one WhiteProcessManager instance. Its package list is
 * asserted alongside both screens. shownNames and tick read rows straight from each list's
 * adapter.
 */
package com.brinedor.speed.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.speed.test.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    /**
     * Builds every row afresh through getView with no recycled view, so the names come from the
     * adapter's data rather than from views on screen.
     */
    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.tv_item_process_white_name)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the checkbox of every row whose name matches, with no early exit. Each row is a fresh
     * view, so a tick only counts if the click changes state that the adapter keeps.
     */
    private static void tick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_item_process_white_name)).getText().toString().equals(name)) {
                row.findViewById(R.id.cb_process_white).performClick();
            }
        }
    }

    @Test
    public void tickedInstalledAppsAreAddedTheWhiteListReloadsAndTickedOnesAreRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BoostHost.useNewApplication();
        BoostHost.install("com.example.game", "Game");
        BoostHost.install("com.example.mail", "Mail");
        BoostHost.install("com.example.kept", "Kept");
        WhiteProcessManager whiteList = WhiteProcessManager.getInstance(app);
        // Kept is white-listed before either screen is built, so it is expected on the white
        // screen and absent from the installed list.
        whiteList.addPackage("com.example.kept");

        ProcessWhiteActivity white = Robolectric.buildActivity(ProcessWhiteActivity.class).setup().get();
        ListView whiteListView = (ListView) white.findViewById(R.id.lv_process_all);
        BoostHost.awaitAdapter(whiteListView);
        assertEquals(Arrays.asList("Kept"), shownNames(whiteListView));

        ProcessListActivity installed = Robolectric.buildActivity(ProcessListActivity.class).setup().get();
        ListView installedView = (ListView) installed.findViewById(R.id.lv_process_list);
        BoostHost.awaitAdapter(installedView);
        assertTrue(shownNames(installedView).containsAll(Arrays.asList("Game", "Mail")));
        assertFalse(shownNames(installedView).contains("Kept"));

        tick(installedView, "Game");
        installed.findViewById(R.id.bt_white_add).performClick();
        // Runs what the add click posted to the main looper; the white screen's reload checked
        // below depends on it.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shownNames(installedView).contains("Game"));
        assertTrue(whiteList.getPackNames().contains("com.example.game"));
        // The newly added app is expected after Kept, at the end of the list.
        assertEquals(Arrays.asList("Kept", "Game"), shownNames(whiteListView));

        tick(whiteListView, "Kept");
        white.findViewById(R.id.bt_white_remove).performClick();
        // Removal is checked without idling the looper, so the test expects it to update the list
        // at once.
        assertEquals(Arrays.asList("Game"), shownNames(whiteListView));
        assertEquals(Arrays.asList("com.example.game"), whiteList.getPackNames());
    }
}
