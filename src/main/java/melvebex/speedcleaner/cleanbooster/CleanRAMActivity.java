/*
 * Measures how much RAM is in use, lists the running apps with their memory use, and kills the
 * background processes of the apps the user leaves checked. onCreate reads total and free memory,
 * loads the saved ignore list and starts LongOperation, which collects packages and their PSS off
 * the UI thread while onProgressUpdate drives the wave view. Its onPostExecute sorts the result
 * into sortedList, binds the adapter and enables the boost button. Tapping a row flips its checked
 * flag, adjusts freeableRAM and updates the stored ignore list. The boost button kills every
 * checked package and runs ProcessBoosting, a timed progress animation that ends by showing the
 * freed amount and an interstitial ad.
 */
package melvebex.speedcleaner.cleanbooster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import melvebex.speedcleaner.cleanbooster.observablescroll.ObservableListView;
import melvebex.speedcleaner.cleanbooster.observablescroll.ObservableScrollViewCallbacks;
import melvebex.speedcleaner.cleanbooster.observablescroll.ScrollState;
import melvebex.speedcleaner.cleanbooster.observablescroll.ScrollUtils;
import melvebex.speedcleaner.cleanbooster.observablescroll.ViewHelper;
import melvebex.speedcleaner.cleanbooster.util.ProgressWheel;
import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;
import melvebex.speedcleaner.cleanbooster.util.WaveLoadingView;

/**
 * Registers itself as the list's scroll callback so scrolling can fade the action bar and move the
 * header panels.
 */
