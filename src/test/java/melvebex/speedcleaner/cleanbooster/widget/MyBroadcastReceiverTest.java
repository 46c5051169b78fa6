/*
 * Exercises MyBroadcastReceiver's actions, both by calling onReceive with a bare action and
 * through the widget and notification buttons that send them. The widget test creates a
 * MyWidgetProvider widget, reads its RAM figure and presses boost. It then checks the killed
 * package, the megabytes freed in the toast and the redrawn figure. The other tests check the
 * screen each action opens, the timeout cycle and its NOTIFICATION_UPDATE, and the torch, which
 * needs MyService's notification 108 and a camera that reports a flash mode.
 */
package melvebex.speedcleaner.cleanbooster.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import melvebex.speedcleaner.cleanbooster.CleanCacheActivity;
import melvebex.speedcleaner.cleanbooster.CleanRAMActivity;
import melvebex.speedcleaner.cleanbooster.CoolDownCPUActivity;
import melvebex.speedcleaner.cleanbooster.DiviceAdminActivity;
import melvebex.speedcleaner.cleanbooster.R;
import melvebex.speedcleaner.cleanbooster.TestHost;
import melvebex.speedcleaner.cleanbooster.myservice.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The notification and widget actions, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.class)
public class MyBroadcastReceiverTest {

    @Before
    public void setUp() {
        TestHost.clear();
        // Clears camera info registered by an earlier test.
        ShadowCamera.clearCameraInfo();
    }

    private static void receive(String action) {
        // Calls onReceive on a new receiver, skipping broadcast dispatch, so effects show at once.
        new MyBroadcastReceiver().onReceive(TestHost.app(), new Intent(action));
    }

    @Test
    public void widgetShowsRamAndItsButtonBoostsWithAToast() throws Exception {
        TestHost.freeMemoryPercent(25);
        TestHost.running("com.example.game", "Game", false, 101, 2048);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(TestHost.app()));
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_ram_boots);
        // Idling lets the provider's posted work finish before the widget view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View widget = widgets.getViewFor(id);
        assertEquals("75%", ((TextView) widget.findViewById(R.id.tv)).getText().toString());

        widget.findViewById(R.id.btnlayout_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The game is the only app registered running, so it is the first package killed.
        assertEquals("com.example.game", TestHost.KILLED.get(0));
        // Raising free memory after the kill means the boost sees a quarter of the total freed.
        TestHost.freeMemoryPercent(50);
        TestHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Freed MB is half the total minus a quarter, e.g. 8000 / 2 - 8000 / 4 = 2000 on an 8000
        // MB machine; the check allows a difference of 1.
        long freed = TestHost.totalMemoryMb() / 2 - TestHost.totalMemoryMb() / 4;
        // Every non-digit is stripped, so the toast's digits are read as one number.
        long shown = Long.parseLong(ShadowToast.getTextOfLatestToast().replaceAll("\\D", ""));
        assertTrue(ShadowToast.getTextOfLatestToast(), Math.abs(shown - freed) <= 1);
        assertEquals("50%", ((TextView) widgets.getViewFor(id).findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void actionsOpenTheirScreensInANewTask() {
        String[] actions = {"CLEAN_RAM", "MEMORY_HIGHT", "CLEAN_JUNK", "COLL_DOWN", "LOCK"};
        Class<?>[] screens = {CleanRAMActivity.class, CleanRAMActivity.class, CleanCacheActivity.class,
                CoolDownCPUActivity.class, DiviceAdminActivity.class};
        // MEMORY_HIGHT opens the same RAM screen as CLEAN_RAM.
        for (int i = 0; i < actions.length; i++) {
            receive(actions[i]);
            Intent started = shadowOf(TestHost.app()).getNextStartedActivity();
            assertEquals(actions[i], screens[i].getName(), started.getComponent().getClassName());
            // The screens are started from the application context, where Android requires
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void timeoutCyclesFrom15sTo30minAndBack() {
        // Each timeout in ms steps to the next on TIME_OUT; the closing 15000 shows 30 min
        // wrapping back to 15 s.
        int[] cycle = {15000, 30000, 60000, 120000, 300000, 600000, 1800000, 15000};
        for (int i = 0; i < cycle.length - 1; i++) {
            Settings.System.putInt(TestHost.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, cycle[i]);
            receive("TIME_OUT");
            assertEquals(cycle[i + 1], Settings.System.getInt(TestHost.app().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, -1));
        }
        // 45 s is not in the cycle, and TIME_OUT resets it to 15 s.
        Settings.System.putInt(TestHost.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        receive("TIME_OUT");
        assertEquals(15000, Settings.System.getInt(TestHost.app().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, -1));
        // The test's first broadcast is the notification redraw request, mode 1.
        Intent update = shadowOf(TestHost.app()).getBroadcastIntents().get(0);
        assertEquals("NOTIFICATION_UPDATE", update.getAction());
        assertEquals(1, update.getIntExtra("NOTIFICATION_UPDATE_MODE", 0));
    }

    /** Taps a button of the toolbar notification and returns the notification redrawn. */
    private static View tapNotification(int button) {
        NotificationManager notifications = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(108).contentView.apply(TestHost.app(), new FrameLayout(TestHost.app()))
                .findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reapplies the notification as now posted, so callers see the redraw rather than the
        // tapped copy.
        return shadowOf(notifications).getNotification(108).contentView.apply(TestHost.app(), new FrameLayout(TestHost.app()));
    }

    private static int flashIcon(View notification) {
        return shadowOf(((ImageView) notification.findViewById(R.id.img_flash_light)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void flashLightTurnsTheTorchOnThenOffAndTellsTheNotification() {
        Settings.System.putInt(TestHost.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        Robolectric.buildService(MyService.class).create();
        // This broadcast makes the new service post notification 108, which the taps use.
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.flash_light_on, flashIcon(tapNotification(R.id.btn_flash_light)));
        // the timeout's redraw keeps the torch's icon
        View afterTimeout = tapNotification(R.id.btn_time_out);
        assertEquals("30 s", ((TextView) afterTimeout.findViewById(R.id.tv_time_out)).getText().toString());
        // The timeout redraw must keep the torch-on icon rather than resetting it.
        assertEquals(R.drawable.flash_light_on, flashIcon(afterTimeout));
        assertEquals(R.drawable.flash_light_off, flashIcon(tapNotification(R.id.btn_flash_light)));
        java.util.List<Intent> sent = shadowOf(TestHost.app()).getBroadcastIntents().stream()
                .filter(i -> i.hasExtra("FLASH_MODE")).collect(java.util.stream.Collectors.toList());
        // The FLASH_MODE broadcasts record on as 1, then off as 0.
        assertEquals(1, sent.get(0).getIntExtra("FLASH_MODE", -1));
        assertEquals(0, sent.get(1).getIntExtra("FLASH_MODE", -1));
    }

    @Test
    public void flashLightOnACameraWithoutFlashDoesNothing() {
        Camera probe = Camera.open();
        // Removing flash-mode leaves the camera without a flash setting.
        probe.getParameters().remove("flash-mode");
        probe.release();
        receive("FLASH_LIGHT");
        // Without a flash mode, FLASH_LIGHT sends no broadcast at all.
        assertTrue(shadowOf(TestHost.app()).getBroadcastIntents().isEmpty());
    }
}
