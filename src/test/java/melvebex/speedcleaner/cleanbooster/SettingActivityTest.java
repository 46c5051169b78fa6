/*
 * Drives the Settings screen and checks each row against the value stored in SaveModeDataBase and
 * the views it redraws. start() builds the activity through a controller kept in a field, so the
 * language test can reach the instance the screen is rebuilt into. The helpers read settings
 * through a fresh database instance, the resource id behind an ImageView, and the mode of the
 * newest NOTIFICATION_UPDATE broadcast. Each dialog is opened by clicking its row and fetched as
 * the latest dialog Robolectric recorded.
 */
package melvebex.speedcleaner.cleanbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The Settings screen: toggles, the three choice dialogs, and the rows that open other screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.class)
public class SettingActivityTest {
    /**
     * Reset on every start(); only the language test reads it after the rebuild.
     */
    private ActivityController<SettingActivity> controller;

    @Before
    public void setUp() {
        // Theme colour and the change flag are static, so an earlier test's values would otherwise
        // carry over.
        ActivityMelveBex.themecolor1 = 0;
        ActivityMelveBex.CHANGE_LANGUAGE = false;
    }

    @After
    public void tearDown() {
        // Restores the default locale so the Vietnamese test does not leak into later tests.
        Locale.setDefault(Locale.US);
    }

    private SettingActivity start() {
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        return controller.get();
    }

    private static String stored(String name) {
        return new SaveModeDataBase(TestHost.app()).getStaticValue(name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // Robolectric records the drawable resource an image came from, so icons are compared by
        // R.drawable id.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int lastUpdateMode() {
        List<Intent> sent = shadowOf((Application) TestHost.app()).getBroadcastIntents();
        // Only the newest broadcast counts; with none sent, the index fails the test.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("NOTIFICATION_UPDATE", last.getAction());
        // -1 marks a missing extra, which the callers' expected 1 or 2 then reject.
        return last.getIntExtra("NOTIFICATION_UPDATE_MODE", -1);
    }

    private static Dialog openDialog(Activity activity, int row) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void widgetHelpShowsOnlyOnTheFirstVisit() {
        start();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // FIRST_SHOW is already false while the help is showing, before OK is pressed.
        assertEquals("false", stored("FIRST_SHOW"));
        help.findViewById(R.id.btn_ok).performClick();
        assertFalse(help.isShowing());

        int shown = ShadowDialog.getShownDialogs().size();
        start();
        // The second start adds no dialog to those already shown.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void killAppsRowFlipsTheStoredFlagAndSwitch() {
        SettingActivity activity = start();
        View root = activity.getWindow().getDecorView();
        // A fresh store holds SKILL_WHEN_TURN_OFF "true", so the switch starts on.
        assertEquals(R.drawable.setting_on, image(root, R.id.img_open_skill_app));
        activity.findViewById(R.id.fl_skill_app).performClick();
        assertEquals("false", stored("SKILL_WHEN_TURN_OFF"));
        assertEquals(R.drawable.setting_off, image(root, R.id.img_open_skill_app));
        activity.findViewById(R.id.fl_skill_app).performClick();
        assertEquals("true", stored("SKILL_WHEN_TURN_OFF"));
        assertEquals(R.drawable.setting_on, image(root, R.id.img_open_skill_app));
    }

    @Test
    public void notificationRowFlipsAndTellsTheNotification() {
        SettingActivity activity = start();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.fl_open_notification).performClick();
        assertEquals("false", stored("SHOW_NOTIFI_TOOLBAR"));
        assertEquals(R.drawable.setting_off, image(root, R.id.img_open_notification));
        // Turning the toolbar off sends mode 2, which removes the service's notification; turning
        // it on sends mode 1, which redraws it.
        assertEquals(2, lastUpdateMode());
        activity.findViewById(R.id.fl_open_notification).performClick();
        assertEquals("true", stored("SHOW_NOTIFI_TOOLBAR"));
        assertEquals(R.drawable.setting_on, image(root, R.id.img_open_notification));
        assertEquals(1, lastUpdateMode());
    }

    @Test
    public void temperatureDialogMarksFahrenheitAndChoosingCelsiusStoresIt() {
        SettingActivity activity = start();
        // The default TEMP_UNIT "2" shows as Fahrenheit.
        assertEquals("Fahrenheit (°F)", text(activity, R.id.tv_temperature_unit));
        Dialog dialog = openDialog(activity, R.id.fl_temp);
        View root = dialog.getWindow().getDecorView();
        assertEquals(R.drawable.radio_button_checked, image(root, R.id.img_f));
        assertEquals(R.drawable.radio_button_unchecked, image(root, R.id.img_c));

        // Picking Celsius closes the dialog, stores "1", relabels the row and asks the
        // notification to redraw in the new unit.
        dialog.findViewById(R.id.fl_c).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", stored("TEMP_UNIT"));
        assertEquals("Celsius (°C)", text(activity, R.id.tv_temperature_unit));
        assertEquals(1, lastUpdateMode());
    }

    @Test
    public void themeDialogMarksIndigoAndChoosingPinkRecolorsTheScreen() {
        SettingActivity activity = start();
        // THEMES defaults to "2", shown as Indigo, so checked_2 is the visible tick.
        assertEquals("Indigo", text(activity, R.id.tv_themes));
        Dialog dialog = openDialog(activity, R.id.fl_themes);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.checked_2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.checked_3).getVisibility());

        // Pink is stored as "3"; both the static colour and the frame background take
        // color_pink_1, and CHANGE_LANGUAGE is raised.
        dialog.findViewById(R.id.ll_theme_pink).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("3", stored("THEMES"));
        assertEquals("Pink", text(activity, R.id.tv_themes));
        int pink = activity.getResources().getColor(R.color.color_pink_1);
        assertEquals(pink, ActivityMelveBex.themecolor1);
        assertEquals(pink, ((ColorDrawable) activity.findViewById(R.id.frameview).getBackground()).getColor());
        assertTrue(ActivityMelveBex.CHANGE_LANGUAGE);
    }

    @Test
    public void choosingVietnameseRebuildsTheScreenInVietnamese() {
        SettingActivity activity = start();
        assertEquals("General", text(activity, R.id.tv_general));
        assertEquals("English", text(activity, R.id.tv_language));
        Dialog dialog = openDialog(activity, R.id.fl_language);
        // LANGUAGE defaults to "N/A", shown as English with the N/A radio checked.
        assertEquals(R.drawable.radio_button_checked, image(dialog.getWindow().getDecorView(), R.id.img_n_a));

        dialog.findViewById(R.id.fl_tieng_viet).performClick();
        // The rebuild completes only once the main looper runs, so it is idled before the
        // controller holds the new instance.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("vi", stored("LANGUAGE"));
        SettingActivity rebuilt = controller.get();
        assertNotSame(activity, rebuilt);
        assertEquals("Chung", text(rebuilt, R.id.tv_general));
        // Every label of the rebuilt screen is in Vietnamese, including the theme name.
        assertEquals("Chàm", text(rebuilt, R.id.tv_themes));
        assertEquals("Tiếng Việt", text(rebuilt, R.id.tv_language));
    }

    @Test
    public void rowsOpenIgnoreListAndScreenOffLock() {
        SettingActivity activity = start();
        activity.findViewById(R.id.fl_app_ignore).performClick();
        assertEquals(IgnoreAppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.fl_screen_off).performClick();
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiviceAdminActivity.class.getName(), lock.getComponent().getClassName());
        // Because getBooleanExtra defaults to true here, the assertion also fails if KILL is
        // missing.
        assertFalse(lock.getBooleanExtra("KILL", true));
    }
}
