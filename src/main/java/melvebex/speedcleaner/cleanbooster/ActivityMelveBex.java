/*
 * Main screen of the app: a navigation drawer whose first section hosts FragmentMelveBex and whose
 * other sections launch the settings screen, store pages, a share chooser and a feedback mail.
 * Startup in init runs in a fixed order: it applies the stored language, starts MyService if it is
 * not already running, reads the battery capacity, then applies the stored colour theme before the
 * sections are added. Theme colours, battery figures and the language-change flag are public
 * static fields, so they are shared per process rather than per screen. Results from other screens
 * come back through onActivityResult, which reapplies the theme, recreates the screen after a
 * language change and passes results on to the fragments.
 */
package melvebex.speedcleaner.cleanbooster;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import melvebex.speedcleaner.cleanbooster.myservice.MyService;
import melvebex.speedcleaner.cleanbooster.util.MySetting;
import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

public class ActivityMelveBex extends MaterialNavigationDrawer<Object> {

	PackageManager mPackManager;
	ActivityManager manager;
	List<ActivityManager.RunningAppProcessInfo> runningProcesses;
	public ArrayList<MonitorItem> checklist = new ArrayList<MonitorItem>();
	MySetting mMySetting;
	/**
	 * Filled once in init from getBatteryCapacity, and 0 when the platform lookup fails.
	 */
	public static double BATTERY_CAPACITY = 0;
	public static int BATTERY_LEVEL = 0;
	public static int BATTERY_TEMP = 0;
	public static int BATTERY_PLUGGED_TYPE = 0;
	FrameLayout flViewDrawer;
	/**
	 * The five shades of the current theme, filled by setThemes: themecolor1 paints the first
	 * section, the drawer header and the toolbar, and themecolor2 the status bar and the toolbar's
	 * second colour.
	 */
	public static int themecolor1;
	public static int themecolor2;
	public static int themecolor3;
	public static int themecolor4;
	public static int themecolor5;
	SaveModeDataBase mSaveModeDataBase;
	/**
	 * Reset to false on each init; when it is true as a result returns for request 10 or 12, the
	 * screen is recreated so the new locale is used.
	 */
	public static boolean CHANGE_LANGUAGE = false;

