/*
 * Shows a RAM status screen: total memory comes from /proc/meminfo and free memory from
 * ActivityManager, used memory is drawn as an angle from 0 to 360 on a progress wheel with a dot
 * riding its edge, and four buttons each open another screen with request code 11. Battery-changed
 * broadcasts, registered between onStart and onStop, serve only as a refresh tick. The first
 * broadcast starts a background sweep animation and a count of running non-system apps; later
 * broadcasts redraw directly unless a sweep is in progress. readRAMInfo fills maxRAMlevel, which
 * the receiver, ProcessRAMInfo and onActivityResult all read. The background tasks write shared
 * fields (progressRAMInfo, msg, userAppRunning) that their main-thread callbacks then read.
 */
package melvebex.speedcleaner.cleanbooster;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import melvebex.speedcleaner.cleanbooster.util.ProgressWheel;
import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;
import melvebex.speedcleaner.cleanbooster.util.WaveDrawable;

public class FragmentMelveBex extends Fragment {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";

	ProgressWheel mProgressRAMInfo;
	FrameLayout flRamInfo;
	LinearLayout btnRAMinfo;
	
	LinearLayout btnRAMboost;
	LinearLayout btnTaskManager;
	LinearLayout btnCacheClean;
	LinearLayout btnCpuCoolDown;
	
	ImageView imgRAMboost;
	ImageView imgTaskManager;
	ImageView imgCacheClean;
	ImageView imgCpuCoolDown;
	FrameLayout iconRAMboostWave;
	private WaveDrawable waveDrawableRAMboost;
	
	FrameLayout iconRAMPoint;
	private WaveDrawable waveDrawableRAMPoint;
	
	private AdView mAdView;
	LinearLayout viewAD;

	
	SaveModeDataBase mSaveModeDataBase;
	
	PackageManager mPackManager;
	
	/**
	 * True while ProcessRAMInfo animates the wheel; it is written on the worker thread and read by
	 * the receiver, which skips its direct redraw while it is set.
	 */
	boolean sweepRunning = false;
	/**
	 * The first battery broadcast after creation sets this to false, and later onStart calls do
	 * not reset it, so only that first broadcast runs the startup sweep and the app count.
	 */
	boolean isFirst = true;
	/**
	 * Angle in degrees, 0 to 360, that the wheel currently shows; the sweep task moves it one step
	 * at a time and the receiver snaps it to maxRAMlevel.
	 */
	int progressRAMInfo;
	TextView tvRamInfo;
	TextView tvRamCurrent;
	TextView tvRamTotal;
	TextView tvRamCountApp;

	/**
	 * Radii in pixels: mR1 is half the RAM info area, mR2 is the radius of the circle the dot's
	 * center follows, and mRp is half the dot's size; setupPoint must fill them before
	 * setPositionRamPoint runs.
	 */
	float mR1, mR2, mRp;

	/**
	 * Both values are in megabytes: availableRAM comes from ActivityManager and totalRAM from
	 * getTotalMemory, which gives -1 when /proc/meminfo cannot be read.
	 */
	long availableRAM = 0;
	long totalRAM = 0; 
	
	/**
	 * Used memory as degrees of a full circle, 0 to 360, set by readRAMInfo; for example, 1800 MB
	 * used of 3000 MB gives 216, shown as 60%.
	 */
	int maxRAMlevel = 0;
	int userAppRunning = 0;
	
	MyDialogManager mMyDialogManager;
	
