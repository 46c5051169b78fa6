package melvebex.speedcleaner.cleanbooster.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * RAM and CPU temperature readings for the notification and the widget. RAM is read the way the
 * activities read it: the total from /proc/meminfo, the free part from ActivityManager.
 */
public class CPUUtils {

	/** The CPU's thermal sensor, in thousandths of a degree Celsius. */
	static final String TEMP_FILE = "/sys/class/thermal/thermal_zone0/temp";

	/**
	 * Used RAM as a whole per cent of the total, for example 3000 MB used of 4000 MB gives 75.
	 */
	public static int readRAMInfo(Context context) {
		long total = getTotalMemory();
		// Both values are in MB, so the per cent needs no unit change.
		long used = total - readRAMCurrent(context);
		return (int) (used * 100 / total);
	}

	/**
	 * Free RAM in MB.
	 */
	public static int readRAMCurrent(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		// 1048576 bytes to the MB; the fraction is dropped.
		return (int) (mi.availMem / 1048576L);
	}

	/**
	 * MemTotal from the first line of /proc/meminfo, in MB, or -1 when it can't be read.
	 */
	static long getTotalMemory() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			// A first line "MemTotal: 4000000 kB" gives 4000000 / 1024 = 3906 MB.
			long total = Long.parseLong(reader.readLine().split("\\s+")[1]) / 1024;
			reader.close();
			return total;
		} catch (IOException e) {
			return -1;
		}
	}

	public static boolean hasTemp() {
		// Only checks that the file exists, not that it can be read.
		return new File(TEMP_FILE).exists();
	}

	/**
	 * CPU temperature in tenths of a degree Celsius, for example 45000 in the file gives 450; 0
	 * when there is no sensor.
	 */
	public static int getTemp() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(TEMP_FILE));
			int temp = Integer.parseInt(reader.readLine().trim()) / 100;
			reader.close();
			return temp;
		} catch (IOException | RuntimeException e) {
			// A line that is not a number throws NumberFormatException, a RuntimeException, and
			// also gives 0.
			return 0;
		}
	}
}
