/*
 * Reads and changes device settings for a settings or monitor screen: radios through their system
 * services, display, rotation, timeout and haptics through Settings.System, master sync through
 * ContentResolver, and ringer mode through AudioManager. The Context passed in is kept and used
 * for every service lookup, settings write and activity start. Mobile data is reached by
 * reflection on ConnectivityManager, and failures there are printed and read as off. Airplane mode
 * and GPS are not switched directly; their setters open the system settings screen instead.
 * contain looks up a package among MonitorItem entries and returns a 1/2 code.
 */
package melvebex.speedcleaner.cleanbooster.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;

import melvebex.speedcleaner.cleanbooster.MonitorItem;

public class MySetting {

	/**
	 * Any Context works, not only an Activity; setAirState and setGpsState start settings screens
	 * from it.
	 */
	private Context activity;
	/**
	 * Fetched once in the constructor; getDefaultAdapter returns null when the device has no
	 * Bluetooth.
	 */
	BluetoothAdapter mBluetoothAdapter;
	private WifiManager wifiManager;
	/**
	 * Fetched again on each isDataOn and setDataState call, not in the constructor, so it stays
	 * null until one of those runs.
	 */
	ConnectivityManager connectivityManager;

	public MySetting(Context activity) {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this.activity = activity;
		wifiManager = (WifiManager) this.activity
				.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiOn() {
		return wifiManager.isWifiEnabled();
	}

	public void setWifiState(boolean status) {
		wifiManager.setWifiEnabled(status);
	}

	/**
	 * Starts as false, so any reflection failure, including a missing method, is reported as data
	 * off.
	 */
	public boolean isDataOn() {
		boolean isDataOn = false;
		connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// getDeclaredMethod finds only methods declared on the runtime class itself, and
			// setAccessible below lets a non-public one be invoked.
			Method m = Class.forName(connectivityManager.getClass().getName())
					.getDeclaredMethod("getMobileDataEnabled");
			m.setAccessible(true);
			isDataOn = (Boolean) m.invoke(connectivityManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDataOn;
	}

	public void setDataState(boolean status) {
		try {
			connectivityManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getMethod searches public methods, including inherited ones. If it fails or the call
			// is refused, the error is printed and nothing is changed.
			Method dataMtd = connectivityManager.getClass().getMethod(
					"setMobileDataEnabled", boolean.class);
			dataMtd.invoke(connectivityManager, status);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The master sync flag is static and covers all accounts, so no Context is needed.
	 */
	public boolean isSyncOn() {
		return ContentResolver.getMasterSyncAutomatically();
	}

	public void setSyncState(boolean status) {
		ContentResolver.setMasterSyncAutomatically(status);
	}

	public boolean isBluetoothOn() {
		return mBluetoothAdapter.isEnabled();
	}

	public void setBluetoothState(boolean status) {
		// enable and disable only start the change and return before it finishes, so isBluetoothOn
		// may not show the new state right away.
		if (status == true) {
			mBluetoothAdapter.enable();
		} else {
			mBluetoothAdapter.disable();
		}
	}

	public int getBrightnessMode() {
		// -1 means the setting could not be read; otherwise 0 is manual and 1 is automatic,
		// following the Settings constants.
		int mode = -1;
		try {
			mode = Settings.System.getInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {

		}
		return mode;
	}

	/**
	 * Only the two mode constants are written; any other value, such as -1 from getBrightnessMode,
	 * is ignored.
	 */
	public void setBrightnessMode(int i) {
		switch (i) {
		case Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
			Settings.System.putInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			break;

		case Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
			Settings.System.putInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			break;
		}
	}

	/**
	 * brightness is a percentage mapped onto 0..255 with integer division, e.g. 50 -> 50*255/100
	 * = 127, 100 -> 255. Manual mode is written first so the fixed value is used instead of
	 * automatic brightness. Inputs outside 0..100 are written unclamped.
	 */
	public void setBrightnessValue(int brightness) {
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		int minValue = 0;
		int maxValue = 255;
		int newBrightnessValue = ((brightness) * (maxValue - minValue)
				/ 100 + minValue);

		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, newBrightnessValue);
	}

	/**
	 * Returns the raw int rather than a boolean: 1 when auto-rotate is on, and 0 when it is off or
	 * the setting is missing.
	 */
	public int isRotateOn() {
		return Settings.System.getInt(activity.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	/**
	 * result is written without checks; isRotateOn reads it back, so 1 and 0 are the meaningful
	 * values.
	 */
	public void setRotateState(int result) {
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, result);
	}

	public boolean isAirOn() {
		// Any nonzero stored value counts as on, and a missing setting reads as 0, which is off.
		if (Settings.System.getInt(activity.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Takes no state: the user toggles airplane mode on the system settings screen this opens.
	 */
	public void setAirState() {
		Intent airplaneModeIntent = new Intent(
				Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		activity.startActivity(airplaneModeIntent);
	}

	public boolean isGpsOn() {
		LocationManager locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Like setAirState, this opens the location settings screen rather than switching GPS itself.
	 */
	public void setGpsState() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(intent);
	}

	/**
	 * timeout is written as given to the screen-off timeout; exceptions are only printed.
	 */
	public void setTimeOut(int timeout) {
		try {
			Settings.System.putInt(activity.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The timeout is in milliseconds; -1 is returned when the setting is missing.
	 */
	public int getTimeOut() {
		return Settings.System.getInt(activity.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	public int soundModeStatus() {
		AudioManager audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		// The AudioManager ringer constants are 0 silent, 1 vibrate and 2 normal, the same
		// numbering setSoundvibrate accepts.
		return audioManager.getRingerMode();
	}

	/**
	 * Other mode values do nothing. Each case fetches AudioManager itself, so a failure in one
	 * mode only prints its stack trace.
	 */
	public void setSoundvibrate(int mode) {
		switch (mode) {
		case 0:
			try {
				AudioManager audioManager = (AudioManager) activity
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				AudioManager audioManager = (AudioManager) activity
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				AudioManager audioManager = (AudioManager) activity
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	public void hapticFeedbackOnOff(int enable) {
		try {
			// enable is written unchecked; 1 turns haptic feedback on and 0 turns it off.
			Settings.System.putInt(activity.getContentResolver(),
					Settings.System.HAPTIC_FEEDBACK_ENABLED,
					enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 1 la contain, 2 la Khong contain
	public int contain(ArrayList<MonitorItem> datas, String pkg) {
		// The starting 0 is never returned. An empty list sets 2 before the loop, and in a
		// non-empty list every pass sets 1 or 2. For example, searching [a, b] for b gives 2 after
		// a, then 1 at b, and the loop stops there.
		int select = 0;
		if (datas.size() == 0) {
			select = 2;
		}
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getPkg().equals(pkg)) {
				select = 1;
				break;
			} else {
				select = 2;
			}
		}
		return select;
	}
}
