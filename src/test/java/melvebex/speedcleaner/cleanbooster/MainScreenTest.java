/*
 * Tests the home screen. It covers the RAM ring and running-app count, the service started on
 * setup, and the four tool buttons. It also covers the drawer entry that opens Settings and brings
 * the home back in the chosen theme and language, plus the two ways Back can exit. setUp fixes
 * free memory at 25% and sends a battery broadcast before any screen starts, and tearDown resets
 * the default locale after a test may have switched language. findText() walks a view tree for an
 * exact label and is used to reach drawer entries.
 */
package melvebex.speedcleaner.cleanbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import melvebex.speedcleaner.cleanbooster.myservice.MyService;
import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main screen, leaving the app, and the drawer that opens Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestHost.clear();
        // This leaves 75% of memory in use, the value the ring is expected to settle on.
        TestHost.freeMemoryPercent(25);
        // The broadcast is sticky, so a receiver the home screen registers later still gets it.
        TestHost.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    @After
    public void tearDown() {
        // The drawer test switches the app to Vietnamese. Resetting the default locale keeps later
        // tests' formatted numbers and texts in US English.
        Locale.setDefault(Locale.US);
    }

    private ActivityMelveBex start() {
        return Robolectric.buildActivity(ActivityMelveBex.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRamRingAndStartsService() throws Exception {
        TestHost.running("com.example.game", "Game", false, 101, 2048);
        ActivityMelveBex activity = start();

        // The home screen starts MyService on setup.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        assertEquals("Speed Cleaner", activity.getSupportActionBar().getTitle().toString());
        long total = TestHost.totalMemoryMb();
        // Total memory is shown in GB with two decimals; for example, 4096 MB becomes /4.00 GB.
        assertEquals(String.format("/%.2f GB", total / 1024.0), text(activity, R.id.tv_ram_total));
        // 75 % used: the ring sweeps up and settles one step below 270 of 360
        TestHost.runUntil(() -> text(activity, R.id.tv_ram_info).equals("75%")
                && activity.findViewById(R.id.tv_ram_boost_count).getVisibility() == View.VISIBLE);
        // Only Game is running, so the boost badge counts one app.
        assertEquals("1", text(activity, R.id.tv_ram_boost_count));
    }

    @Test
    public void leavingBeforeTheRunningAppCountIsShownDoesNotCrash() {
        TestHost.running("com.example.game", "Game", false, 101, 2048);
        // Background work is held so the running-app count can only run once setup has finished.
        TestHost.holdBackgroundWork();
        ActivityController<ActivityMelveBex> home = Robolectric.buildActivity(ActivityMelveBex.class).setup();
        View badge = home.get().findViewById(R.id.tv_ram_boost_count);
        // The count runs, but its result reaches the main looper only after the screen is
        // destroyed. The badge must stay hidden and nothing may throw.
        TestHost.runHeldWork();
        home.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void homeButtonsOpenTheToolsForResult11() {
        ActivityMelveBex activity = start();
        int[] buttons = {R.id.button_ram_boost, R.id.button_tast_manager, R.id.button_cache_clean,
                R.id.button_cpu_cool_down};
        Class<?>[] screens = {CleanRAMActivity.class, MonitorActivity.class, CleanCacheActivity.class,
                CoolDownCPUActivity.class};
        // Each tool button starts its own screen with request code 11.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(11, started.requestCode);
        }
    }

    @Test
    public void drawerOpensSettingsAndTheHomeComesBackInTheChosenThemeAndLanguage() throws Exception {
        ActivityController<ActivityMelveBex> home = Robolectric.buildActivity(ActivityMelveBex.class).setup();
        ActivityMelveBex activity = home.get();
        // Drawer entries are found by their exact text anywhere in the window.
        View settings = findText(activity.getWindow().getDecorView(), "Settings");
        for (String title : new String[] {"Rate", "More apps", "Share", "Feedback", "©  Sample Studio"}) {
            assertNotNull(title, findText(activity.getWindow().getDecorView(), title));
        }
        settings.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Settings uses request code 10, which is separate from the tools' 11.
        assertEquals(10, started.requestCode);

        // the real Settings screen: Pink, then Tiếng Việt (which rebuilds Settings), then back
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, started.intent).setup();
        setting.get().findViewById(R.id.fl_themes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_theme_pink).performClick();
        setting.get().findViewById(R.id.fl_language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_tieng_viet).performClick();
        // Lets the language change and the rebuild of Settings finish before Settings is left.
        shadowOf(Looper.getMainLooper()).idle();
        setting.get().onBackPressed();
        // Passes the Settings result code and intent back to the home screen, as the system would.
        shadowOf(activity).receiveResult(started.intent, shadowOf(setting.get()).getResultCode(),
                shadowOf(setting.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The controller now holds a new activity, and the process was not killed: the home was
        // recreated, not restarted.
        ActivityMelveBex rebuilt = home.get();
        assertNotSame(activity, rebuilt);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The app title stays in English while the drawer and buttons read in Vietnamese.
        assertEquals("Speed Cleaner", rebuilt.getSupportActionBar().getTitle().toString());
        assertNotNull(findText(rebuilt.getWindow().getDecorView(), "Cài đặt"));
        assertNotNull(findText(rebuilt.getWindow().getDecorView(), "Tăng tốc RAM"));
        int pink = rebuilt.getResources().getColor(R.color.color_pink_1);
        // Both the drawer background and the status bar take the pink colours.
        assertEquals(pink, ((ColorDrawable) rebuilt.flViewDrawer.getBackground()).getColor());
        assertEquals(rebuilt.getResources().getColor(R.color.color_pink_2), rebuilt.getWindow().getStatusBarColor());
        for (int button : new int[] {R.id.button_ram_boost, R.id.button_tast_manager, R.id.button_cache_clean,
                R.id.button_cpu_cool_down}) {
            // Every tool button is still on screen after the rebuild.
            assertTrue(rebuilt.findViewById(button).isShown());
        }
        // The rebuilt home reads memory again and reaches the same 75% ring.
        TestHost.runUntil(() -> text(rebuilt, R.id.tv_ram_info).equals("75%"));
        assertEquals(String.format("/%.2f GB", TestHost.totalMemoryMb() / 1024.0), text(rebuilt, R.id.tv_ram_total));
    }

    @Test
    public void backTwiceWithin1sExitsWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) TestHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Back uses the press-twice toast instead of the exit dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityMelveBex activity = start();
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        // The second press comes straight after the first, inside the one-second window, and
        // finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNetworkAndReminderShowsExitDialog() {
        // With the shadow's default network and nothing stored yet, the first Back shows the exit
        // dialog.
        ActivityMelveBex activity = start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK stores reminder level 2, finishes the activity and starts a VIEW intent.
        assertEquals("2", new SaveModeDataBase(activity).getStaticValue("TEMP_REMINDER_LEVEL"));
        assertTrue(activity.isFinishing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // rated: the next exit asks no more
        start().onBackPressed();
        // After OK, Back on a new home screen shows the toast instead of the dialog.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
    }

    static View findText(View view, String text) {
        // Searches depth-first and returns the first TextView whose text matches exactly, or null
        // when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
