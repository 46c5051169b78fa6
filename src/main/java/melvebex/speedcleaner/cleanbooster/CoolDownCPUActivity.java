/*
 * Runs a timed "cool down" screen that asks the system to kill the background processes of other
 * packages while a progress wheel advances. onCreate reads the KILL extra, starts loading an
 * interstitial ad, binds the views, applies the stored theme colours and then launches
 * ProcessCoolDownCPU. That task kills one package at a time and moves the 360-step ProgressWheel
 * and the shared progress counter one step per package. It then tops both up to 360. onPostExecute
 * swaps the spinner for a done image and button and shows the ad if the reference is still held.
 * Done returns RESULT_MODE 11 to the caller, and onDestroy may end the process.
 */
package melvebex.speedcleaner.cleanbooster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import melvebex.speedcleaner.cleanbooster.util.MySetting;
import melvebex.speedcleaner.cleanbooster.util.ProgressWheel;
import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

public class CoolDownCPUActivity extends Activity {

    ProgressWheel mProgressCoolDownCPU;
    LinearLayout btnDone;
    FrameLayout flViewCoolDownCPU;
    TextView tvProgressCoolDownCPU;
    TextView tvCoolDownCPU;

    TextView tvScanning;
    ProgressBar mProgressBarDone;
    MySetting mMySetting;
    SaveModeDataBase mSaveModeDataBase;
    ImageView imgCoolDownCPU;
    private InterstitialAd mInterstitial;
    /**
     * Defaults to true and is replaced only when the intent has extras; with extras but no "KILL"
     * key, Bundle.getBoolean returns false.
     */
    boolean KILL = true;
    /**
     * Counts the wheel steps taken and is written by the background task; 0 to 360 maps to 0 to
     * 100 percent in the status text.
     */
    int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_down_cpu);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            KILL = b.getBoolean("KILL");
        }
        // Asks the system to close open system dialogs, such as the notification shade, before
        // this screen shows.
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(it);

        // The database must exist before setTheme reads "THEMES", and initView must run before
        // setTheme, because setTheme colours flViewCoolDownCPU.
        mSaveModeDataBase = new SaveModeDataBase(getApplicationContext());
        LoadAD();
        initView();
        setTheme();
        mMySetting = new MySetting(getApplicationContext());
        // The counter and the wheel are zeroed before the task starts, so both begin from the same
        // step.
        progress = 0;
        mProgressCoolDownCPU.resetCount();
        // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new ProcessCoolDownCPU().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * From KitKat up to Lollipop the status bar is made translucent, and the given placeholder
     * view is sized to its height and painted, so the colour shows through; below KitKat nothing
     * changes.
     */
    public void setStatusBarColor(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Looks up the platform dimension by name and returns 0 when no resource id is found, which
     * would leave the placeholder view with zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void initView() {
        flViewCoolDownCPU = (FrameLayout) findViewById(R.id.view_boost);
        mProgressCoolDownCPU = (ProgressWheel) findViewById(R.id.progress_cpu_cool_down);
        imgCoolDownCPU = (ImageView) findViewById(R.id.img_fast_charge_done);
        btnDone = (LinearLayout) findViewById(R.id.ll_btn_done);
        tvProgressCoolDownCPU = (TextView) findViewById(R.id.tv_cpu_cool_down);
        tvCoolDownCPU = (TextView) findViewById(R.id.tv_cpu_cool_down_info);
        tvScanning = (TextView) findViewById(R.id.tv_cpu_cool_down_content_info);

        mProgressBarDone = (ProgressBar) findViewById(R.id.progress_boost_done);
        // Only the Done button gets the listener, and onPostExecute makes that button visible when
        // the task ends.
        btnDone.setOnClickListener(mClickListener);
    }

    public void setTheme() {
        // The stored value must parse as an integer, or parseInt throws NumberFormatException
        // inside onCreate. Values 1 to 6 pick a palette written into ActivityMelveBex's static
        // colours, and 2 and 6 give the same blue. Any other number leaves those statics as they
        // were.
        int check = Integer.parseInt(mSaveModeDataBase.getStaticValue("THEMES"));
        switch (check) {
            case 1:
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_blue_grey_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_blue_grey_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_blue_grey_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_blue_grey_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_blue_grey_5);
                break;
            case 2:
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_blue_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_blue_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_blue_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_blue_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_blue_5);
                break;
            case 3:
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_pink_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_pink_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_pink_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_pink_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_pink_5);
                break;
            case 4:
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_deep_purole_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_deep_purole_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_deep_purole_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_deep_purole_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_deep_purole_5);
                break;
            case 5:
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_cyan_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_cyan_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_cyan_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_cyan_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_cyan_5);
                break;
            case 6:
                ActivityMelveBex.themecolor1 = getResources().getColor(R.color.color_blue_1);
                ActivityMelveBex.themecolor2 = getResources().getColor(R.color.color_blue_2);
                ActivityMelveBex.themecolor3 = getResources().getColor(R.color.color_blue_3);
                ActivityMelveBex.themecolor4 = getResources().getColor(R.color.color_blue_4);
                ActivityMelveBex.themecolor5 = getResources().getColor(R.color.color_blue_5);
                break;
            default:
                break;
        }

        // themecolor2 colours the status bar and themecolor1 colours the main frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ActivityMelveBex.themecolor2);
        } else {
            setStatusBarColor(findViewById(R.id.statusBarBackground), ActivityMelveBex.themecolor2);
        }

        flViewCoolDownCPU.setBackgroundColor(ActivityMelveBex.themecolor1);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_btn_done:
                    // The caller receives RESULT_OK with RESULT_MODE 11, then onBackPressed
                    // finishes the screen with the custom exit transition.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("RESULT_MODE", 11);
                    setResult(Activity.RESULT_OK, resultIntent);
                    onBackPressed();
                    break;
            }
        }
    };


    @SuppressLint("Override")
    public void onDestroy() {
        // Once the ad reference is dropped, an onPostExecute that arrives after destroy skips
        // show().
        mInterstitial = null;
        super.onDestroy();
        // When the KILL extra is true or missing, closing this screen ends the whole app process,
        // so every other activity in it goes too; a rebuild keeps it.
        if (KILL && isFinishing()) android.os.Process.killProcess(android.os.Process.myPid());
    }

    @SuppressLint("Override")
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after the back handling so the exit uses slide_out_left and fade_out
        // instead of the default animation.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @SuppressLint("Override")
    public void finish() {
        super.finish();
    }

    public void LoadAD() {
        // Loading starts in onCreate, so the ad has the whole scan time to arrive; onPostExecute
        // checks only that this reference is non-null before calling show().
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        // Both callbacks only defer to ToastAdListener.
        mInterstitial.setAdListener(new ToastAdListener(CoolDownCPUActivity.this) {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitial.loadAd(adRequest);
    }

    public class ProcessCoolDownCPU extends AsyncTask<Void, Void, Void> {

        /**
         * msg1 receives the percent text and msg2 the status line; onProgressUpdate reads msg2 on
         * the UI thread.
         */
        String msg1, msg2;
        Runnable runnable;

        /**
         * Written on the background thread and read later on the UI thread. A publishProgress call
         * shows whichever msg2 is current when the update runs, which can be the one stored just
         * after that call.
         */
        public void textviewLoader(String txtToLoad1, String txtToLoad2) {
            msg1 = txtToLoad1;
            msg2 = txtToLoad2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            try {
                PackageManager mPackManager = getPackageManager();
                Hashtable<String, List<RunningServiceInfo>> taskmap = null;
                // Above LOLLIPOP the task walks running services grouped by package; at or below
                // it, the task walks running app processes.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // Group running services by package, then kill each package once
                    taskmap = new Hashtable<String, List<RunningServiceInfo>>();
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // Passing Integer.MAX_VALUE as the limit asks for every running service the
                    // call reports.
                    List<RunningServiceInfo> rsis = am.getRunningServices(Integer.MAX_VALUE);
                    for (RunningServiceInfo rsi : rsis) {
                        String pkgName = rsi.service.getPackageName();
                        // Each list is created holding one service, so values.get(0) below always
                        // has an element.
                        if (taskmap.get(pkgName) == null) {
                            List<RunningServiceInfo> infos = new ArrayList<RunningServiceInfo>();
                            infos.add(rsi);
                            taskmap.put(pkgName, infos);
                        } else {
                            taskmap.get(pkgName).add(rsi);
                        }
                    }

                    for (String key : taskmap.keySet()) {
                        List<RunningServiceInfo> values = taskmap.get(key);
                        this.publishProgress();
                        // A process name can carry a ":suffix" for a separate process, and
                        // split(":")[0] keeps the part before it, so "com.example:remote" becomes
                        // "com.example". Names containing this app's package name are skipped, so
                        // neither the wheel nor progress moves for them.
                        if (!values.get(0).process.split(":")[0].contains(getPackageName())) {
                            am.killBackgroundProcesses(values.get(0).process.split(":")[0]);
                            CharSequence label = null;
                            try {
                                // If the name is not an installed package, label stays null and
                                // the status text ends in "null".
                                label = mPackManager.getApplicationLabel(mPackManager.getApplicationInfo(values.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            // The percent uses integer math on the steps done before this one:
                            // progress 90 gives 90*100/360 = 25%.
                            textviewLoader(progress * 100 / 360 + "%", getText(R.string.scanning) + " " + label);
                            mProgressCoolDownCPU.incrementProgress();
                            progress++;
                            try {
                                // The 50 ms pause per package paces the wheel so each step is
                                // visible.
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    taskmap.clear();
                } else {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
                    // Because label is declared outside the loop, a failed lookup reuses the
                    // previous process's label, or null for the first one.
                    CharSequence label = null;
                    for (final ActivityManager.RunningAppProcessInfo processInfo : list) {
                        // Processes whose name contains this app's package name are skipped, so
                        // this app's own processes are not killed.
                        if (!processInfo.processName.contains(getPackageName())) {
                            this.publishProgress();
                            am.killBackgroundProcesses(processInfo.processName);
                            try {
                                label = mPackManager.getApplicationLabel(mPackManager.getApplicationInfo(processInfo.processName, PackageManager.GET_META_DATA));
                            } catch (PackageManager.NameNotFoundException e) {}
                            textviewLoader(progress * 100 / 360 + "%", getText(R.string.scanning) + " " + label);
                            mProgressCoolDownCPU.incrementProgress();
                            progress++;
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Fill the remaining steps of the 360-step wheel
                while (progress < 360) {
                    // If more than 360 packages were handled, this loop never runs and the percent
                    // text can already exceed 100.
                    mProgressCoolDownCPU.incrementProgress();
                    progress++;
                    this.publishProgress();
                    textviewLoader(progress * 100 / 360 + "%", getText(R.string.scanning) + " " + getText(R.string.btn_optimize) + " CPU, GPU, RAM");
                    try {
                        // At 10 ms per step, filling from 0 takes about 3.6 seconds.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
            // Reached after normal completion or after any exception swallowed by the outer catch;
            // onPostExecute shows the done state in both cases.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The spinner is hidden and the done image fades in.
            mProgressBarDone.setVisibility(View.GONE);
            imgCoolDownCPU.setVisibility(View.VISIBLE);
            @SuppressWarnings("ResourceType")
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            imgCoolDownCPU.startAnimation(animation);

            // Both status lines fade out, then tvCoolDownCPU is reused for the device_cooler text
            // and faded back in.
            tvCoolDownCPU.setVisibility(View.INVISIBLE);
            @SuppressWarnings("ResourceType")
            Animation animationd = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            tvCoolDownCPU.startAnimation(animationd);

            tvScanning.setVisibility(View.INVISIBLE);
            @SuppressWarnings("ResourceType")
            Animation animationTv = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            tvScanning.startAnimation(animationTv);

            tvCoolDownCPU.setText(getString(R.string.device_cooler));
            tvCoolDownCPU.setVisibility(View.VISIBLE);
            @SuppressWarnings("ResourceType")
            Animation animationVisible = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            tvCoolDownCPU.startAnimation(animationVisible);

            btnDone.setVisibility(View.VISIBLE);
            @SuppressWarnings("ResourceType")
            Animation animationBtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            btnDone.startAnimation(animationBtn);

            // The ad is shown only if onDestroy has not already cleared the reference.
            if (mInterstitial != null) {
                mInterstitial.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Only the status line is shown here; the percent text in msg1 is not displayed.
            tvScanning.setText(msg2);
        }

    }

}