	@Override
	public void init(Bundle savedInstanceState) {
		mSaveModeDataBase = new SaveModeDataBase(getApplicationContext());

		// set language
		String language = mSaveModeDataBase.getStaticValue("LANGUAGE");
		// The stored value "N/A" means no language was chosen, so the device locale is kept; this
		// runs before any view is inflated so strings load in the chosen locale.
		if (!language.equals("N/A")) {
			setLanguage(language);
		}
		CHANGE_LANGUAGE = false;

		// MyService only gets a start request when its class is not in the running-service list.
		if (!isServiceRunning(MyService.class)) {
			startService(new Intent(this, MyService.class));
		}
		mMySetting = new MySetting(this);

		BATTERY_CAPACITY = getBatteryCapacity();

		// create sections
		// custom header
		View view = LayoutInflater.from(this).inflate(
				R.layout.my_custom_drawer, null);

		// flViewDrawer has to be found before setThemes runs, because setThemes paints its
		// background and would hit a null field otherwise.
		flViewDrawer = (FrameLayout) view.findViewById(R.id.view_drawer);
		setDrawerHeaderCustom(view);
		setThemes();

		// create first section (bold title)
		this.addSection(newSection(getString(R.string.app_name),
				new FragmentMelveBex()).setSectionColor(themecolor1));
		addSubheader(getString(R.string.other));
		// 1. setting
		addSection(newSection(getString(R.string.setting), R.drawable.ic_settings,
				new Intent(this, SettingActivity.class)));
		//2.Rate
		addSection(newSection(getString(R.string.rate), R.drawable.ic_like,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=melvebex.speedcleaner.cleanbooster"))));
		//3. more app
		addSection(newSection(getString(R.string.more_app), R.drawable.ic_more_apps,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"))));
		// 4.share
		{
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "https://play.google.com/store/apps/details?id=melvebex.speedcleaner.cleanbooster";
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "I love this app");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			addSection(newSection(getString(R.string.share), R.drawable.ic_share,
					sharingIntent));
		}
		// 5.feedback
		Intent intentFeedback = new Intent(
				Intent.ACTION_SENDTO);
		intentFeedback.setData(Uri.parse("mailto:feedback@mail.example")); 
		intentFeedback.putExtra(Intent.EXTRA_SUBJECT, "Feedback about RAM Booster");
		addSection(newSection(getString(R.string.feedback), R.drawable.ic_help, intentFeedback));
		//Developed by
		addBottomSection(newSection("©  Sample Studio", new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"))));
	}

	@SuppressLint("NewApi")
	private void setThemes() {
		// THEMES holds a number from 1 to 6, and 2 and 6 both pick the blue shades. Any other
		// number leaves the colours as they were (0 on a first run in the process), and a
		// non-numeric value makes parseInt throw.
		int check = Integer.parseInt(mSaveModeDataBase
				.getStaticValue("THEMES"));
		switch (check) {
		case 1:
			themecolor1 = this.getResources().getColor(R.color.color_blue_grey_1);
			themecolor2 = this.getResources().getColor(R.color.color_blue_grey_2);
			themecolor3 = this.getResources().getColor(R.color.color_blue_grey_3);
			themecolor4 = this.getResources().getColor(R.color.color_blue_grey_4);
			themecolor5 = this.getResources().getColor(R.color.color_blue_grey_5);
			break;
		case 2:
			themecolor1 = this.getResources().getColor(R.color.color_blue_1);
			themecolor2 = this.getResources().getColor(R.color.color_blue_2);
			themecolor3 = this.getResources().getColor(R.color.color_blue_3);
			themecolor4 = this.getResources().getColor(R.color.color_blue_4);
			themecolor5 = this.getResources().getColor(R.color.color_blue_5);
			break;
		case 3:
			themecolor1 = this.getResources().getColor(R.color.color_pink_1);
			themecolor2 = this.getResources().getColor(R.color.color_pink_2);
			themecolor3 = this.getResources().getColor(R.color.color_pink_3);
			themecolor4 = this.getResources().getColor(R.color.color_pink_4);
			themecolor5 = this.getResources().getColor(R.color.color_pink_5);
			break;
		case 4:
			themecolor1 = this.getResources().getColor(R.color.color_deep_purole_1);
			themecolor2 = this.getResources().getColor(R.color.color_deep_purole_2);
			themecolor3 = this.getResources().getColor(R.color.color_deep_purole_3);
			themecolor4 = this.getResources().getColor(R.color.color_deep_purole_4);
			themecolor5 = this.getResources().getColor(R.color.color_deep_purole_5);
			break;
		case 5:
			themecolor1 = this.getResources().getColor(R.color.color_cyan_1);
			themecolor2 = this.getResources().getColor(R.color.color_cyan_2);
			themecolor3 = this.getResources().getColor(R.color.color_cyan_3);
			themecolor4 = this.getResources().getColor(R.color.color_cyan_4);
			themecolor5 = this.getResources().getColor(R.color.color_cyan_5);
			break;
		case 6:
			themecolor1 = this.getResources().getColor(R.color.color_blue_1);
			themecolor2 = this.getResources().getColor(R.color.color_blue_2);
			themecolor3 = this.getResources().getColor(R.color.color_blue_3);
			themecolor4 = this.getResources().getColor(R.color.color_blue_4);
			themecolor5 = this.getResources().getColor(R.color.color_blue_5);
			break;
		}
		// Status bar colouring needs API 21, and setStatusBarColor only shows once the window
		// draws the system bar backgrounds; older versions keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(themecolor2);
		} 
		flViewDrawer.setBackgroundColor(themecolor1);
		changeToolbarColor(themecolor1, themecolor2);
	}	

	@Override
	public void setTitle(CharSequence title) {
		// Titles go to the support action bar rather than the window title.
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Asks for every running service, with Integer.MAX_VALUE as the limit, and compares the fully
	 * qualified class name with each service component's class name; returns true on the first
	 * match.
	 */
	public boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// gọi để Fragment có thể nhận dc value
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("booster.log", "requestCode = " + requestCode);
		// Request 11 is passed on to every fragment in the manager, whatever the result code or
		// data.
		if (requestCode == 11) {
			for (final android.support.v4.app.Fragment fragment : getSupportFragmentManager()
					.getFragments()) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		} 
		// Requests 10 and 12 reapply the stored theme first, then recreate the screen if a
		// language change was flagged; fragments get the result only when data is non-null.
		if (requestCode == 10 || requestCode == 12) {
			setThemes();
			if(CHANGE_LANGUAGE){
				this.recreate();
			}
			if (data != null) {
				for (final android.support.v4.app.Fragment fragment : getSupportFragmentManager()
						.getFragments()) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	// reads the battery capacity through the hidden PowerProfile class
	public double getBatteryCapacity() {
		// powerProfile stays null if the hidden class or its Context constructor cannot be
		// reached; the second lookup then fails as well and is caught, so 0 is returned.
		Object powerProfile = null;

		final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

		try {
			powerProfile = Class.forName(POWER_PROFILE_CLASS)
					.getConstructor(Context.class).newInstance(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

		double batteryCapacity = 0;
		try {
			// getAveragePower returns a boxed Double for the "battery.capacity" key, and the cast
			// unboxes it.
			batteryCapacity = (Double) Class
					.forName(POWER_PROFILE_CLASS)
					.getMethod("getAveragePower", String.class)
					.invoke(powerProfile, "battery.capacity");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return batteryCapacity;
	}

	/**
	 * Time of the last back press in ms; it is 0 until the first press, so a first press never
	 * exits through the double-press path.
	 */
	long back_pressed = 0;

	@Override
	public void onBackPressed() {
		// With a network present and TEMP_REMINDER_LEVEL equal to 1, back opens MyDialogManager's
		// exit dialog and skips the double-press check.
		if(isNetworkAvailable() && Integer.parseInt(mSaveModeDataBase.getStaticValue("TEMP_REMINDER_LEVEL")) == 1){
						MyDialogManager dg = new MyDialogManager(this);
						dg.exitDialog(this);
		}
		else{
		// Exits only when this press comes within 1000 ms of the previous one: a press at 5000
		// shows the toast, a second at 5800 exits because 6000 > 5800, but one at 6200 shows the
		// toast again.
		if (back_pressed + 1000 > System.currentTimeMillis()) {
			super.onBackPressed();
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.press_once_again_to_exit, Toast.LENGTH_LONG)
					.show();
		}
		}
		// Updated on every path, the dialog path included, so the next press is measured from this
		// one.
		back_pressed = System.currentTimeMillis();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True whenever an active network is reported, without checking whether it is connected.
		return activeNetworkInfo != null;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the instance references are cleared, after the super call; the static theme and
		// battery fields keep their values.
		if (mPackManager != null) {
			mPackManager = null;
		}
		if (manager != null) {
			manager = null;
		}
		if (runningProcesses != null) {
			runningProcesses = null;
		}
		if (checklist != null) {
			checklist = null;
		}
		if (mMySetting != null) {
			mMySetting = null;
		}
		if (mSaveModeDataBase != null) {
			mSaveModeDataBase = null;
		}
		// Leaving the screen ends the whole app process, including anything else running in it;
		// a rebuild (a language change, a rotation) keeps it.
		if (isFinishing())
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void setLanguage(String language) {
		// Updates the default locale and the base context's resources; views already built keep
		// their text until the screen is rebuilt, which is why onActivityResult recreates the
		// screen when CHANGE_LANGUAGE is set.
		Locale myLocale = new Locale(language);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		this.getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						this.getBaseContext().getResources()
								.getDisplayMetrics());
	}
}
