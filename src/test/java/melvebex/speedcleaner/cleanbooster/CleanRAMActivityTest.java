/*
 * Tests the RAM boost screen against fake processes. setUp fakes two running apps plus this app's
 * own service, each with a memory size. scanned() opens the screen and waits for the scan to end,
 * and rows() and tap() read and click the list. The tests check which apps are listed and in what
 * order, and how ticking changes the stored ignore list and the boost total. They also check that
 * boost stops only ticked apps and that leaving during the animation does not crash.
 * ownAppRunning() and text() are shared with other test classes.
 */
package melvebex.speedcleaner.cleanbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** RAM boost: scan, tick or untick apps, boost, Done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.class)
public class CleanRAMActivityTest {
    /**
     * This app's package. Its service runs, but the scan is expected to leave it out of the rows.
     */
    static final String OWN = "melvebex.speedcleaner.cleanbooster";

    @Before
    public void setUp() throws Exception {
        TestHost.clear();
        TestHost.freeMemoryPercent(50);
        // The last argument becomes the row size: 3500 / 1024 = 3.418, shown as 3.42 MB, and 2048
        // gives 2.00 MB.
        TestHost.running("com.example.game", "Game", false, 101, 2048);
        TestHost.running("com.android.phone", "Phone", true, 102, 3500);
        // Called after the two running() calls so their services are already in the list that
        // ownAppRunning copies and extends.
        ownAppRunning(TestHost.activityManager().getRunningServices(Integer.MAX_VALUE));
    }

    /** This app's own service runs too; its package is installed with a label. */
    static void ownAppRunning(List<RunningServiceInfo> running) {
        RunningServiceInfo own = new RunningServiceInfo();
        own.service = new ComponentName(OWN, OWN + ".myservice.MyService");
        own.process = OWN;
        own.pid = 100;
        // The current services are copied and the own one appended, because setServices replaces
        // the whole list.
        List<RunningServiceInfo> services = new ArrayList<>(running);
        services.add(own);
        shadowOf(TestHost.activityManager()).setServices(services);
        // Gives the own process 9000 KB, more than any other, so it would be the first row if the
        // scan listed it.
        TestHost.PSS_KB.put(100, 9000);
    }

    /**
     * Opens the screen with KILL false and returns once the scan-finished panel is visible.
     */
    private static CleanRAMActivity scanned() throws InterruptedException {
        Intent intent = new Intent(TestHost.app(), CleanRAMActivity.class).putExtra("KILL", false);
        CleanRAMActivity activity = Robolectric.buildActivity(CleanRAMActivity.class, intent).setup().get();
        TestHost.runUntil(() -> activity.findViewById(R.id.ll_view_ram_scan_finish).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The rows below the blank header, as "label|type|size|tick". */
    private static List<String> rows(CleanRAMActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header at adapter position 0, so a tap() position is one more
        // than the index into this list.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView tick = row.findViewById(R.id.img_check);
            // The tick state is read from which drawable resource the check image was created
            // from.
            rows.add(text(row, R.id.tv_app_name) + "|" + text(row, R.id.tv_app_type) + "|" + text(row, R.id.tv_app_size)
                    + "|" + (shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.checked ? "on" : "off"));
        }
        return rows;
    }

    private static void tap(CleanRAMActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        // The adapter position is used as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String text(Object parent, int id) {
        // Takes either an activity or a row view, so one helper reads both screen texts and list
        // rows. The cool-down and ignore-list tests call it too.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void scanListsOtherAppsLargestFirstAndTapTogglesTheIgnoreList() throws Exception {
        CleanRAMActivity activity = scanned();
        // Largest first: Phone at 3500 KB comes before Game at 2048 KB, and the own app's 9000 KB
        // is absent.
        assertEquals(Arrays.asList("Phone|System app|3.42 MB|on", "Game|User app|2.00 MB|on"), rows(activity));
        // The ticked total is 3.42 + 2.00 = 5.42 MB, shown in whole megabytes as 5.
        assertEquals("5", text(activity, R.id.tv_ram_scan_finish));
        SaveModeDataBase store = new SaveModeDataBase(activity);

        // Position 2 is Game, because 0 is the header and 1 is Phone.
        tap(activity, 2);
        assertEquals("Game|User app|2.00 MB|off", rows(activity).get(1));
        assertEquals(Arrays.asList("com.example.game"), store.getIgnoreApp());
        // With Game unticked, only Phone's 3.42 MB counts, shown as 3.
        assertEquals("3", text(activity, R.id.tv_ram_scan_finish));

        tap(activity, 2);
        assertEquals("Game|User app|2.00 MB|on", rows(activity).get(1));
        assertTrue(store.getIgnoreApp().isEmpty());
        // Ticking Game again restores the 5 MB total on the boost button.
        assertEquals("Boost 5 MB", text(activity, R.id.tv_scanning));
    }

    @Test
    public void leavingDuringTheBoostAnimationDoesNotCrash() throws Exception {
        Intent intent = new Intent(TestHost.app(), CleanRAMActivity.class).putExtra("KILL", false);
        ActivityController<CleanRAMActivity> screen = Robolectric.buildActivity(CleanRAMActivity.class, intent).setup();
        CleanRAMActivity activity = screen.get();
        TestHost.runUntil(() -> activity.findViewById(R.id.ll_view_ram_scan_finish).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_boost).performClick();
        // The screen is torn down while the boost animation runs, and the wait below must still
        // finish without an exception.
        screen.pause().stop().destroy();
        TestHost.runUntil(() -> activity.findViewById(R.id.ll_btn_done).getVisibility() == View.VISIBLE);
    }

    @Test
    public void boostKillsOnlyTickedAppsAndDoneReturnsMode11() throws Exception {
        // Notes goes on the stored ignore list before the scan, so its row comes up unticked.
        new SaveModeDataBase(TestHost.app()).insertIgnoreApp("com.example.notes");
        TestHost.running("com.example.notes", "Notes", false, 103, 4096);
        CleanRAMActivity activity = scanned();
        // Notes at 4096 KB is the largest app, so it is row 0 even though it is unticked.
        assertEquals("Notes|User app|4.00 MB|off", rows(activity).get(0));

        activity.findViewById(R.id.btn_boost).performClick();
        // Only the ticked apps are stopped, in list order, and the ignored Notes keeps running.
        assertEquals(Arrays.asList("com.android.phone", "com.example.game"), TestHost.KILLED);
        TestHost.runUntil(() -> activity.findViewById(R.id.ll_btn_done).getVisibility() == View.VISIBLE);
        // The boosted amount is the ticked 5.42 MB in whole megabytes; Notes' 4 MB is not counted.
        assertEquals("Boosted 5 MB", text(activity, R.id.tv_boost_complete_info));

        activity.findViewById(R.id.ll_btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("RESULT_MODE", 0));
        assertTrue(activity.isFinishing());
    }
}
