/*
 * Lists running apps with their memory use and lets the user open each app's system details
 * screen. onCreate starts a LongOperation that, off the main thread, builds mList from running
 * services (API 22 and up) or running processes (21 and below) and fills in each item's PSS. Back
 * on the main thread it sorts mList into sortedList and hands that list to MonitorAdaptor. The
 * adapter's Stop button records the row's package and position in static fields and opens the
 * settings screen. onActivityResult then rescans running packages and updates that one row in
 * sortedList.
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
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import melvebex.speedcleaner.cleanbooster.util.MySetting;
import melvebex.speedcleaner.cleanbooster.util.ProgressWheel;

public class MonitorActivity extends Activity{
	private ListView monitorList;

	public MonitorAdaptor madaptorMonitor;
	/**
	 * Unsorted scan result, written by the background task and again by onActivityResult; sizes
	 * are matched to items by index against the pid array.
	 */
	public ArrayList<MonitorItem> mList = new ArrayList<MonitorItem>();
	/**
	 * Sorted copy that backs the adapter; MonitorAdaptor.pos indexes into it, so it must stay the
	 * same list the adapter was built with.
	 */
	public ArrayList<MonitorItem> sortedList = new ArrayList<MonitorItem>();
	MySetting mMySetting;

	ActivityManager manager;
	PackageManager mPackManager;
	List<RunningAppProcessInfo> runningProcesses;
	ActivityManager localActivityManager;
	ProgressWheel progress_load ;

	LinearLayout btnBack ;


	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		// On API 21 and up the window paints the status bar colour itself; below that a
		// placeholder view is tinted instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ActivityMelveBex.themecolor2);
        } else {
            setStatusBarColor(findViewById(R.id.statusBarBackground),ActivityMelveBex.themecolor2);
        }
		 monitorList = (ListView) findViewById(R.id.list_view);

		 progress_load =(ProgressWheel) findViewById(R.id.progress_bar);
		 progress_load.setBarColor(ActivityMelveBex.themecolor3);
		 // execute returns at once; onPostExecute is posted to this thread's queue, so it can only
		 // run after onCreate returns and spin has started.
		 new LongOperation().execute();
			
		 progress_load.resetCount();
		 progress_load.spin();

		// mMySetting is read only in onActivityResult, which cannot run before onCreate finishes,
		// so creating it after the task starts is enough.
		mMySetting  = new MySetting(this);
		btnBack = (LinearLayout) findViewById(R.id.icon_back);
		btnBack.setOnClickListener(mClickListener);
	setTheme();
	}

	FrameLayout flActionBar ;
	

			 private void setTheme()
				{
					flActionBar=(FrameLayout)findViewById(R.id.frameview);
					flActionBar.setBackgroundColor(ActivityMelveBex.themecolor1);
				}
			
			/**
			 * Does nothing below KitKat; from KitKat it makes the status bar translucent and sizes
			 * the given view to the bar's height, so the colour shows beneath the bar.
			 */
			public void setStatusBarColor(View statusBar,int color){
			     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			
			         Window window = getWindow();
			
			        window.setFlags(
			                 WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
			                 WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			
			         int statusBarHeight = getStatusBarHeight();
			
			         statusBar.getLayoutParams().height = statusBarHeight;
			         statusBar.setBackgroundColor(color);
			
			     }
			 }

			 /**
			  * Looks up the platform's status_bar_height dimension in pixels; getIdentifier gives
			  * 0 when the resource is missing, and then the result stays 0.
			  */
			 public int getStatusBarHeight() {
			     int result = 0;
			     int resourceId = getResources().getIdentifier("status_bar_height",
			 			"dimen", "android");
			
			     if (resourceId > 0) {
			         result = getResources().getDimensionPixelSize(resourceId);
			     }
			
			     return result;
			
			 }
	View.OnClickListener mClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.icon_back:
				onBackPressed();
				break;
		
		

			default:
				break;
			}
		}
	};


	/**
	 * doInBackground runs on a worker thread and only fills activity fields; onPostExecute runs on
	 * the main thread and is the only place the adapter is created.
	 */
	class LongOperation extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params) {

			mList.clear();
			sortedList.clear();
			mPackManager = getPackageManager();

			 // SDK above LOLLIPOP (22 and up) groups running services per package; 21 and below
			 // reads running app processes.
			 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			
				 Hashtable<String, List<RunningServiceInfo>> servicesByPkg = new Hashtable<String, List<RunningServiceInfo>>();
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					List< RunningServiceInfo > services = am.getRunningServices(Integer.MAX_VALUE);

					// Groups services by their component's package, so a package with three
					// running services becomes one key whose list holds three entries.
					for (RunningServiceInfo rsi : services) {

						String pkgName = rsi.service.getPackageName();
						if (servicesByPkg.get(pkgName)==null){
							List<RunningServiceInfo > lrsi = new ArrayList<RunningServiceInfo >();
							lrsi.add(rsi);
							servicesByPkg.put(pkgName, lrsi);						

						}else{
							servicesByPkg.get(pkgName).add(rsi);
						}
					}
					Iterator<String > it = servicesByPkg.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						List<RunningServiceInfo > lrsi = servicesByPkg.get(key);
						MonitorItem mItem = new MonitorItem();
						// The first service in the group supplies the pid and the process name;
						// text after ':' is a sub-process suffix, so "com.a.b:remote" gives
						// "com.a.b".
						mItem.setPid(lrsi.get(0).pid);
						mItem.setPkg(lrsi.get(0).process.split(":")[0]);
						mItem.setFirstView(true);
						CharSequence label = null;
						mItem.setRunning(true);
						try {
							// If no installed package matches, the label stays null and the item
							// is dropped by the check below; the icon lookup fails the same way.
							label = mPackManager.getApplicationLabel(mPackManager.getApplicationInfo(lrsi.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
							mItem.setLabel(label);
						} catch (NameNotFoundException e) {

						}

						try {
							mItem.setIcn(mPackManager.getApplicationIcon(mPackManager.getApplicationInfo(lrsi.get(0).process.split(":")[0], PackageManager.GET_META_DATA)));}

						catch (NameNotFoundException e1) {
						}
						// Skips this app and any package without a label; the inner loop keeps
						// only the first item per package, because two service groups can map to
						// the same process package.
						if (!(mItem.getPkg().equalsIgnoreCase("melvebex.speedcleaner.cleanbooster")) && label!=null) {
							boolean check = true;
							for (int i = 0; i < mList.size(); i++) {
								if (mItem.getPkg()
										.equalsIgnoreCase(mList.get(i).getPkg())) {
									check = false;
									break;
								}
							}
							if (check == true) {
								mList.add(mItem);
							}
						}

						try {
							// Pauses 20 ms per package, so fifty packages add about one second to
							// the load.
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					servicesByPkg.clear();
					try {
							localActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

							// pid[i] lines up with mList.get(i), so the MemoryInfo returned at
							// index i belongs to the same item; getTotalPss is in KB.
							int[] pid = new int[mList.size()];

							for (int i = 0; i < mList.size(); i++) {
								pid[i] = mList.get(i).getPid();
							}

							// If this call throws, the catch leaves every size at its default 0.
							Debug.MemoryInfo[] memoryInfoArray = localActivityManager.getProcessMemoryInfo(pid);
							for (int i = 0; i < memoryInfoArray.length; i++) {
								
								mList.get(i).setSize(memoryInfoArray[i].getTotalPss());

							}

						} catch (Throwable e) {}
					 

			 }else{

			 
			
			// Here the process name is used as the package; a name such as "com.a.b:remote" fails
			// getApplicationInfo, gets no label and is left out.
			manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			runningProcesses = manager.getRunningAppProcesses();
			if (runningProcesses != null)
			{
				for (int i = 0; i < runningProcesses.size(); i++) {

					MonitorItem mItem = new MonitorItem();
					RunningAppProcessInfo info = runningProcesses.get(i);
					mItem.setPkg(info.processName);
					mItem.setPid(info.pid);

					mItem.setRunning(true);
					mItem.setFirstView(true);
					CharSequence label = null;
					try {
						label = mPackManager.getApplicationLabel(mPackManager.getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA));
						mItem.setLabel(label);
					} catch (NameNotFoundException e) {

					}

					try {
						mItem.setIcn(mPackManager.getApplicationIcon(mPackManager.getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA)));}

					catch (NameNotFoundException e1) {
					}
					// if Running App is not "RAM Booster"
							if (!(info.processName
									.equalsIgnoreCase("melvebex.speedcleaner.cleanbooster")) && (label != null) ) {
								
							// This branch has no duplicate check, since each process name is added
							// at most once per scan.
							mList.add(mItem);

					}
				}
				
				// Same pid-to-PSS fill as the service branch, again matched by index.
				try {
					localActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

					int[] pid = new int[mList.size()];

					for (int i = 0; i < mList.size(); i++) {
						pid[i] = mList.get(i).getPid();
					}

					Debug.MemoryInfo[] memoryInfoArray = localActivityManager.getProcessMemoryInfo(pid);
					for (int i = 0; i < memoryInfoArray.length; i++) {
						
						mList.get(i).setSize(memoryInfoArray[i].getTotalPss());
					
					}

				} catch (Throwable e) {
				}
				
				
				
			
				
			}
 }
			
				
				
			
				return null;
			}

		@Override
		protected void onPostExecute(String result) 
		{
			// Runs on the main thread after doInBackground returns, so touching views and
			// replacing sortedList here does not overlap the scan.
			progress_load.stopSpinning();
			progress_load.setVisibility(View.GONE);


			// sortedList becomes a fresh list ordered by ItemSizeCompare, while mList keeps its
			// scan order.
			sortedList = sortbysize(mList);


			if ((sortedList == null) || (getApplicationContext() == null)) {
				return;
			}
			// The adapter keeps this sortedList reference, so later setRunning or setSize calls on
			// its items show once notifyDataSetChanged runs.
			madaptorMonitor = new MonitorAdaptor(MonitorActivity.this,
					R.layout.item_running_app, sortedList);
			monitorList.setAdapter(madaptorMonitor);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		/**
		 * Repeats the pid-to-PSS fill on mList and returns 0 in every case.
		 */
		public int process_memory() {
			try {
				localActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

				int[] pid = new int[mList.size()];

				for (int i = 0; i < mList.size(); i++) {
					pid[i] = mList.get(i).getPid();

				}

				Debug.MemoryInfo[] memoryInfoArray = localActivityManager.getProcessMemoryInfo(pid);
				for (int i = 0; i < memoryInfoArray.length; i++) {
					
					mList.get(i).setSize(memoryInfoArray[i].getTotalPss());

				}

			} catch (Throwable e) {
			}
			return 0;
		}



		/**
		 * Clones the input so mList keeps its order, sorts the clone, then returns another shallow
		 * clone; the MonitorItem objects are shared by all the lists.
		 */
		public ArrayList<MonitorItem> sortbysize(
				ArrayList<MonitorItem> listAppsm) {
			ArrayList<MonitorItem> appListsort = (ArrayList<MonitorItem>) listAppsm
					.clone();

			Collections.sort(appListsort, new ItemSizeCompare());

			return (ArrayList<MonitorItem>) appListsort.clone();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the app details settings screen opened by the adapter; a list still loading
		// (the screen was rebuilt meanwhile) shows the app's state itself.
		if(requestCode == 4 && madaptorMonitor != null){
			// Request code 4 matches the one MonitorAdaptor passes to startActivityForResult. The
			// rescan refills mList with package names only, since the check below needs nothing
			// else.
			manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			mPackManager = getPackageManager();

			mList.clear();
			 // Uses the same API split as the initial scan, so package names are derived the same
			 // way and compare equal.
			 if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			
				 Hashtable<String, List<RunningServiceInfo>> servicesByPkg = new Hashtable<String, List<RunningServiceInfo>>();
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					List< RunningServiceInfo > services = am.getRunningServices(Integer.MAX_VALUE);

					for (RunningServiceInfo rsi : services) {

						String pkgName = rsi.service.getPackageName();
						if (servicesByPkg.get(pkgName)==null){
							List<RunningServiceInfo > lrsi = new ArrayList<RunningServiceInfo >();
							lrsi.add(rsi);
							servicesByPkg.put(pkgName, lrsi);						

						}else{
							servicesByPkg.get(pkgName).add(rsi);
						}
					}
					Iterator<String > it = servicesByPkg.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						List<RunningServiceInfo > lrsi = servicesByPkg.get(key);
						MonitorItem mItem = new MonitorItem();
						
						mItem.setPkg(lrsi.get(0).process.split(":")[0]);

						if (!(mItem.getPkg().equalsIgnoreCase("melvebex.speedcleaner.cleanbooster"))) {
							boolean check = true;
							for (int i = 0; i < mList.size(); i++) {
								if (mItem.getPkg()
										.equalsIgnoreCase(mList.get(i).getPkg())) {
									check = false;
									break;
								}
							}
							if (check == true) {
								mList.add(mItem);
							}
						}

					

					}

				

			 }
			else{

				// Raw process names go in unfiltered; contain is expected to find the selected
				// package among them.
				runningProcesses = manager.getRunningAppProcesses();
				
			if (runningProcesses != null)
			{
				for (int i = 0; i < runningProcesses.size(); i++) {
					
					RunningAppProcessInfo info = runningProcesses.get(i);	
					MonitorItem mItem = new MonitorItem();
					mItem.setPkg(info.processName);
					mList.add(mItem);

				}
			}
			}
				// contain compares the fresh package list with the package the Stop button
				// recorded. A result of 1 marks row pos running again; 2 marks it stopped and
				// zeroes its size, so its bar shows 0%. Any other value leaves the row as it was.
				int contained = mMySetting.contain(mList, MonitorAdaptor.selectedPkg);
			if (contained == 1){
				// pos is a position in the adapter's data, which is sortedList, so it indexes
				// sortedList and not mList.
				sortedList.get(MonitorAdaptor.pos).setRunning(true);
				
				madaptorMonitor.notifyDataSetChanged();
			}
			if (contained == 2){
				sortedList.get(MonitorAdaptor.pos).setRunning(false);
				sortedList.get(MonitorAdaptor.pos).setSize(0);
				madaptorMonitor.notifyDataSetChanged();
			}
		}
	}

	


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed finishes the activity, so the exit uses these
		// animations.
		overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
	}
}
