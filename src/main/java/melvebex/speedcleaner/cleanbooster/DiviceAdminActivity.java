/*
 * Toggles this app's device-administrator grant for MyAdminReceiver from a single on/off row.
 * Tapping the row either opens the system screen that asks the user to activate the admin or
 * removes an active admin at once. The on/off image and text are refreshed from
 * DevicePolicyManager in onResume and after an OK result from that system screen. The status bar
 * gets a fixed blue colour, and leaving the screen can end the whole process when KILL is set.
 */
package melvebex.speedcleaner.cleanbooster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melvebex.speedcleaner.cleanbooster.widget.MyAdminReceiver;

public class DiviceAdminActivity extends Activity {

    /**
     * The request code is passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int ADMIN_INTENT = 15;
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mComponentName;
    LinearLayout btnBack;
    FrameLayout flActionBar;
    FrameLayout flOnOff;
    /**
     * Stays true unless the intent has extras; with extras but no "KILL" key, getBoolean returns
     * false.
     */
    boolean KILL = true;
    ImageView imgOnOff;
    TextView tvOnOFF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(it);
        setContentView(R.layout.activity_divice_admin);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            KILL = b.getBoolean("KILL");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The colour is the fixed color_blue_2, not the stored theme.
            window.setStatusBarColor(getResources().getColor(R.color.color_blue_2));
        } else {
            setStatusBarColor(findViewById(R.id.statusBarBackground), getResources().getColor(R.color.color_blue_2));
        }

        // Both fields must be set before onResume queries isAdminActive with them; onCreate runs
        // first, so this holds.
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(DiviceAdminActivity.this, MyAdminReceiver.class);
        initView();
        setTheme();
    }

    public void initView() {
        btnBack = (LinearLayout) findViewById(R.id.icon_back);
        flOnOff = (FrameLayout) findViewById(R.id.fl_on_off);
        btnBack.setOnClickListener(mClickListener);
        flOnOff.setOnClickListener(mClickListener);
        tvOnOFF = (TextView) findViewById(R.id.tv_on_off);
        imgOnOff = (ImageView) findViewById(R.id.img_on_off);

    }

    /**
     * Only looks up the action-bar frame and applies no colours.
     */
    private void setTheme() {
        flActionBar = (FrameLayout) findViewById(R.id.frameview);
    }

    public void setStatusBarColor(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;
                case R.id.fl_on_off:
                    // Asked fresh on every tap, so a grant changed in system settings is seen.
                    boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
                    if (!isAdmin) {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.screen_off_message));
                        // The user's answer comes back through onActivityResult under request code
                        // 15.
                        startActivityForResult(intent, ADMIN_INTENT);
                    } else {
                        // Removal takes effect without a confirmation screen, so the row is
                        // switched to off straight away.
                        mDevicePolicyManager.removeActiveAdmin(mComponentName);
                        imgOnOff.setImageResource(R.drawable.setting_off);
                        tvOnOFF.setText(R.string.off);
                    }
                    break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADMIN_INTENT) {
            // A cancelled result leaves the row untouched here; onResume, which runs on return,
            // refreshes it anyway.
            if (resultCode == RESULT_OK) {
                boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
                if (isAdmin) {
                    imgOnOff.setImageResource(R.drawable.setting_on);
                    tvOnOFF.setText(R.string.on);
                } else {
                    imgOnOff.setImageResource(R.drawable.setting_off);
                    tvOnOFF.setText(R.string.off);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and on each return to this screen, so the row matches the current
        // grant.
        boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
        if (isAdmin) {
            imgOnOff.setImageResource(R.drawable.setting_on);
            tvOnOFF.setText(R.string.on);
        } else {
            imgOnOff.setImageResource(R.drawable.setting_off);
            tvOnOFF.setText(R.string.off);
        }
    }

    @SuppressLint("Override")
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @SuppressLint("Override")
    public void onDestroy() {
        super.onDestroy();
        // When KILL is true, leaving this screen ends the whole app process; a rebuild keeps it.
        if (KILL && isFinishing())
            android.os.Process.killProcess(android.os.Process.myPid());
    }

}
