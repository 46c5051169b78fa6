/*
 * Starts MyService under Robolectric, drives it with system broadcasts and reads back its
 * notifications: the toolbar with id 108 and the RAM-high alert with id 107. TestHost supplies
 * free memory and running apps, while settings come from SaveModeDataBase and Settings.System. The
 * main looper is idled after each broadcast so the service's receivers have run before any check.
 * The tests cover the toolbar texts, the alert's count of high readings and its re-arming, and the
 * screen-off kill governed by SKILL_WHEN_TURN_OFF.
 */
package melvebex.speedcleaner.cleanbooster.myservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import melvebex.speedcleaner.cleanbooster.CleanRAMActivity;
import melvebex.speedcleaner.cleanbooster.R;
import melvebex.speedcleaner.cleanbooster.TestHost;
import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The background service's toolbar notification, RAM-high alert and screen-off kill. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.class)
public class MyServiceTest {
    Context app = TestHost.app();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    SaveModeDataBase store = new SaveModeDataBase(app);

    @Before
    public void setUp() {
        TestHost.clear();
        // The static count of high readings would otherwise carry over from an earlier test.
        MyService.ramcount = 0;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper, so idling it lets registered receivers run
        // first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int notificationId, int viewId) {
        Notification n = shadowOf(notifications).getNotification(notificationId);
        // The notification holds RemoteViews; applying them into a throwaway FrameLayout gives
        // real views to read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    @Test
    public void toolbarNotificationShowsRamTemperatureAndTimeout() throws Exception {
        // 25% free leaves 75% in use, the figure the toolbar shows.
        TestHost.freeMemoryPercent(25);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        Robolectric.buildService(MyService.class).create();
        // A battery-change broadcast is what makes the service draw the notification.
        broadcast(Intent.ACTION_BATTERY_CHANGED);

        assertEquals("75%", text(108, R.id.tv_ram));
        // TEMP_UNIT defaults to "2", shown in Fahrenheit.
        assertTrue(text(108, R.id.tv_cpu).endsWith("°F"));
        assertEquals("15 s", text(108, R.id.tv_time_out));
        assertTrue(shadowOf(TestHost.app()).getBroadcastIntents().stream()
                .anyMatch(i -> "COM_UPDATE_WIDGET".equals(i.getAction())));

        // the TIME_OUT button steps the screen timeout, and the notification follows
        Notification n = shadowOf(notifications).getNotification(108);
        View view = n.contentView.apply(app, new FrameLayout(app));
        view.findViewById(R.id.btn_time_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 15 s steps to the next value, 30 s.
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals("30 s", text(108, R.id.tv_time_out));

        store.updateStaticValue("TEMP_UNIT", "1");
        // Mode 1 redraws the notification and picks up TEMP_UNIT "1" as Celsius.
        app.sendBroadcast(new Intent("NOTIFICATION_UPDATE").putExtra("NOTIFICATION_UPDATE_MODE", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(108, R.id.tv_cpu).endsWith("°C"));

        // Mode 2 cancels notification 108.
        app.sendBroadcast(new Intent("NOTIFICATION_UPDATE").putExtra("NOTIFICATION_UPDATE_MODE", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(108));
    }

    @Test
    public void ramHighAlertAfterTenHighReadingsOnce() throws Exception {
        // 10% free is 90% in use, high enough for each reading to count.
        TestHost.freeMemoryPercent(10);
        Robolectric.buildService(MyService.class).create();
        for (int i = 0; i < 9; i++) {
            broadcast(Intent.ACTION_BATTERY_CHANGED);
        }
        // Nine high readings are not enough; the tenth posts the alert.
        assertNull(shadowOf(notifications).getNotification(107));
        broadcast(Intent.ACTION_BATTERY_CHANGED);
        Notification alert = shadowOf(notifications).getNotification(107);
        assertNotNull(alert);
        assertEquals(CleanRAMActivity.class.getName(),
                shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());

        // Once cleared, the alert stays away through ten more high readings.
        notifications.cancel(107);
        for (int i = 0; i < 10; i++) {
            broadcast(Intent.ACTION_BATTERY_CHANGED);
        }
        assertNull(shadowOf(notifications).getNotification(107));

        // a low reading re-arms the alert
        TestHost.freeMemoryPercent(50);
        broadcast(Intent.ACTION_BATTERY_CHANGED);
        // A reading at 50% free resets the shown flag, so a later run of high readings can alert
        // again.
        assertEquals("false", store.getStaticValue("IS_SHOW_NOTIFI_RAM_HIGHT"));
    }

    @Test
    public void screenOffKillsOtherAppsOnlyWhenSet() throws Exception {
        TestHost.running("com.example.game", "Game", false, 101, 2048);
        // The app's own package also runs, to check that it is spared.
        TestHost.running(app.getPackageName(), "Speed Cleaner", false, 102, 1024);
        Robolectric.buildService(MyService.class).create();

        store.updateStaticValue("SKILL_WHEN_TURN_OFF", "false");
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Gives any background kill time to happen before checking that nothing was killed while
        // the flag is off.
        Thread.sleep(200);
        assertTrue(TestHost.KILLED.isEmpty());

        store.updateStaticValue("SKILL_WHEN_TURN_OFF", "true");
        broadcast(Intent.ACTION_SCREEN_OFF);
        // The kill finishes asynchronously, so the test polls until the game's package appears.
        TestHost.runUntil(() -> TestHost.KILLED.contains("com.example.game"));
        assertFalse(TestHost.KILLED.contains(app.getPackageName()));
    }
}
