/*
 * Tests the ignore-list screen against four installed apps, with Notes already stored as ignored.
 * loaded() waits for the background app load to fill the add-list adapter. labels() and tap() read
 * and click either list by label. The tests move apps between the ignore list and the add list and
 * check the stored list, the count, the title and what Back does. The last test calls the screen's
 * sort directly on hand-made MonitorItems.
 */
package melvebex.speedcleaner.cleanbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ignore list: ignored apps, add mode, moving apps between the two lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.class)
public class IgnoreAppActivityTest {
    /**
     * Opened on the app context to read back what the screen's taps stored.
     */
    private SaveModeDataBase store;

    @Before
    public void setUp() {
        TestHost.clear();
        // Installed in the order Phone, Game, Clock, Notes; the true flag marks Phone and Clock as
        // system apps.
        TestHost.installed("com.android.phone", "Phone", true);
        TestHost.installed("com.example.game", "Game", false);
        TestHost.installed("com.android.clock", "Clock", true);
        TestHost.installed("com.example.notes", "Notes", false);
        store = new SaveModeDataBase(TestHost.app());
        // Notes starts out ignored, so it is the only row of the ignore list when the screen
        // opens.
        store.insertIgnoreApp("com.example.notes");
    }

    private static IgnoreAppActivity loaded() throws InterruptedException {
        Intent intent = new Intent(TestHost.app(), IgnoreAppActivity.class);
        IgnoreAppActivity activity = Robolectric.buildActivity(IgnoreAppActivity.class, intent).setup().get();
        // Waits on the add list's adapter, which is set once the background load is done.
        TestHost.runUntil(() -> ((ListView) activity.findViewById(R.id.list_view_app)).getAdapter() != null);
        return activity;
    }

    private static List<String> labels(IgnoreAppActivity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> labels = new ArrayList<>();
        // There is no header here, so positions start at 0, unlike the RAM list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(CleanRAMActivityTest.text(list.getAdapter().getView(i, null, list), R.id.tv_app_name));
        }
        return labels;
    }

    private static void tap(IgnoreAppActivity activity, int listId, String label) {
        ListView list = activity.findViewById(listId);
        int position = labels(activity, listId).indexOf(label);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static boolean shown(IgnoreAppActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void addModeMovesAnAppIntoTheStoredIgnoreListAndBackReturnsToIt() throws Exception {
        IgnoreAppActivity activity = loaded();
        assertEquals(Arrays.asList("Notes"), labels(activity, R.id.list_view));
        assertTrue(shown(activity, R.id.list_view));
        assertEquals("1", CleanRAMActivityTest.text(activity, R.id.app_count));

        activity.findViewById(R.id.fab_add).performClick();
        assertEquals("Add to ignore list", CleanRAMActivityTest.text(activity, R.id.title_name));
        assertTrue(shown(activity, R.id.list_view_app) && !shown(activity, R.id.list_view));
        // The add list holds every installed app that is not ignored, this app included, with user
        // apps first.
        assertEquals(Arrays.asList("Game", "Speed Cleaner", "Phone", "Clock"), labels(activity, R.id.list_view_app));

        tap(activity, R.id.list_view_app, "Game");
        // Tapping Game moves it out of the add list, and the count follows the list on screen,
        // which now holds 3.
        assertEquals(Arrays.asList("Speed Cleaner", "Phone", "Clock"), labels(activity, R.id.list_view_app));
        assertEquals("3", CleanRAMActivityTest.text(activity, R.id.app_count));
        // The store keeps insertion order: Notes, then Game.
        assertEquals(Arrays.asList("com.example.notes", "com.example.game"), store.getIgnoreApp());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Ignore list", CleanRAMActivityTest.text(activity, R.id.title_name));
        assertTrue(shown(activity, R.id.list_view) && !shown(activity, R.id.list_view_app));
        // Back shows the ignore list as Game, Notes, the reverse of the stored order, matching how
        // sort() reverses user apps.
        assertEquals(Arrays.asList("Game", "Notes"), labels(activity, R.id.list_view));
        assertEquals("2", CleanRAMActivityTest.text(activity, R.id.app_count));
        // A second Back, this time from the ignore list, finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAnIgnoredAppPutsItBackAndDeletesItFromTheStore() throws Exception {
        IgnoreAppActivity activity = loaded();
        tap(activity, R.id.list_view, "Notes");
        assertTrue(labels(activity, R.id.list_view).isEmpty());
        // An empty ignore list shows the no-item view.
        assertTrue(shown(activity, R.id.tv_no_item));
        assertEquals("0", CleanRAMActivityTest.text(activity, R.id.app_count));
        assertTrue(store.getIgnoreApp().isEmpty());

        activity.findViewById(R.id.fab_add).performClick();
        // Once taken off the ignore list, Notes is offered in the add list again.
        assertTrue(labels(activity, R.id.list_view_app).contains("Notes"));
    }

    @Test
    public void sortPutsUserAppsFirstReversedAndKeepsSystemAppsInOrder() throws Exception {
        IgnoreAppActivity activity = loaded();
        assertEquals(Arrays.asList(), sorted(activity));
        // System apps keep their order.
        assertEquals(Arrays.asList("S1", "S2"), sorted(activity, "S1", "S2"));
        assertEquals(Arrays.asList("U3", "U2", "U1"), sorted(activity, "U1", "U2", "U3"));
        // Mixed input: U1 and U2 come first as U2, U1, then S1, S2 and S3 in their original order.
        assertEquals(Arrays.asList("U2", "U1", "S1", "S2", "S3"), sorted(activity, "S1", "U1", "S2", "U2", "S3"));
        ArrayList<MonitorItem> items = items("U1", "S1");
        // sort() returns the same list object it was given, now in sorted order.
        assertSame(items, activity.sort(items));
    }

    /** Items named U* are user apps, S* system apps; returns their names after sort. */
    private static List<String> sorted(IgnoreAppActivity activity, String... names) {
        List<String> result = new ArrayList<>();
        for (MonitorItem item : activity.sort(items(names))) {
            result.add(item.getPkg());
        }
        return result;
    }

    /**
     * Builds items with the given names; only a leading U makes an item a user app.
     */
    private static ArrayList<MonitorItem> items(String... names) {
        ArrayList<MonitorItem> items = new ArrayList<>();
        for (String name : names) {
            MonitorItem item = new MonitorItem();
            item.setPkg(name);
            item.setAppType(name.startsWith("U") ? "User app" : "System app");
            items.add(item);
        }
        return items;
    }
}