public class CleanRAMActivity extends Activity implements ObservableScrollViewCallbacks {
	LinearLayout btnBoost;
	private ObservableListView mListView;
	public CleanRamAddapter madaptorCleanRam;
	PackageManager mPackManager;
	ActivityManager manager;
	List<RunningAppProcessInfo> runningProcesses;
	ActivityManager localActivityManager;
	/**
	 * Scan results in the order they were found; sortedList is a sorted shallow copy, so both
	 * lists share the same MonitorItem objects and a checked flag set through one is seen through
	 * the other.
	 */
	public ArrayList<MonitorItem> mList = new ArrayList<MonitorItem>();
	public ArrayList<MonitorItem> sortedList = new ArrayList<MonitorItem>();
	ProgressWheel progress_load, mProgressBoosting;
	TextView tvRamScanningInfo, tvRamCurrent, tvRamTotal, tvRamUnit, tvRamScanFinish;
	TextView tvProgressBoosting, tvScanning, tvBoosted;
	ImageView imgBoostingDone;
	FrameLayout flViewBoost;
	RelativeLayout flViewMain;
	LinearLayout llScanFinish;
	FrameLayout llViewRamScanInfo;
	FrameLayout flActionBar;
	View fllistview;
	LinearLayout btnDone;
	/**
	 * Animation steps counted by ProcessBoosting from 0 up to 360; it must be reset before each
	 * run or the loop ends at once.
	 */
	int progressRamBoosting = 0;
	LinearLayout llBack;
	private WaveLoadingView waveView;
	View viewDivider;
	private InterstitialAd mInterstitial;
	/**
	 * availableRAM and totalRAM are in megabytes, while freeableRAM sums PSS values in kilobytes
	 * and is divided by 1024 wherever it is shown.
	 */
	long availableRAM = 0;
	long totalRAM = 0;
	long freeableRAM = 0;
	/**
	 * Combined height of the action bar and the RAM info panel, used both for the list's padding
	 * header and as the scroll distance over which the bar fades in.
	 */
	private int mParallaxImageHeight;
	ProgressBar mProgressBarDone;
	SaveModeDataBase mSaveModeDataBase;
	/**
	 * Decides whether onDestroy ends this app's process; it keeps its default only when the
	 * starting intent carries no extras.
	 */
	boolean KILL = true;
	/**
	 * Package names the user has unchecked, read from the database; the scan marks matching items
	 * unchecked so they add nothing to freeableRAM.
	 */
	public ArrayList<String> mListPkg = new ArrayList<String>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes open system dialogs, such as the notification shade, before this screen is shown.
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);
		setContentView(R.layout.activity_clean_ram);
		// Bundle.getBoolean returns false for a missing key, so an intent with any extras but no
		// KILL entry turns process killing off.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			KILL = extras.getBoolean("KILL");
		}
		mSaveModeDataBase = new SaveModeDataBase(getApplicationContext());
		LoadAD();
		// initView must run before setTheme and readRAMInfo, because both write to views that it
		// looks up.
		initView();
		setTheme();
		// Lollipop and later can colour the status bar directly; older versions go through
		// setStatusBarColor and a placeholder view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// finally change the color
			window.setStatusBarColor(this.getResources().getColor(R.color.color_blue_2));
		} else {
			setStatusBarColor(findViewById(R.id.statusBarBackground), this.getResources().getColor(R.color.color_blue_2));
		}

		readRAMInfo();
		// The ignore list must be loaded before the scan reads it.
		mListPkg = mSaveModeDataBase.getIgnoreApp();
		// The scan runs on a background thread; the wheel started here keeps spinning until
		// LongOperation.onPostExecute stops and hides it.
		new LongOperation().execute();
		progress_load.resetCount();
		progress_load.spin();
	}

	/**
	 * Makes the status bar translucent and sizes the given view to the bar's height so its colour
	 * shows through; below KitKat nothing changes.
	 */
	public void setStatusBarColor(View statusBar, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = this.getWindow();
			// set translucent status bar property
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = getStatusBarHeight();
			statusBar.getLayoutParams().height = statusBarHeight;
			statusBar.setBackgroundColor(color);
		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform dimen by name and returns 0 when the resource is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Builds the interstitial and starts loading it; ProcessBoosting.onPostExecute shows it later,
	 * and both listener methods only call through to ToastAdListener.
	 */
	public void LoadAD() {
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId(getResources().getString(R.string.ad_interstitial_unit_id));
		mInterstitial.setAdListener(new ToastAdListener(this) {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
		mInterstitial.loadAd(adRequest);
	}

	public void initView() {
		llBack = (LinearLayout) findViewById(R.id.icon_back);
		progress_load = (ProgressWheel) findViewById(R.id.progress_bar);
		mProgressBoosting = (ProgressWheel) findViewById(R.id.progress_bar_boost_done);
		imgBoostingDone = (ImageView) findViewById(R.id.img_boosting_done);
		btnDone = (LinearLayout) findViewById(R.id.ll_btn_done);
		llScanFinish = (LinearLayout) findViewById(R.id.ll_view_ram_scan_finish);
		mListView = (ObservableListView) findViewById(R.id.list_view);
		tvRamScanningInfo = (TextView) findViewById(R.id.tv_ram_scanning_info);
		tvRamScanFinish = (TextView) findViewById(R.id.tv_ram_scan_finish);
		tvRamCurrent = (TextView) findViewById(R.id.tv_ram_current);
		tvRamTotal = (TextView) findViewById(R.id.tv_ram_total);
		tvRamUnit = (TextView) findViewById(R.id.tv_ram_unit);
		tvProgressBoosting = (TextView) findViewById(R.id.tv_progress_boosting);
		tvScanning = (TextView) findViewById(R.id.tv_scanning);
		tvBoosted = (TextView) findViewById(R.id.tv_boost_complete_info);
		btnBoost = (LinearLayout) findViewById(R.id.btn_boost);
		flViewBoost = (FrameLayout) findViewById(R.id.view_boost);
		mProgressBarDone = (ProgressBar) findViewById(R.id.progress_boost_done);
		llBack.setOnClickListener(mClickListener);
		btnBoost.setOnClickListener(mClickListener);
		btnDone.setOnClickListener(mClickListener);
		// Boosting stays disabled until the scan's onPostExecute has filled sortedList and enables
		// the button.
		btnBoost.setClickable(false);
		onTouchListView();
		flActionBar = (FrameLayout) findViewById(R.id.frameview_actionbar);
		llViewRamScanInfo = (FrameLayout) findViewById(R.id.ll_view_ram_scan_info);
		fllistview = findViewById(R.id.list_background);
		flViewMain = (RelativeLayout) findViewById(R.id.rl_view);
		viewDivider = findViewById(R.id.view_divider);
		waveView = (WaveLoadingView) findViewById(R.id.wave_view);
		waveView.setAmplitudeRatio(30);
		// Example: a 56 px action bar and a 200 px info panel give 256 px, the height of the
		// padding header and of the parallax range.
		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.frameview_actionbar_height) + getResources().getDimensionPixelSize(R.dimen.ll_view_ram_scan_info_hight);
		mListView.addScrollViewCallbacks(this);
		// This padding header takes list position 0, which is why the row handler subtracts 1 to
		// index sortedList.
		View paddingView = new View(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mParallaxImageHeight);
		paddingView.setLayoutParams(lp);
		paddingView.setClickable(true);
		mListView.addHeaderView(paddingView);
	}

	public void setTheme() {
		// The stored theme number is parsed from text; cases 2 and 6 load the same blue set, and
		// any value outside 1 to 6 leaves the shared ActivityMelveBex colours as they were.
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
		// Paints the screen with whatever theme colours are now set in ActivityMelveBex, including
		// ones left from an earlier screen.
		flViewBoost.setBackgroundColor(ActivityMelveBex.themecolor1);
		llViewRamScanInfo.setBackgroundColor(ActivityMelveBex.themecolor1);
		flActionBar.setBackgroundColor(ActivityMelveBex.themecolor1);
		viewDivider.setBackgroundColor(ActivityMelveBex.themecolor3);
		tvScanning.setTextColor(ActivityMelveBex.themecolor3);
		progress_load.setBarColor(ActivityMelveBex.themecolor3);
		waveView.setBackgroundColor(ActivityMelveBex.themecolor1);
	}

	private void onTouchListView() {
		mListView.setOnItemClickListener(new OnItemClickListener() {

			// Unchecking subtracts the item's size from freeableRAM and stores the package in the
			// ignore list, so later scans start it unchecked; checking reverses both steps.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the padding header view
				if (sortedList.get(position - 1).isChecked()) {
					sortedList.get(position - 1).setChecked(false);
					freeableRAM -= sortedList.get(position - 1).getSize();
					mSaveModeDataBase.insertIgnoreApp(sortedList.get(position - 1).getPkg());
				} else {
					sortedList.get(position - 1).setChecked(true);
					freeableRAM += sortedList.get(position - 1).getSize();
					mSaveModeDataBase.deleteIgnoreApp(sortedList.get(position - 1).getPkg());
				}

				// Updates the boost totals and redraws the rows so the checkbox and label match
				// the new state.
				TvRamBoosted();
				madaptorCleanRam.notifyDataSetChanged();
			}
		});
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			// Returning true consumes the long press so it does nothing.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return true;
			}
		});
	}

	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_boost:
				// Disabled so the same kill pass cannot run twice; only a new scan's onPostExecute
				// enables it again.
				btnBoost.setClickable(false);
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				for (int i = 0; i < sortedList.size(); i++) {
					if (sortedList.get(i).isChecked()) {
						// Kills by package name, so every background process of that package is
						// affected, not just the scanned pid.
						am.killBackgroundProcesses(sortedList.get(i).getPkg());
					}
				}
				flViewBoost.setVisibility(View.VISIBLE);
				flViewBoost.startAnimation(AnimationUtils.makeInChildBottomAnimation(getApplicationContext()));
				// Counter and wheel are reset before the task starts, since doInBackground loops
				// until the counter reaches 360.
				progressRamBoosting = 0;
				mProgressBoosting.resetCount();
				// Uses the thread pool executor so this task can run alongside other AsyncTasks
				// instead of waiting in the serial queue.
				new ProcessBoosting().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case R.id.icon_back:
			case R.id.ll_btn_done:
				// Both back and done return RESULT_OK with RESULT_MODE 11 to the caller, then
				// leave through onBackPressed to get its exit animation.
				Intent resultIntent = new Intent();
				resultIntent.putExtra("RESULT_MODE", 11);
				setResult(Activity.RESULT_OK, resultIntent);
				onBackPressed();
				break;

			default:
				break;
			}
		}
	};

	private void readRAMInfo() {
		MemoryInfo memInfo = new MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memInfo);
		// availMem is in bytes; dividing by 1048576 gives whole megabytes.
		availableRAM = memInfo.availMem / 1048576L;
		totalRAM = getTotalMemory();
		// Example: totalRAM 3800 shows "/3.71" plus the GB string, since 3800 / 1024 is about
		// 3.71, while 900 shows "/900" plus the MB string.
		if (totalRAM < 1024) {
			tvRamTotal.setText("/" + (int) totalRAM + getString(R.string.mb));
		} else {
			tvRamTotal.setText(String.format("/%.2f" + getString(R.string.gb), (double) totalRAM / 1024));
		}
		// RAM in use in megabytes, formatted with the same MB/GB rule as the total.
		double current = totalRAM - availableRAM;
		if (current < 1024) {
			tvRamCurrent.setText((int) current + getString(R.string.mb));
		} else {
			tvRamCurrent.setText(String.format("%.2f" + getString(R.string.gb), current / 1024));
		}
	}

	/**
	 * Reads only the first line of /proc/meminfo, the MemTotal entry in kilobytes, and returns it
	 * in megabytes, or -1 if the file cannot be read.
	 */
	public long getTotalMemory() {
		String path = "/proc/meminfo";
		String line;
		String[] parts;
		long initial_memory = -1;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			line = reader.readLine();// meminfo
			// Example: "MemTotal:  3891200 kB" splits on runs of whitespace to ["MemTotal:",
			// "3891200", "kB"], and 3891200 / 1024 gives 3800 MB.
			parts = line.split("\\s+");
			// total Memory
			initial_memory = Integer.parseInt(parts[1]) / 1024;
			reader.close();

		} catch (IOException e) {
		}
		return initial_memory;
	}

	/**
	 * Runs a fixed-length progress animation after the kill pass and then reveals the boost
	 * result, the done button and the ad.
	 */
	public class ProcessBoosting extends AsyncTask<Void, Void, Void> {
		String msg;
		Runnable runnable;

		public void textviewLoader(String txtToLoad) {
			msg = txtToLoad;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// 360 steps with a 5 ms sleep each take at least 1.8 seconds, one wheel increment per
			// step.
			while (progressRamBoosting < 360) {
				// Update progress bar
				mProgressBoosting.incrementProgress();
				progressRamBoosting += 1;
				publishProgress();
				// Example: at step 180 the text becomes "50%"; msg is only stored and
				// onProgressUpdate here does nothing with it.
				textviewLoader(Math.round(((float) progressRamBoosting / 360) * 100) + "%");
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... unused) {

		}

		/**
		 * Swaps the progress bar for the done image, then fades the result text out, sets it and
		 * fades it back in.
		 */
		protected void onPostExecute(Void dummy) {
			super.onPostExecute(dummy);
			mProgressBarDone.setVisibility(View.GONE);
			imgBoostingDone.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			imgBoostingDone.startAnimation(animation);

			tvBoosted.setVisibility(View.INVISIBLE);
			animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
			tvBoosted.startAnimation(animation);
			// freeableRAM is a long, so this is integer division to whole megabytes; for example
			// 1536000 KB gives 1500 MB, which is at least 1024 and shows as "1.46" GB.
			double freeable = freeableRAM / 1024;
			if (freeable < 1024) {
				tvBoosted.setText(getString(R.string.boosted) + " " + (int) freeable + getString(R.string.mb));
			} else {
				tvBoosted.setText(getString(R.string.boosted) + " " + String.format("%.2f", freeable / 1024) + getString(R.string.gb));
			}
			tvBoosted.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			tvBoosted.startAnimation(animation);

			btnDone.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			btnDone.startAnimation(animation);
			// mInterstitial is null once onDestroy has run.
			if (mInterstitial != null)
				mInterstitial.show();
		}
	}

	/**
	 * Background scan that fills mList with one item per app, records each one's PSS, and adds the
	 * checked ones to freeableRAM.
	 */
	class LongOperation extends AsyncTask<String, Void, String> {
		String msg;

		public void textviewLoader(String txtToLoad) {
			msg = txtToLoad;
		}

		@Override
		protected String doInBackground(String... params) {
			int percent;
			// Both lists are emptied before the scan; freeableRAM is not reset here and keeps
			// whatever it held before.
			mList.clear();
			sortedList.clear();
			mPackManager = getPackageManager();
			// Above Lollipop the scan starts from running services grouped by package; older
			// versions list running app processes.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				List<RunningServiceInfo> services;
				Hashtable<String, List<RunningServiceInfo>> servicesByPkg = new Hashtable<String, List<RunningServiceInfo>>();
				final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				services = am.getRunningServices(Integer.MAX_VALUE);
				// group services by package name

				for (final RunningServiceInfo serviceInfo : services) {
					// Services of one package are grouped under its name so each package yields at
					// most one item, built from its first service.
					final String pkgName = serviceInfo.service.getPackageName();

					if (!(servicesByPkg.get(pkgName) == null)) {
						servicesByPkg.get(pkgName).add(serviceInfo);
					} else {
						final List<RunningServiceInfo> list = new ArrayList<RunningServiceInfo>();
						list.add(serviceInfo);
						servicesByPkg.put(pkgName, list);
					}
				}
				int count = 0;
				for (final String key : servicesByPkg.keySet()) {
					publishProgress();
					// The scan has three equal phases; example: with 10 packages and count 4 this
					// phase shows 4 / 30, which rounds to 13%.
					percent = Math.round(((float) count / (servicesByPkg.size() * 3)) * 100);
					textviewLoader(percent + "");
					final List<RunningServiceInfo> value = servicesByPkg.get(key);
					final MonitorItem item = new MonitorItem();
					item.setPid(value.get(0).pid);
					// The part before ":" drops a sub-process suffix, so "com.example:remote"
					// becomes "com.example".
					item.setPkg(value.get(0).process.split(":")[0]);
					item.setFirstView(true);
					item.setChecked(true);
					CharSequence label = null;
					try {
						label = mPackManager.getApplicationLabel(mPackManager.getApplicationInfo(value.get(0).process.split(":")[0], PackageManager.GET_META_DATA));

						item.setLabel(label);
					} catch (NameNotFoundException e) {
					}

					try {
						item.setIcn(mPackManager.getApplicationIcon(mPackManager.getApplicationInfo(value.get(0).process.split(":")[0], PackageManager.GET_META_DATA)));
					} catch (NameNotFoundException e) {
					}
					// Items for this app's own package, for packages with no label, and for
					// packages already in mList are never added.
					if (!item.getPkg().equalsIgnoreCase("melvebex.speedcleaner.cleanbooster")) {
						if (label != null) {
							boolean check = true;
							for (int i = 0; i < mList.size(); i++) {
								if (item.getPkg().equalsIgnoreCase(mList.get(i).getPkg())) {
									check = false;
									break;
								}
							}
							if (check) {
								// Packages on the ignore list keep their item but start unchecked.
								for (int i = 0; i < mListPkg.size(); i++) {
									if (item.getPkg().equals(mListPkg.get(i))) {
										item.setChecked(false);
										break;
									}
								}
								try {
									// Apps without FLAG_SYSTEM are labelled user apps and the rest
									// system apps; a lookup failure leaves the type unset.
									if ((mPackManager.getApplicationInfo(value.get(0).process.split(":")[0],
											PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) == 0)
										item.setAppType(getString(R.string.user_app));
									else
										item.setAppType(getString(R.string.system_app));
								} catch (Exception e) {
								}
								mList.add(item);
							}
						}
					}

					try {
						Thread.sleep(10);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					count++;
				}
				servicesByPkg.clear();
				try {
					int[] pids;
					localActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					// pids is filled in mList order so each result from getProcessMemoryInfo lines
					// up with the item at the same index.
					pids = new int[mList.size()];

					for (int k = 0; k < mList.size(); k++) {
						publishProgress();
						// Second phase: with 8 items and k = 2 the value is 10 / 24, which rounds
						// to 42%.
						percent = Math.round(((float) (mList.size() + k) / (mList.size() * 3)) * 100);
						textviewLoader(percent + "");
						pids[k] = mList.get(k).getPid();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					// getProcessMemoryInfo returns one entry per pid in the order given, so
					// memoryInfos[i] belongs to mList.get(i).
					Debug.MemoryInfo[] memoryInfos = localActivityManager.getProcessMemoryInfo(pids);
					for (int i = 0; i < memoryInfos.length; i++) {
						publishProgress();
						percent = Math.round(((float) (mList.size() * 2 + i) / (mList.size() * 3)) * 100);
						textviewLoader(percent + "");
						// Total PSS is in kilobytes; only checked items add to freeableRAM, which
						// is why it is divided by 1024 for display.
						mList.get(i).setSize(memoryInfos[i].getTotalPss());
						if (mList.get(i).isChecked()) {
							freeableRAM += memoryInfos[i].getTotalPss();
						}

						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (Throwable t) {
				}
				return null;
			} else {
				// Older versions scan running app processes by process name; this path adds no
				// duplicate check, so mList gets one item per listed process that has a label.
				manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				runningProcesses = manager.getRunningAppProcesses();
				if (runningProcesses != null) {
					for (int i = 0; i < runningProcesses.size(); i++) {
						publishProgress();
						// Unlike the other path, all three phases here divide by the number of
						// running processes, not by the number of items kept.
						percent = Math.round(((float) i / (runningProcesses.size() * 3)) * 100);
						textviewLoader(percent + "");
						RunningAppProcessInfo processInfo = runningProcesses.get(i);
						MonitorItem item = new MonitorItem();
						item.setPkg(processInfo.processName);
						item.setPid(processInfo.pid);
						item.setRunning(true);
						item.setFirstView(true);
						item.setChecked(true);
						CharSequence label = null;
						try {
							label = mPackManager.getApplicationLabel(mPackManager.getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA));

							item.setLabel(label);
						} catch (NameNotFoundException e) {
						}
						try {
							item.setIcn(mPackManager.getApplicationIcon(mPackManager.getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA)));
						} catch (NameNotFoundException e) {
						}
						if (!processInfo.processName.equalsIgnoreCase("melvebex.speedcleaner.cleanbooster")) {
							if (label != null) {
								for (int m = 0; m < mListPkg.size(); m++) {
									if (item.getPkg().equals(mListPkg.get(m))) {
										item.setChecked(false);
										break;
									}
								}
								try {
									if ((mPackManager.getApplicationInfo(item.getPkg(), PackageManager.GET_META_DATA).flags & ApplicationInfo.FLAG_SYSTEM) == 0)
										item.setAppType(getString(R.string.user_app));
									else
										item.setAppType(getString(R.string.system_app));
								} catch (Exception e) {
								}
								mList.add(item);
							}
						}
						try {
							Thread.sleep(3);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

					}
					try {
						int[] pids;
						localActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
						pids = new int[mList.size()];

						for (int k = 0; k < mList.size(); k++) {
							publishProgress();

							percent = Math.round(((float) (runningProcesses.size() + k) / (runningProcesses.size() * 3)) * 100);
							textviewLoader(percent + "");
							pids[k] = mList.get(k).getPid();
							try {
								Thread.sleep(3);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
						Debug.MemoryInfo[] memoryInfos = localActivityManager.getProcessMemoryInfo(pids);
						for (int i = 0; i < (memoryInfos.length); i++) {

							publishProgress();
							percent = Math.round(((float) (runningProcesses.size() * 2 + i) / (runningProcesses.size() * 3)) * 100);
							textviewLoader(percent + "");
							mList.get(i).setSize(memoryInfos[i].getTotalPss());

							if (mList.get(i).isChecked()) {
								freeableRAM += memoryInfos[i].getTotalPss();
							}

							try {
								Thread.sleep(3);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					} catch (Throwable t) {
					}
				}
				return null;
			}
		}

		/**
		 * Runs on the UI thread: refreshes the totals and draws the wave as the used share of RAM
		 * scaled by scan progress; example: 3000 MB used of 4000 at 50% gives 3000 * 50 / 4000 =
		 * 37.
		 */
		@Override
		protected void onProgressUpdate(Void... unused) {
			TvRamBoosted();
			if (waveView != null && msg != null) {
				int scanPercent = Integer.parseInt(msg);
				waveView.setProgressValue((int) (((totalRAM - availableRAM) * scanPercent) / totalRAM));
			}
		}

		@Override
		protected void onPostExecute(String result) {
			progress_load.stopSpinning();
			progress_load.setVisibility(View.GONE);
			tvRamScanningInfo.setVisibility(View.GONE);
			// Sorts a copy so mList keeps its scan order; the list views and row taps use
			// sortedList from here on.
			sortedList = sortbysize(mList);
			if (sortedList == null || getApplicationContext() == null)
				return;

			madaptorCleanRam = new CleanRamAddapter(CleanRAMActivity.this, R.layout.clean_ram_item, sortedList);
			mListView.setAdapter(madaptorCleanRam);
			flViewMain.setBackgroundColor(ActivityMelveBex.themecolor1);
			fllistview.setBackgroundColor(getResources().getColor(R.color.color_white));
			TvRamBoosted();
			llScanFinish.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			llScanFinish.startAnimation(animation);
			// Boosting becomes possible only once the adapter holds the sorted items.
			btnBoost.setClickable(true);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * ItemSizeCompare decides the order; clone makes shallow copies, so the sorted list still
		 * holds the same MonitorItem objects as its input.
		 */
		public ArrayList<MonitorItem> sortbysize(ArrayList<MonitorItem> addItem) {
			ArrayList<MonitorItem> sortedList = (ArrayList<MonitorItem>) addItem.clone();
			Collections.sort(sortedList, new ItemSizeCompare());
			return (ArrayList<MonitorItem>) sortedList.clone();
		}
	}

	public void TvRamBoosted() {
		// Uses the same rule as the boost result: under 1024 MB shows whole megabytes, otherwise
		// gigabytes to two places; example: 512000 KB shows 500 MB.
		double freeable = freeableRAM / 1024;
		if (freeable < 1024) {
			tvRamScanFinish.setText("" + (int) freeable);
			tvScanning.setText(getString(R.string.boost) + " " + (int) freeable + getString(R.string.mb));
			tvRamUnit.setText(getString(R.string.mb));
		} else {
			tvRamScanFinish.setText(String.format("%.2f", freeable / 1024));
			tvRamUnit.setText(getString(R.string.gb));
			tvScanning.setText(getString(R.string.boost) + " " + String.format("%.2f", freeable / 1024) + getString(R.string.gb));
		}
	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-and-fade transition replaces the default exit animation of the finish started
		// by super.onBackPressed.
		overridePendingTransition(R.anim.slide_out_left,
				R.anim.fade_out);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// mInterstitial is cleared first so a ProcessBoosting result arriving later skips showing
		// the ad.
		mInterstitial = null;
		waveView = null;
		// Asks other components to refresh the notification and the home-screen widget after a
		// boost.
		Intent intentUpdate = new Intent();
		intentUpdate.setAction("NOTIFICATION_UPDATE");
		intentUpdate.putExtra("NOTIFICATION_UPDATE_MODE", 1);
		sendBroadcast(intentUpdate);

		// update widget
		Intent intentUpdate1 = new Intent();
		intentUpdate1.setAction("COM_UPDATE_WIDGET");
		sendBroadcast(intentUpdate1);
		super.onDestroy();
		// Kills this app's own process after super.onDestroy unless the caller passed KILL=false
		// or the screen is only being rebuilt.
		if (KILL && isFinishing())
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		int baseColor = ActivityMelveBex.themecolor1;
		// Example: with mParallaxImageHeight 256 and scrollY 128 the bar is half opaque and the
		// info panel moves up 64 px, half the scroll.
		float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
		flActionBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
		ViewHelper.setTranslationY(llViewRamScanInfo, scrollY / -2);
		// The white list background follows the scroll until its top meets the top of the screen,
		// then stays at 0.
		ViewHelper.setTranslationY(fllistview, Math.max(0, -scrollY + mParallaxImageHeight));

	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

}
