/*
 * Tests the screen that switches device admin on and off. Tapping the switch asks the system for
 * this app's admin with request code 15. The screen reads On only when DevicePolicyManager reports
 * the admin active, and a tap while it is active removes the admin without a new request. A
 * separate test opens the screen with no extras: recreating it keeps the process alive, while
 * backing out and destroying it ends the process.
 */
package melvebex.speedcleaner.cleanbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TextView;

import melvebex.speedcleaner.cleanbooster.widget.MyAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

/** The screen-off lock: device admin is asked for, granted by the system, and given up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.class)
public class DiviceAdminActivityTest {
    /**
     * The admin component the screen asks for. JUnit makes a new test instance for each method, so
     * these fields are rebuilt for every test.
     */
    private final ComponentName admin = new ComponentName(TestHost.app(), MyAdminReceiver.class);
    private final DevicePolicyManager dpm =
            (DevicePolicyManager) TestHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);

    /** Started the way SettingActivity starts it. */
    private DiviceAdminActivity start() {
        Intent intent = new Intent(TestHost.app(), DiviceAdminActivity.class).putExtra("KILL", false);
        return Robolectric.buildActivity(DiviceAdminActivity.class, intent).setup().get();
    }

    /**
     * Checks the label and the switch image; the image is compared by the drawable resource it was
     * created from.
     */
    private static void assertShows(Activity activity, String text, int image) {
        assertEquals(text, ((TextView) activity.findViewById(R.id.tv_on_off)).getText().toString());
        ImageView switchImage = (ImageView) activity.findViewById(R.id.img_on_off);
        assertEquals(image, shadowOf(switchImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void asksForAdminShowsOnOnceGrantedAndGivesItUpOnTheNextTap() {
        DiviceAdminActivity activity = start();
        assertShows(activity, "Off", R.drawable.setting_off);

        activity.findViewById(R.id.fl_on_off).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request names this app's admin receiver in the device-admin extra.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(15, request.requestCode);

        // RESULT_OK alone is not trusted: the system has not granted anything yet
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertShows(activity, "Off", R.drawable.setting_off);

        // Marks the admin active in the shadow policy manager, so the same RESULT_OK now gives On.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertShows(activity, "On", R.drawable.setting_on);

        activity.findViewById(R.id.fl_on_off).performClick();
        // The second tap removes the admin directly and starts no new request.
        assertFalse(dpm.isAdminActive(admin));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertShows(activity, "Off", R.drawable.setting_off);
    }

    @Test
    public void openedFromTheNotificationARebuildKeepsTheProcessAndLeavingEndsIt() {
        // Built with no intent extras, unlike start().
        ActivityController<DiviceAdminActivity> screen = Robolectric.buildActivity(DiviceAdminActivity.class).setup();
        screen.recreate();
        // A recreate rebuilds the screen rather than leaving it, so the process must survive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Back followed by destroy ends the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void showsOnWhenAdminWasGrantedBefore() {
        // The admin is active before the screen opens, so it must show On with no tap.
        shadowOf(dpm).setActiveAdmin(admin);
        assertShows(start(), "On", R.drawable.setting_on);
    }
}
