/*
 * Runs a one-shot cache-clean screen. onCreate reads the KILL extra, loads an interstitial, binds
 * views and theme colours, then starts ProcessCleanCache. That task requests each installed
 * package's sizes through mStatsObserver, whose answers add to cacheSize and sizesReceived under
 * the activity's lock, while the task steps progress and the ProgressWheel toward 360. After a
 * bounded wait and a final sweep, it asks the system to free storage. onPostExecute then reveals
 * the done image, the formatted total and the Done button, and shows the ad. Done returns
 * RESULT_OK with RESULT_MODE 11, and finishing with KILL set kills the process in onDestroy.
 */
package melvebex.speedcleaner.cleanbooster;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import melvebex.speedcleaner.cleanbooster.util.ProgressWheel;
import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

/**
 * Adds up the installed apps' cache sizes while the wheel turns, asks the system to free the
 * caches, then shows how much was cleaned. Shaped like CoolDownCPUActivity.
 */
public class CleanCacheActivity extends Activity {

    /** The five colours of each theme, 1 to 6 as SettingActivity stores THEMES. */
    static final int[][] THEME_COLORS = {
            {R.color.color_blue_grey_1, R.color.color_blue_grey_2, R.color.color_blue_grey_3, R.color.color_blue_grey_4, R.color.color_blue_grey_5},
            {R.color.color_blue_1, R.color.color_blue_2, R.color.color_blue_3, R.color.color_blue_4, R.color.color_blue_5},
            {R.color.color_pink_1, R.color.color_pink_2, R.color.color_pink_3, R.color.color_pink_4, R.color.color_pink_5},
            {R.color.color_deep_purole_1, R.color.color_deep_purole_2, R.color.color_deep_purole_3, R.color.color_deep_purole_4, R.color.color_deep_purole_5},
            {R.color.color_cyan_1, R.color.color_cyan_2, R.color.color_cyan_3, R.color.color_cyan_4, R.color.color_cyan_5},
            {R.color.color_blue_1, R.color.color_blue_2, R.color.color_blue_3, R.color.color_blue_4, R.color.color_blue_5}};