	protected ActivityManager mActivityManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_quick_charger, container, false);

		// The order matters: initFunction and initListener use the views that initView looks up.
		initView(rootView);
		
		initFunction();
		
		initListener();
		
		return rootView;
	}

	public void initView(View view) {
		mProgressRAMInfo = (ProgressWheel) view.findViewById(R.id.progress_bar_ram_info);
		
		flRamInfo = (FrameLayout) view.findViewById(R.id.fl_ram_info);
		tvRamInfo = (TextView) view.findViewById(R.id.tv_ram_info);
		
		tvRamCurrent = (TextView) view.findViewById(R.id.tv_ram_current);
		tvRamTotal = (TextView) view.findViewById(R.id.tv_ram_total);
		
		iconRAMPoint = (FrameLayout) view.findViewById(R.id.icon_point_ram);
		
		mAdView = (AdView) view.findViewById(R.id.adView);
		viewAD = (LinearLayout) view.findViewById(R.id.view_ad);
		
		btnRAMboost = (LinearLayout) view.findViewById(R.id.button_ram_boost);
		btnTaskManager = (LinearLayout) view.findViewById(R.id.button_tast_manager);
		btnCacheClean = (LinearLayout) view.findViewById(R.id.button_cache_clean);
		btnCpuCoolDown = (LinearLayout) view.findViewById(R.id.button_cpu_cool_down);

		imgRAMboost = (ImageView) view.findViewById(R.id.image_ram_boost);
		imgTaskManager = (ImageView) view.findViewById(R.id.image_tast_manager);
		imgCacheClean = (ImageView) view.findViewById(R.id.image_cache_clean);
		imgCpuCoolDown = (ImageView) view.findViewById(R.id.image_cpu_cool_down);
		
		// All four icons get the same tint; only the RAM boost icon is later hidden and shown
		// again by ProcessGetRunningApp.
		imgRAMboost.setColorFilter(getActivity().getResources().getColor(R.color.color_blue_1));
		imgTaskManager.setColorFilter(getActivity().getResources().getColor(R.color.color_blue_1));
		imgCacheClean.setColorFilter(getActivity().getResources().getColor(R.color.color_blue_1));
		imgCpuCoolDown.setColorFilter(getActivity().getResources().getColor(R.color.color_blue_1));
		
		iconRAMboostWave = (FrameLayout) view.findViewById(R.id.btn_ram_boost_shape);
		tvRamCountApp = (TextView) view.findViewById(R.id.tv_ram_boost_count);
		
		btnRAMinfo = (LinearLayout) view.findViewById(R.id.button_ram_info);
		
	}

	public void initFunction() {
		
		mActivityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		
		mSaveModeDataBase = new SaveModeDataBase(getActivity().getApplicationContext());
		
		setPaddingProgress();
		// Runs here so the text fields and maxRAMlevel hold values before the first broadcast
		// arrives.
		readRAMInfo();

		LoadAD();
		
		// Must run before any dot positioning, since setPositionRamPoint depends on the radii it
		// sets.
		setupPoint();
		// The dot gets a white pulsing wave whose radius is half the bar width; the receiver later
		// switches its color by load.
		waveDrawableRAMPoint = new WaveDrawable(Color.parseColor("#ffffff"), getActivity().getResources()
				.getDimensionPixelSize(R.dimen.progress_wheel_bar_width_2) / 2, 0.3f);
		iconRAMPoint.setBackgroundDrawable(waveDrawableRAMPoint);
		waveDrawableRAMPoint.setWaveInterpolator(new LinearInterpolator());
		waveDrawableRAMPoint.startAnimation();
	}

	public void initListener() {
		flRamInfo.setOnTouchListener(mTouchListener);
		btnRAMboost.setOnClickListener(mClickListener);
		btnTaskManager.setOnClickListener(mClickListener);
		btnCacheClean.setOnClickListener(mClickListener);
		btnCpuCoolDown.setOnClickListener(mClickListener);
	}
	
	/**
	 * The battery data is never read; each broadcast only triggers either the startup sweep or an
	 * immediate redraw from fresh memory figures.
	 */
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast can arrive while the fragment is being removed or is detached;
			// getActivity() would then be null, so the update is dropped.
			if(context == null || intent == null || isRemoving() || getActivity() == null)
				return;
			
			if(isFirst){
				isFirst = false;
				progressRAMInfo = 0;
				mProgressRAMInfo.resetCount();
	        	
	        	// Both tasks go to the thread pool so they run side by side; the app count does
	        	// not wait behind the sweep, which sleeps between its steps.
	        	new ProcessRAMInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        	new ProcessGetRunningApp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				if(sweepRunning){
					return;
				}
				readRAMInfo();
				// Snaps straight to the current level without animation; for example, maxRAMlevel
				// 300 gives 300*100/360 = 83% with integer division, which also turns the dot
				// orange.
				progressRAMInfo = maxRAMlevel;
				tvRamInfo.setText(maxRAMlevel*100/360+"%");
				mProgressRAMInfo.setProgress(progressRAMInfo);
				// highlight the point when RAM usage is above 79%
				if((maxRAMlevel*100/360) > 79){
					waveDrawableRAMPoint.setColor(Color.parseColor("#FF5722"));	
				}else{
					waveDrawableRAMPoint.setColor(Color.parseColor("#ffffff"));
				}
				setPositionRamPoint(maxRAMlevel);
			}
			
		}
	};
	
	/**
	 * Every button starts its screen with request code 11, the code onActivityResult reacts to;
	 * only the task manager launch leaves out the KILL extra.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_ram_boost:
				Intent iCleanRAMActivity = new Intent(getActivity(), CleanRAMActivity.class);
				iCleanRAMActivity.putExtra("KILL", false);
				getActivity().startActivityForResult(iCleanRAMActivity, 11);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
				
				break;
			case R.id.button_tast_manager:
				
				Intent iMonitorActivity = new Intent(getActivity(), MonitorActivity.class);
				getActivity().startActivityForResult(iMonitorActivity, 11);
		        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
				
				break;
			case R.id.button_cache_clean:
				
				Intent iCleanCacheActivity = new Intent(getActivity(), CleanCacheActivity.class);
				iCleanCacheActivity.putExtra("KILL", false);
				getActivity().startActivityForResult(iCleanCacheActivity, 11);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
				
				break;
			case R.id.button_cpu_cool_down:
				
				Intent iCoolDownCPUActivity = new Intent(getActivity(), CoolDownCPUActivity.class);
				iCoolDownCPUActivity.putExtra("KILL", false);
				getActivity().startActivityForResult(iCoolDownCPUActivity, 11);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
				
				break;
			
			default:
				break;
			}
		}
	};
	
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		private Rect rect;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Animation zoomOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_out);
				btnRAMinfo.startAnimation(zoomOut);
                // The view's bounds are saved in parent coordinates at touch-down; ACTION_UP reads
                // rect, so it relies on an earlier ACTION_DOWN.
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				break;
			case MotionEvent.ACTION_UP:
				// Event coordinates are relative to the view, so adding its left and top puts them
				// in the same parent coordinates as rect; a finger lifted outside only restores
				// the size.
				if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
					Animation zoomIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_in);
					btnRAMinfo.startAnimation(zoomIn);
				}else{
				
					Animation zoomIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_in);
					// The RAM screen opens only when the zoom-in animation ends, so the press
					// feedback finishes before the transition.
					zoomIn.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							Intent iCleanRAMActivity = new Intent(getActivity(), CleanRAMActivity.class);
							iCleanRAMActivity.putExtra("KILL", false);
							getActivity().startActivityForResult(iCleanRAMActivity, 11);
							getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
						}
					});
					btnRAMinfo.startAnimation(zoomIn);
				} 
				break;	
			case MotionEvent.ACTION_CANCEL:
				Animation zoomIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.zoom_in);
				btnRAMinfo.startAnimation(zoomIn);
				break;
			default:
				break;
			}
			// Returning true consumes every event, which is what lets this listener receive the
			// later ACTION_UP and ACTION_CANCEL.
			return true;
		}
	};

	public void LoadAD() {
		// Look up the AdView as a resource and load a request.
		if(getActivity() != null){
			// The ad container becomes visible only after a successful load; on failure it keeps
			// the visibility set in its layout.
			mAdView.setAdListener(new ToastAdListener(getActivity().getApplicationContext()){
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					viewAD.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}
			});
			mAdView.loadAd(new AdRequest.Builder().addTestDevice("58D688D3B31DFA74BC0F000EABAE4E2A").build());
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current intent right away
		// and gives the first refresh on start; this call must stay paired with the unregister in
		// onStop.
		getActivity().registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mAdView.resume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdView.destroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAdView.pause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// call must match the registration in onStart.
		getActivity().unregisterReceiver(batteryInfoReceiver);	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 11 and 10 both re-read memory and rerun the full sweep from 0; the running
		// app count is not refreshed here.
		if(requestCode == 11 || requestCode == 10){
			readRAMInfo();
        	progressRAMInfo = 0;
        	mProgressRAMInfo.resetCount();
			new ProcessRAMInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private void setPaddingProgress() {
		int mPadding = 0;
		mProgressRAMInfo.setPaddingProgressWheel(mPadding,mPadding,mPadding,mPadding);
	}
	
	/**
	 * Writes the used and total text and sets maxRAMlevel; it needs an attached activity and the
	 * views from initView.
	 */
	private void readRAMInfo() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // 1048576 is 1024*1024, so this turns bytes into whole megabytes.
        availableRAM = (mi.availMem / 1048576);
        
        totalRAM = getTotalMemory();
        
        double temp = totalRAM;
        
        // Values below 1024 MB show as whole megabytes, others as gigabytes with two decimals; for
        // example, 3823 MB shows as /3.73 GB.
        if(temp < 1024){
        	tvRamTotal.setText("/" + (int)temp + getString(R.string.mb));
        }else{
        	double gb = (temp/1024);
        	tvRamTotal.setText(String.format("/%.2f" + getString(R.string.gb), gb));
        }
        
        temp = (totalRAM - availableRAM);
        
        if(temp < 1024){
        	tvRamCurrent.setText((int)temp + getString(R.string.mb));
        }else{
        	double gb = (temp/1024);
        	tvRamCurrent.setText(String.format("%.2f" + getString(R.string.gb), gb));
        }
        
        // temp is a double, so the division is not truncated: 1800 used of 3000 gives 0.6 * 360 =
        // 216.
        maxRAMlevel = (int) (temp / totalRAM * 360.0);
	}

	/**
	 * Reads only the first line of /proc/meminfo, splits it on whitespace, takes the second token
	 * in kilobytes and divides by 1024 as integers; for example, 3915760 kB gives 3823 MB.
	 */
	public long getTotalMemory() {
		long result = -1;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			int initial_memory = Integer.valueOf(reader.readLine().split("\\s+")[1]) / 1024;
			reader.close();
			result = initial_memory;
		} catch (IOException e) {
		}
		return result;
	}
	

	/**
	 * Runs the wheel from progressRAMInfo past the target and back on a worker thread; each step
	 * calls publishProgress so onProgressUpdate redraws the text and the dot on the main thread.
	 */
	public class ProcessRAMInfo extends AsyncTask<Void, Void, Void> {
		@Override 
        protected void onPreExecute() {
            super.onPreExecute();
        }
		@Override
		protected Void doInBackground(Void... params) {
			// sweepRunning stays true while the animation runs, so battery broadcasts skip their
			// direct update and do not fight this loop over the wheel and the text.
			sweepRunning = true;
			// The overshoot is at most 20 degrees and never passes 360: maxRAMlevel 216 climbs to
			// 236, while maxRAMlevel 350 climbs only to 360.
			int progressLeft = 360 - maxRAMlevel;
			if(progressLeft > 20)
				progressLeft = 20;
			while(progressRAMInfo < maxRAMlevel + progressLeft){	
				mProgressRAMInfo.incrementProgress();
				progressRAMInfo++;
				publishProgress();
				textviewLoader((int)Math.round((((float)progressRAMInfo/360)*100)) + "%");
				try {
					Thread.sleep(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
			
        	// The way back takes 20 ms per step instead of 3 ms and stops once progressRAMInfo
        	// equals maxRAMlevel - 1; for example, it goes from 236 down to 215, shown as
        	// round(215/360*100) = 60%.
        	while(progressRAMInfo > maxRAMlevel - 1){
        		mProgressRAMInfo.decreaseProgress();
        		progressRAMInfo--;
        		publishProgress();
        		textviewLoader((int)Math.round((((float)progressRAMInfo/360)*100)) + "%");
        		try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
			sweepRunning = false;
			return null;
		}
		
		@Override
        protected void onPostExecute(Void finalResult) {
            super.onPostExecute(finalResult);
        }
		Runnable runnable;
		String msg;
		/**
		 * Only stores the text; the next onProgressUpdate draws it, and by then it may hold a
		 * later step's value.
		 */
		public void textviewLoader(String txtToLoad){
			msg = txtToLoad;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			tvRamInfo.setText(msg);
			// The dot follows the wheel's current angle on every step of the sweep.
			setPositionRamPoint(progressRAMInfo);
		}	
	}
	
	/**
	 * Counts running non-system apps on a worker thread, then shows the count on the RAM boost
	 * button for ten seconds; a lookup that fails skips that app, and any other exception ends the
	 * count with the total reached so far.
	 */
	public class ProcessGetRunningApp extends AsyncTask<Void, Void, Void> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

		@Override
		protected Void doInBackground(Void... params) {
			mPackManager = getActivity().getPackageManager();
			userAppRunning = 0;
	        try { 
	        	// Above LOLLIPOP, running services are listed instead of app processes, and each
	        	// package counts once however many services it runs.
	        	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {	
					Hashtable<String, List<ActivityManager.RunningServiceInfo>> serviceInfoMap = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();

			        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);

			        // group running services by package
			        for (ActivityManager.RunningServiceInfo rsi : runningServices) {
			            String pkgName = rsi.service.getPackageName();
			            if (serviceInfoMap.get(pkgName) == null) {
			                List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
			                list.add(rsi);
			                serviceInfoMap.put(pkgName, list);
			            } else {
			                serviceInfoMap.get(pkgName).add(rsi);
			            }
			        }

			        Iterator<String> it = serviceInfoMap.keySet().iterator();
			        while (it.hasNext()) {
			            String key = it.next();
			            List<ActivityManager.RunningServiceInfo> list = serviceInfoMap.get(key);
			            try {
				        	// The process name of the package's first service, cut at ':' to drop
				        	// any sub-process suffix, is used as the package name; names that do
				        	// not resolve throw and are skipped without counting.
				        	ApplicationInfo appInfo = mPackManager.getApplicationInfo(list.get(0).process.split(":")[0], PackageManager.GET_META_DATA );
			    		    if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)==0){
			    		    	userAppRunning++;
			    		    }
			        	}catch (Exception e) {
			        		
			        	}
			        } 
			        serviceInfoMap.clear(); 
		        } else {
					ActivityManager am = ((ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE)); 
			        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		        
		        for (ActivityManager.RunningAppProcessInfo appProcessInfo : infos) {
			        // Processes whose names contain this app's package name are skipped; only this
			        // branch leaves the app itself out.
			        if (appProcessInfo.processName.contains(getActivity().getPackageName()))
			            continue;
			        
			        try {
				        // The process name is used as the package name; when that lookup throws,
				        // the process is skipped.
				        ApplicationInfo appInfo = mPackManager.getApplicationInfo(appProcessInfo.processName, PackageManager.GET_META_DATA );
				    
				        if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)==0){
				    		userAppRunning++;
				    	}
			    	}catch (Exception e) {
		    		
			    	}
		        }
		        
	        }} catch (Exception e1) {
			} 
			
	        
			return null;
		}
		
		@Override 
        protected void onPostExecute(Void finalResult) {
            super.onPostExecute(finalResult);
            
            // The badge appears only when at least one non-system app was counted and the fragment
            // is still attached. Otherwise the plain icon stays.
            if(userAppRunning > 0 && getActivity() != null){
        	
	        	// A red wave and the count replace the RAM boost icon; the drawable is kept in a
	        	// field so the timer can stop it later.
	        	waveDrawableRAMboost = new WaveDrawable(Color.parseColor("#D50000"), getActivity().getResources()
	        			.getDimensionPixelSize(R.dimen.image_button_icon_width_shape) / 2, 0.8f);
	        	iconRAMboostWave.setBackgroundDrawable(waveDrawableRAMboost);
	        	waveDrawableRAMboost.setWaveInterpolator(new LinearInterpolator());
	    		waveDrawableRAMboost.startAnimation();
	        	
	    		imgRAMboost.setVisibility(View.GONE);
	    		
	    		tvRamCountApp.setVisibility(View.VISIBLE);
	    		tvRamCountApp.setText("" + userAppRunning);
	        	
	        	// show the running app count for 10 seconds
	        	new CountDownTimer(10000,1000){
		        	public void onTick(long millisUntilFinished) {}
		        	// After ten seconds the wave stops and the icon and the count swap back; the
		        	// one-second tick does nothing.
		        	public void onFinish() {
		        		waveDrawableRAMboost.stopAnimation();
		        		iconRAMboostWave.setBackgroundColor(Color.TRANSPARENT);
		        		
		        		imgRAMboost.setVisibility(View.VISIBLE);
		        		
		        		tvRamCountApp.setVisibility(View.GONE);
		        	}
		        }.start();
        	}
        }
	}
	
	public void setupPoint(){
		mR1 = getActivity().getResources().getDimensionPixelSize(R.dimen.progress_bar_ram_info_main_width) / 2;
		mRp = getActivity().getResources().getDimensionPixelSize(R.dimen.progress_wheel_bar_width_2) / 2;
		// The dot's path lies outside the wheel's half width by 1.2 dot radii;
		// getDimensionPixelSize returns ints, so halving truncates odd sizes.
		mR2 = getActivity().getResources().getDimensionPixelSize(R.dimen.progress_bar_ram_info_width) / 2 + mRp * 6 / 5;
	}
	
	/**
	 * The mR2 terms cancel, putting the dot's center at (mR1 - mR2 sin θ, mR1 + mR2 cos θ), and
	 * subtracting mRp turns that center into top-left margins. Angle 0 puts the dot at the bottom
	 * center and 90 at the left; for example, mR1 100, mR2 80 and mRp 5 at 90 degrees give top 95
	 * and left 15.
	 */
	public void setPositionRamPoint(int mProgress){
		// place the point on a circle, mProgress is the angle in degrees
		float pointToTop = (float) (mR1 - mR2 + mR2*(1+Math.cos(Math.toRadians(mProgress))) - mRp);
		float pointToLeft = (float) (mR1 - mR2 + mR2*(1-Math.sin(Math.toRadians(mProgress))) - mRp); 
		
		ViewGroup.LayoutParams para = iconRAMPoint.getLayoutParams();
		// The casts require the dot's parent to be a FrameLayout, whose params carry the margins.
		if (para != null) {
			((FrameLayout.LayoutParams) para).topMargin = (int) pointToTop;
			((FrameLayout.LayoutParams) para).leftMargin = (int) pointToLeft;
		}
		// Setting the params back requests a new layout, which is what makes the changed margins
		// take effect.
		iconRAMPoint.setLayoutParams(para);
	}
}
