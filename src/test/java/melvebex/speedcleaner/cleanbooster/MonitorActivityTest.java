/*
 * Drives the task-manager screen under Robolectric with two running apps: a non-system game using
 * 512000 KB and a system phone app using 1048576 KB. loaded() starts the screen and idles the main
 * looper until the list has an adapter, because background work fills the rows. row() and shown()
 * then read a freshly built row as one "name|status|percent|enabled" string. The tests check row
 * order and values, Stop's launch of the app-details screen under request code 4, and what a
 * returning result does before and after the list exists.
 */
package melvebex.speedcleaner.cleanbooster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Task manager: running apps with their share of RAM, Stop through the app details screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.class)
public class MonitorActivityTest {

    @Before
    public void setUp() {
        // TestHost keeps its PSS table, killed list and held tasks in static fields, so they are
        // emptied before each test.
        TestHost.clear();
        TestHost.running("com.example.game", "Game", false, 101, 512000);
        // The phone entry is a system app using twice the game's memory, which exercises both
        // system-app listing and size order.
        TestHost.running("com.android.phone", "Phone", true, 102, 1048576);
        CleanRAMActivityTest.ownAppRunning(TestHost.activityManager().getRunningServices(Integer.MAX_VALUE));
    }

    private static MonitorActivity loaded() throws InterruptedException {
        Intent intent = new Intent(TestHost.app(), MonitorActivity.class);
        MonitorActivity activity = Robolectric.buildActivity(MonitorActivity.class, intent).setup().get();
        // A non-null adapter shows that the background load has delivered its result; runUntil
        // fails after 2000 rounds of idling and 5 ms sleeps.
        TestHost.runUntil(() -> ((ListView) activity.findViewById(R.id.list_view)).getAdapter() != null);
        return activity;
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        // With a null convertView the adapter inflates a new row from its current data, so status
        // changes made after loading show up.
        return list.getAdapter().getView(position, null, list);
    }

    private static String shown(Activity activity, int position) {
        View row = row(activity, position);
        // Joining the four fields lets one assertion check a whole row and show every differing
        // field on failure.
        return CleanRAMActivityTest.text(row, R.id.tv_app_name) + "|" + CleanRAMActivityTest.text(row, R.id.tv_status)
                + "|" + CleanRAMActivityTest.text(row, R.id.tv_percent) + "|" + row.findViewById(R.id.btn_stop).isEnabled();
    }

    private static String percent(int pssKb) throws Exception {
        // Integer division first cuts the KB value to whole MB before the share is taken, e.g.
        // 1048576 KB is 1024 MB, and 100 * 1024 / 8192 MB gives "12.5%"; 0 KB gives "0.0%".
        return String.format("%.1f", 100 * (pssKb / 1024) / (float) TestHost.totalMemoryMb()) + "%";
    }

    @Test
    public void listsRunningAppsAndStopOpensAppDetailsForRequest4() throws Exception {
        MonitorActivity activity = loaded();
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The phone app comes first because 1048576 KB exceeds 512000 KB, and its Stop button
        // stays enabled although it is a system app.
        assertEquals("Phone|Running|" + percent(1048576) + "|true", shown(activity, 0));
        assertEquals("Game|Running|" + percent(512000) + "|true", shown(activity, 1));

        // Stop kills nothing itself; it opens the system details screen for the row's package and
        // waits for a result under request code 4.
        row(activity, 1).findViewById(R.id.btn_stop).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.intent.getAction());
        assertEquals("package:com.example.game", started.intent.getDataString());
        assertEquals(4, started.requestCode);
    }

    @Test
    public void aResultBeforeTheListHasLoadedLeavesTheRowsToTheLoading() throws Exception {
        // Sets the adaptor's static selection as a Stop press on the game's row would, before any
        // list is built.
        MonitorAdaptor.selectedPkg = "com.example.game";
        MonitorAdaptor.pos = 1;
        // Holding the AsyncTasks keeps the list unloaded, so the result below arrives while the
        // screen has no rows.
        TestHost.holdBackgroundWork();
        MonitorActivity activity = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        activity.onActivityResult(4, Activity.RESULT_OK, null);
        TestHost.startHeldWork();
        TestHost.runUntil(() -> ((ListView) activity.findViewById(R.id.list_view)).getAdapter() != null);
        // The early result leaves the loaded game row untouched.
        assertEquals("Game|Running|" + percent(512000) + "|true", shown(activity, 1));
    }

    @Test
    public void backFromAppDetailsMarksTheRowStoppedOnlyOnceTheAppIsGone() throws Exception {
        MonitorActivity activity = loaded();
        row(activity, 1).findViewById(R.id.btn_stop).performClick();
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The game's service is still registered, so coming back must leave its row Running.
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
        assertEquals("Game|Running|" + percent(512000) + "|true", shown(activity, 1));

        row(activity, 1).findViewById(R.id.btn_stop).performClick();
        details = shadowOf(activity).getNextStartedActivityForResult().intent;
        List<RunningServiceInfo> left = new ArrayList<>();
        for (RunningServiceInfo service : TestHost.activityManager().getRunningServices(Integer.MAX_VALUE)) {
            if (!service.service.getPackageName().equals("com.example.game")) {
                left.add(service);
            }
        }
        // Dropping every service of the game's package makes the app look stopped to the screen.
        shadowOf(TestHost.activityManager()).setServices(left);
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
        // The row turns Stopped with a 0.0% share and a disabled Stop button, while the phone row
        // keeps its values.
        assertEquals("Game|Stopped|" + percent(0) + "|false", shown(activity, 1));
        assertEquals("Phone|Running|" + percent(1048576) + "|true", shown(activity, 0));
    }

}
