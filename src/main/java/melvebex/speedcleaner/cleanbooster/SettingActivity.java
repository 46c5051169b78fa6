/*
 * Builds the settings screen: onCreate binds the rows, icons and labels, routes every tappable row
 * to one shared click listener, then paints the stored values and the current theme colors. Each
 * setting is a string in SaveModeDataBase under a key such as SKILL_WHEN_TURN_OFF,
 * SHOW_NOTIFI_TOOLBAR, TEMP_UNIT or THEMES. Toggles flip these values in place and swap their
 * on/off icons, while other rows open MyDialogManager dialogs or start other activities. Theme
 * colors live in static fields of ActivityMelveBex, so setThemes changes what later screens read
 * as well. The screen-lock toggle takes its state from the device policy service and is refreshed
 * in onResume.
 */
package melvebex.speedcleaner.cleanbooster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;
import melvebex.speedcleaner.cleanbooster.widget.MyAdminReceiver;

public class SettingActivity extends Activity {
    /**
     * Replaced with a new MyDialogManager on each dialog row tap and on the first-show widget
     * dialog.
     */
    MyDialogManager dg;
    ImageView imgLock, imgAutoKillApps, imgLanguage, imgTheme, imgWidget, imgShowNotifi, imgLockScreen, imgAppIgnore, imgAutoKill, imgTemp, imgNotifi;
    FrameLayout flKillApps, flTemp, flShowNotifi, flIgnoreApp, flbtnWidget, flThemes, flActionBar, flLanguage, flLock;
    TextView tvTheme, tvTempUnit, tvLanguage, tvGeneral, tvOther;
    /**
     * Holds every setting this screen shows, as strings read and written by key.
     */
    SaveModeDataBase mSaveModeDataBase;
    LinearLayout iconBack, viewAD;
    /**
     * Set at the end of onCreate and read by the lock toggle and by onResume, which Android always
     * calls after onCreate.
     */
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mComponentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // Created before any view is painted, because updateSetting below reads its values.
        mSaveModeDataBase = new SaveModeDataBase(getApplicationContext());
        flActionBar = (FrameLayout) findViewById(R.id.frameview);
        flTemp = (FrameLayout) findViewById(R.id.fl_temp);
        flKillApps = (FrameLayout) findViewById(R.id.fl_skill_app);
        flShowNotifi = (FrameLayout) findViewById(R.id.fl_open_notification);
        flbtnWidget = (FrameLayout) findViewById(R.id.fl_button_widget);
        flIgnoreApp = (FrameLayout) findViewById(R.id.fl_app_ignore);
        flThemes = (FrameLayout) findViewById(R.id.fl_themes);
        flLanguage = (FrameLayout) findViewById(R.id.fl_language);
        flLock = (FrameLayout) findViewById(R.id.fl_screen_off);
        imgLanguage = (ImageView) findViewById(R.id.img_language);
        imgAppIgnore = (ImageView) findViewById(R.id.img_app_ignore);
        imgAutoKill = (ImageView) findViewById(R.id.img_skill_app);
        imgTheme = (ImageView) findViewById(R.id.img_themes);
        imgWidget = (ImageView) findViewById(R.id.img_button_widget);
        imgNotifi = (ImageView) findViewById(R.id.img_notification);
        imgTemp = (ImageView) findViewById(R.id.img_temp);
        imgLockScreen = (ImageView) findViewById(R.id.img_screen_off);
        iconBack = (LinearLayout) findViewById(R.id.icon_back);
        tvLanguage = (TextView) findViewById(R.id.tv_language);
        tvTheme = (TextView) findViewById(R.id.tv_themes);
        tvTempUnit = (TextView) findViewById(R.id.tv_temperature_unit);
        imgAutoKillApps = (ImageView) findViewById(R.id.img_open_skill_app);
        imgShowNotifi = (ImageView) findViewById(R.id.img_open_notification);
        imgLock = (ImageView) findViewById(R.id.img_open_screen_off);
        tvGeneral = (TextView) findViewById(R.id.tv_general);
        tvOther = (TextView) findViewById(R.id.tv_other);

