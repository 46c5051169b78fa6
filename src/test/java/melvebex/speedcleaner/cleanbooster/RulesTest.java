/*
 * Checks the stored rules the app's jobs read: the defaults a fresh SaveModeDataBase returns, that
 * settings and ignore-list rows persist across instances, that ItemSizeCompare orders MonitorItems
 * largest first, and what MySetting.contain returns. Each test opens its own database instances
 * over the Robolectric application.
 */
package melvebex.speedcleaner.cleanbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import melvebex.speedcleaner.cleanbooster.util.MySetting;
import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored settings, the ignore list, the size order and the package lookup the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void freshStoreHoldsTheDefaultsTheScreensRead() {
        SaveModeDataBase db = new SaveModeDataBase(TestHost.app());
        String[][] defaults = {{"THEMES", "2"}, {"LANGUAGE", "N/A"}, {"TEMP_UNIT", "2"},
                {"SHOW_NOTIFI_TOOLBAR", "true"}, {"SKILL_WHEN_TURN_OFF", "true"},
                {"TEMP_REMINDER_LEVEL", "1"}, {"FIRST_SHOW", "true"}, {"IS_SHOW_NOTIFI_RAM_HIGHT", "false"}};
        for (String[] entry : defaults) {
            // The key is the failure message, so a wrong default names its setting.
            assertEquals(entry[0], entry[1], db.getStaticValue(entry[0]));
        }
        // Both deletePak overloads report zero rows removed when nothing was stored.
        assertEquals(0, db.deletePak("com.a"));
        assertEquals(0, db.deletePak(1));
    }

    @Test
    public void updatedValueIsSeenByANewInstanceAndTouchesOnlyThatColumn() {
        // The result counts changed rows: one, the single settings row.
        assertEquals(1, new SaveModeDataBase(TestHost.app()).updateStaticValue("THEMES", "5"));
        SaveModeDataBase reopened = new SaveModeDataBase(TestHost.app());
        assertEquals("5", reopened.getStaticValue("THEMES"));
        // Only THEMES changed; TEMP_UNIT keeps its default "2".
        assertEquals("2", reopened.getStaticValue("TEMP_UNIT"));
    }

    @Test
    public void ignoreListKeepsInsertsAndDeleteRemovesEveryRowOfThePackage() {
        SaveModeDataBase db = new SaveModeDataBase(TestHost.app());
        assertTrue(db.getIgnoreApp().isEmpty());
        db.insertIgnoreApp("com.a");
        db.insertIgnoreApp("com.b");
        db.insertIgnoreApp("com.a");
        // Duplicates are kept in insertion order, read through a new instance so they come from
        // storage.
        assertEquals(Arrays.asList("com.a", "com.b", "com.a"), new SaveModeDataBase(TestHost.app()).getIgnoreApp());
        // Two rows go, both copies of "com.a".
        assertEquals(2, db.deleteIgnoreApp("com.a"));
        assertEquals(Collections.singletonList("com.b"), db.getIgnoreApp());
    }

    @Test
    public void sizeOrderPutsTheLargestFirst() {
        List<MonitorItem> items = new ArrayList<>();
        for (int size : new int[] {3, 10, 7, 10, 0}) {
            items.add(new MonitorItem(null, size, "p" + size, true));
        }
        Collections.sort(items, new ItemSizeCompare());
        int[] sorted = new int[items.size()];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = items.get(i).getSize();
        }
        assertEquals("[10, 10, 7, 3, 0]", Arrays.toString(sorted));
        // Equal sizes compare as 0, so the stable Collections.sort leaves ties in input order.
        assertEquals(0, new ItemSizeCompare().compare(items.get(0), items.get(1)));
    }

    @Test
    public void containIsOneForAListedPackageAndTwoOtherwise() {
        MySetting setting = new MySetting(TestHost.app());
        ArrayList<MonitorItem> list = new ArrayList<>();
        // 2 means not found, and an empty list gives it too.
        assertEquals(2, setting.contain(list, "com.a"));
        list.add(new MonitorItem(null, 1, "com.a", true));
        list.add(new MonitorItem(null, 2, "com.b", true));
        list.add(new MonitorItem(null, 3, "com.c", true));
        assertEquals(1, setting.contain(list, "com.a"));
        // The last element is found as well, so the search covers the whole list.
        assertEquals(1, setting.contain(list, "com.c"));
        assertEquals(2, setting.contain(list, "com.d"));
    }
}