    ProgressWheel mProgressCleanCache;
    LinearLayout btnDone;
    FrameLayout flViewCleanCache;
    TextView tvProgressCleanCache;
    TextView tvCleanCache;
    TextView tvScanning;
    ProgressBar mProgressBarDone;
    ImageView imgCleanCache;
    SaveModeDataBase mSaveModeDataBase;
    private InterstitialAd mInterstitial;
    /**
     * Stays true unless the launching intent carries extras; then it takes the KILL extra, which
     * getBoolean reads as false when that key is absent.
     */
    boolean KILL = true;
    /**
     * Wheel steps on its 0..360 scale, written only by ProcessCleanCache's background thread once
     * onCreate has zeroed it; the percent shown is progress * 100 / 360, so 180 shows 50%.
     */
    int progress = 0;
    /** Cache bytes reported so far, and how many size requests have been answered. */
    long cacheSize = 0;
    /**
     * Failed and null answers are counted too, so the wait loop can end once every requested
     * package has replied; volatile lets that loop read it without taking the lock.
     */
    volatile int sizesReceived = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_cache);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            KILL = b.getBoolean("KILL");
        }
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        mSaveModeDataBase = new SaveModeDataBase(getApplicationContext());
        LoadAD();
        // initView must run before setTheme, which paints flViewCleanCache and would otherwise
        // find it null.
        initView();
        setTheme();
        progress = 0;
        mProgressCleanCache.resetCount();
        // The thread pool executor lets this task run beside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new ProcessCleanCache().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void initView() {
        flViewCleanCache = (FrameLayout) findViewById(R.id.view_boost);
        mProgressCleanCache = (ProgressWheel) findViewById(R.id.progress_cache_clean);
        imgCleanCache = (ImageView) findViewById(R.id.img_cache_clean_done);
        btnDone = (LinearLayout) findViewById(R.id.ll_btn_done);
        tvProgressCleanCache = (TextView) findViewById(R.id.tv_cache_clean);
        tvCleanCache = (TextView) findViewById(R.id.tv_cache_clean_info);
        tvScanning = (TextView) findViewById(R.id.tv_cache_clean_content_info);
        mProgressBarDone = (ProgressBar) findViewById(R.id.progress_boost_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // The result is set before onBackPressed finishes the activity, so the caller
                // receives RESULT_OK with RESULT_MODE 11.
                resultIntent.putExtra("RESULT_MODE", 11);
                setResult(Activity.RESULT_OK, resultIntent);
                onBackPressed();
            }
        });
    }

    public void setTheme() {
        // THEMES must parse as an integer or parseInt throws; a number outside
        // 1..THEME_COLORS.length leaves ActivityMelveBex's shared colours as they were, and the
        // status bar and background still use them.
        int check = Integer.parseInt(mSaveModeDataBase.getStaticValue("THEMES"));
        if (check >= 1 && check <= THEME_COLORS.length) {
            int[] colors = THEME_COLORS[check - 1];
            ActivityMelveBex.themecolor1 = getResources().getColor(colors[0]);
            ActivityMelveBex.themecolor2 = getResources().getColor(colors[1]);
            ActivityMelveBex.themecolor3 = getResources().getColor(colors[2]);
            ActivityMelveBex.themecolor4 = getResources().getColor(colors[3]);
            ActivityMelveBex.themecolor5 = getResources().getColor(colors[4]);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ActivityMelveBex.themecolor2);
        }
        flViewCleanCache.setBackgroundColor(ActivityMelveBex.themecolor1);
    }

    public void LoadAD() {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
        mInterstitial.setAdListener(new ToastAdListener(this));
        mInterstitial.loadAd(new AdRequest.Builder().build());
    }

    /** Sizes come back on another thread (the main looper under Robolectric). */
    final IPackageStatsObserver.Stub mStatsObserver = new IPackageStatsObserver.Stub() {
        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            // Locking on the activity pairs with the read in onPostExecute, since answers can
            // still arrive after the scan stops waiting.
            synchronized (CleanCacheActivity.this) {
                if (succeeded && stats != null) {
                    // Internal and external cache bytes both count toward the total; a failed
                    // answer adds nothing.
                    cacheSize += stats.cacheSize + stats.externalCacheSize;
                }
                sizesReceived++;
            }
        }
    };

    /**
     * Bytes as the app shows sizes: whole KB, whole MB, or GB with two decimals.
     */
    public String formatSize(long bytes) {
        // Integer division truncates at each unit: 5,000,000 bytes is 4882 KB, shown as 4 MB;
        // 3,221,225,472 bytes is 3,145,728 KB, shown as 3.00 GB; under 1024 bytes shows 0 KB. The
        // GB decimal separator follows the default locale.
        long kb = bytes / 1024;
        if (kb < 1024) {
            return kb + getString(R.string.kb);
        } else if (kb < 1024 * 1024) {
            return kb / 1024 + getString(R.string.mb);
        }
        return String.format("%.2f", kb / 1048576.0) + getString(R.string.gb);
    }

    /** Publishes the percent and, while scanning, the app being scanned. */
    public class ProcessCleanCache extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                PackageManager pm = getPackageManager();
                // Flag 0 asks for no extra package details. With an empty list, the scan and the
                // wait are skipped and the wheel just sweeps to the end.
                List<PackageInfo> packs = pm.getInstalledPackages(0);
                for (int i = 0; i < packs.size(); i++) {
                    PackageInfo p = packs.get(i);
                    // Sizes come back later through mStatsObserver, so cacheSize can lag behind
                    // the scan.
                    pm.getPackageSizeInfo(p.packageName, mStatsObserver);
                    // Published before this app's steps, so the percent shows where the previous
                    // app left the wheel.
                    publishProgress(progress * 100 / 360 + "%", getText(R.string.scanning) + " " + p.applicationInfo.loadLabel(pm));
                    // Each app takes its share of the 360 steps, so the wheel fills once whatever the count.
                    while (progress < (i + 1) * 360 / packs.size()) {
                        mProgressCleanCache.incrementProgress();
                        progress++;
                        Thread.sleep(5);
                    }
                }
                // Give the size answers up to 3 s to arrive.
                for (int i = 0; i < 300 && sizesReceived < packs.size(); i++) {
                    Thread.sleep(10);
                }
                // Runs to 361, one past the wheel's maximum, which ProgressWheel clamps when
                // drawing; 361 * 100 / 360 still prints 100%. These updates carry no app name, so
                // the last label stays until onPostExecute hides it.
                while (progress < 361) {
                    mProgressCleanCache.incrementProgress();
                    progress++;
                    publishProgress(progress * 100 / 360 + "%");
                    Thread.sleep(5);
                }
                // The system frees the caches on its own; nothing waits for its answer.
                pm.freeStorageAndNotify(Long.MAX_VALUE, null);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            tvProgressCleanCache.setText(values[0]);
            if (values.length > 1) {
                tvScanning.setText(values[1]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressBarDone.setVisibility(View.GONE);
            imgCleanCache.setVisibility(View.VISIBLE);
            imgCleanCache.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
            tvScanning.setVisibility(View.INVISIBLE);
            synchronized (CleanCacheActivity.this) {
                // The figure is what the observer summed during the scan, read under the same lock
                // it was written with.
                tvCleanCache.setText(getString(R.string.cleaned) + " " + formatSize(cacheSize));
            }
            tvCleanCache.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
            btnDone.setVisibility(View.VISIBLE);
            btnDone.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
            // Null only after onDestroy, so a task finishing after the activity is gone does not
            // show the ad.
            if (mInterstitial != null) {
                mInterstitial.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied right after finishing so the exit uses these animations instead of the default.
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        mInterstitial = null;
        super.onDestroy();
        // super.onDestroy runs first; the kill happens only when the activity is truly finishing,
        // not on a configuration change, and it ends every component in this process.
        if (KILL && isFinishing()) android.os.Process.killProcess(android.os.Process.myPid());
    }
}