        // Every row uses the same listener, which tells the rows apart by view id.
        flKillApps.setOnClickListener(mClickListener);
        flTemp.setOnClickListener(mClickListener);
        flLock.setOnClickListener(mClickListener);
        flShowNotifi.setOnClickListener(mClickListener);
        flbtnWidget.setOnClickListener(mClickListener);
        flIgnoreApp.setOnClickListener(mClickListener);
        flThemes.setOnClickListener(mClickListener);
        flLanguage.setOnClickListener(mClickListener);
        iconBack.setOnClickListener(mClickListener);
        // The lock image has its own click handler, so a tap on the image goes to the
        // img_open_screen_off case, while a tap elsewhere on the row goes to fl_screen_off.
        imgLock.setOnClickListener(mClickListener);

        // These three calls need the views bound above: stored values first, then icon tints, then
        // bar and header colors.
        updateSetting();
        setColorIcon();
        setTheme();

        // The flag is set to "false" before the dialog opens, so the widget dialog shows on this
        // first visit and not on later ones.
        if (mSaveModeDataBase.getStaticValue("FIRST_SHOW").equals("true")) {
            mSaveModeDataBase.updateStaticValue("FIRST_SHOW", "false");
            dg = new MyDialogManager(this);
            dg.widgetDialog();
        }
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(this, MyAdminReceiver.class);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the id of the tapped view; ids with no case, such as those of the
            // plain image and text views, fall to default and do nothing.
            switch (v.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;
                case R.id.fl_skill_app:
                    // Only the exact value "false" counts as off; any other stored value is
                    // treated as on. For example, a stored "true" becomes "false" and the icon
                    // switches to setting_off.
                    if (mSaveModeDataBase.getStaticValue("SKILL_WHEN_TURN_OFF").equals("false")) {
                        mSaveModeDataBase.updateStaticValue("SKILL_WHEN_TURN_OFF", "true");
                        imgAutoKillApps.setImageResource(R.drawable.setting_on);
                    } else {
                        mSaveModeDataBase.updateStaticValue("SKILL_WHEN_TURN_OFF", "false");
                        imgAutoKillApps.setImageResource(R.drawable.setting_off);
                    }
                    break;
                case R.id.fl_app_ignore:
                    Intent i = new Intent(getApplicationContext(), IgnoreAppActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                // The row always opens the admin screen, whether or not admin is active already.
                case R.id.fl_screen_off:
                    Intent i1 = new Intent(getApplicationContext(), DiviceAdminActivity.class);
                    i1.putExtra("KILL", false);
                    startActivity(i1);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                case R.id.img_open_screen_off:
                    // When admin is inactive, the admin screen is opened and the icon stays
                    // unchanged; onResume turns it on after the user returns. When admin is
                    // active, it is removed here and the icon turns off at once.
                    boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
                    if (!isAdmin) {
                        Intent i3 = new Intent(getApplicationContext(), DiviceAdminActivity.class);
                        i3.putExtra("KILL", false);
                        startActivity(i3);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    } else {
                        mDevicePolicyManager.removeActiveAdmin(mComponentName);
                        imgLock.setImageResource(R.drawable.setting_off);
                    }
                    break;
                case R.id.fl_open_notification:
                    Intent intentUpdate;
                    // Each flip also broadcasts NOTIFICATION_UPDATE, with mode 1 when turning on
                    // and mode 2 when turning off.
                    if (mSaveModeDataBase.getStaticValue("SHOW_NOTIFI_TOOLBAR").equals("false")) {
                        mSaveModeDataBase.updateStaticValue("SHOW_NOTIFI_TOOLBAR", "true");
                        imgShowNotifi.setImageResource(R.drawable.setting_on);
                        intentUpdate = new Intent();
                        intentUpdate.setAction("NOTIFICATION_UPDATE");
                        intentUpdate.putExtra("NOTIFICATION_UPDATE_MODE", 1);
                        sendBroadcast(intentUpdate);
                    } else {
                        mSaveModeDataBase.updateStaticValue("SHOW_NOTIFI_TOOLBAR", "false");
                        imgShowNotifi.setImageResource(R.drawable.setting_off);
                        intentUpdate = new Intent();
                        intentUpdate.setAction("NOTIFICATION_UPDATE");
                        intentUpdate.putExtra("NOTIFICATION_UPDATE_MODE", 2);
                        sendBroadcast(intentUpdate);
                    }
                    break;
                case R.id.fl_button_widget:
                    // A new dialog manager is built for each tap, and dg only keeps the latest
                    // one.
                    dg = new MyDialogManager(SettingActivity.this);
                    dg.widgetDialog();
                    break;
                case R.id.fl_temp:
                    dg = new MyDialogManager(SettingActivity.this);
                    dg.showTemp(SettingActivity.this);
                    break;
                case R.id.fl_themes:
                    dg = new MyDialogManager(SettingActivity.this);
                    dg.showThemeDialog(SettingActivity.this);
                    break;
                case R.id.fl_language:
                    dg = new MyDialogManager(SettingActivity.this);
                    dg.showLanguage(SettingActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    public void setTheme() {
        // Lollipop and newer color the real status bar through the window. Older versions instead
        // color the statusBarBackground view from the layout, through setStatusBarColor. The
        // status bar and both section headers use themecolor2, and the action bar uses
        // themecolor1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ActivityMelveBex.themecolor2);
        } else {
            setStatusBarColor(findViewById(R.id.statusBarBackground), ActivityMelveBex.themecolor2);
        }
        flActionBar.setBackgroundColor(ActivityMelveBex.themecolor1);
        tvGeneral.setTextColor(ActivityMelveBex.themecolor2);
        tvOther.setTextColor(ActivityMelveBex.themecolor2);
    }

    @SuppressLint("NewApi")
    public void updateSetting() {
        // The same rule as the click handler applies: only "false" shows the off icon.
        if (mSaveModeDataBase.getStaticValue("SKILL_WHEN_TURN_OFF").equals("false"))
            imgAutoKillApps.setImageResource(R.drawable.setting_off);
        else
            imgAutoKillApps.setImageResource(R.drawable.setting_on);
        if (mSaveModeDataBase.getStaticValue("SHOW_NOTIFI_TOOLBAR").equals("false"))
            imgShowNotifi.setImageResource(R.drawable.setting_off);
        else imgShowNotifi.setImageResource(R.drawable.setting_on);
        // A TEMP_UNIT of 1 shows Celsius and any other integer shows Fahrenheit. A stored value
        // that is not an integer makes Integer.parseInt throw NumberFormatException here.
        if (Integer.parseInt(mSaveModeDataBase.getStaticValue("TEMP_UNIT")) == 1)
            tvTempUnit.setText(R.string.celsius);
        else tvTempUnit.setText(R.string.fahrenheit);
        // THEMES values 1 to 6 each pick a label, and any other number leaves the label as the
        // layout set it.
        int check = Integer.parseInt(mSaveModeDataBase.getStaticValue("THEMES"));
        switch (check) {
            case 1:
                tvTheme.setText(R.string.blue_Grey);
                break;
            case 2:
                tvTheme.setText(R.string.idigo);
                mSaveModeDataBase.updateStaticValue("THEMES", "2");
                break;
            case 3:
                tvTheme.setText(R.string.pink);
                break;
            case 4:
                tvTheme.setText(R.string.deep_purple);
                break;
            case 5:
                tvTheme.setText(R.string.cyan);
                break;
            case 6:
                tvTheme.setText(R.string.blue);
                break;
            default:
                break;
        }
    }

    /**
     * Updates the unit label and sends the same NOTIFICATION_UPDATE broadcast with mode 1 that
     * enabling the notification sends. For example, unit 1 shows Celsius, and 2 shows Fahrenheit.
     */
    public void setTempUnit(int unit) {
        if (unit == 1) tvTempUnit.setText(R.string.celsius);
        else tvTempUnit.setText(R.string.fahrenheit);
        Intent intentUpdate = new Intent();
        intentUpdate.setAction("NOTIFICATION_UPDATE");
        intentUpdate.putExtra("NOTIFICATION_UPDATE_MODE", 1);
        sendBroadcast(intentUpdate);
    }

    public void setColorIcon() {
        imgTemp.setColorFilter(ActivityMelveBex.themecolor1);
        imgNotifi.setColorFilter(ActivityMelveBex.themecolor1);
        imgLanguage.setColorFilter(ActivityMelveBex.themecolor1);
        imgTheme.setColorFilter(ActivityMelveBex.themecolor1);
        imgAppIgnore.setColorFilter(ActivityMelveBex.themecolor1);
        imgAutoKill.setColorFilter(ActivityMelveBex.themecolor1);
        imgWidget.setColorFilter(ActivityMelveBex.themecolor1);
        imgLockScreen.setColorFilter(ActivityMelveBex.themecolor1);
    }

    public void setStatusBarColor(View statusBar, int color) {
        // From KitKat on, the status bar is made translucent so the content draws beneath it. The
        // given view is then sized to the status bar height and filled with the color to stand in
        // for the bar. Below KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Looks up the platform dimension status_bar_height by name. getIdentifier returns 0 when no
     * such resource exists, and then the height stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Applies the language code to the default locale and to the base context's resources. It then
     * recreates the activity so every view reloads its strings in that language.
     */
    public void setLanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        recreate();
        // This still runs after recreate(), which only schedules the restart, so the static flag
        // is set for other screens to read.
        ActivityMelveBex.CHANGE_LANGUAGE = true;
    }

    /**
     * Returns at once if the requested theme already matches the stored THEMES value. For example,
     * stored "3" with theme 3 changes nothing. For themes 1 to 6, the label, the stored value and
     * all five static colors are set. Any other number keeps the old colors but still sets the
     * flag and repaints.
     */
    public void setThemes(int theme) {
        int check = Integer.parseInt(mSaveModeDataBase.getStaticValue("THEMES"));
        if (check == theme) return;
        switch (theme) {
            case 1:
                tvTheme.setText(R.string.blue_Grey);
                mSaveModeDataBase.updateStaticValue("THEMES", "1");
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_blue_grey_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_blue_grey_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_blue_grey_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_blue_grey_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_blue_grey_5);
                break;
            case 2:
                tvTheme.setText(R.string.idigo);
                mSaveModeDataBase.updateStaticValue("THEMES", "2");
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_idigo_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_idigo_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_idigo_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_idigo_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_idigo_5);
                break;
            case 3:
                tvTheme.setText(R.string.pink);
                mSaveModeDataBase.updateStaticValue("THEMES", "3");
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_pink_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_pink_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_pink_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_pink_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_pink_5);
                break;
            case 4:
                tvTheme.setText(R.string.deep_purple);
                mSaveModeDataBase.updateStaticValue("THEMES", "4");
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_deep_purole_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_deep_purole_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_deep_purole_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_deep_purole_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_deep_purole_5);
                break;
            case 5:
                tvTheme.setText(R.string.cyan);
                mSaveModeDataBase.updateStaticValue("THEMES", "5");
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_cyan_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_cyan_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_cyan_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_cyan_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_cyan_5);
                break;
            case 6:
                tvTheme.setText(R.string.blue);
                mSaveModeDataBase.updateStaticValue("THEMES", "6");
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_blue_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_blue_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_blue_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_blue_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_blue_5);
                break;
            default:
                break;
        }
        // The same static flag that setLanguage raises is raised after a theme change too.
        ActivityMelveBex.CHANGE_LANGUAGE = true;
        // The bars, headers and row icons take the new colors.
        setTheme();
        setColorIcon();
    }

    /**
     * Sets RESULT_OK with an empty intent before finishing, so the activity that started this one
     * receives an OK result. The slide-out animation is set after super, once finishing has begun.
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rereads admin state on every return to the screen, so the lock icon reflects any grant or
     * removal made on the admin screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
        if (isAdmin) imgLock.setImageResource(R.drawable.setting_on);
        else imgLock.setImageResource(R.drawable.setting_off);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
