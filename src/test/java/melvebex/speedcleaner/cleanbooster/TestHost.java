package melvebex.speedcleaner.cleanbooster;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Input through the host for the tests: running apps with their memory, free RAM, and a way to
 * let the app's background tasks and main looper run. getProcessMemoryInfo has no Robolectric
 * shadow, so this one answers it, and it records every package killed.
 */
@Implements(ActivityManager.class)
public class TestHost extends ShadowActivityManager {
    public static final Map<Integer, Integer> PSS_KB = new HashMap<>();
    public static final List<String> KILLED = new ArrayList<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = PSS_KB.getOrDefault(pids[i], 0);
        }
        return infos;
    }

    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        KILLED.add(packageName);
        super.killBackgroundProcesses(packageName);
    }

    public static void clear() {
        PSS_KB.clear();
        KILLED.clear();
        HELD.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** An installed package, as the system lists it. */
    public static PackageInfo installed(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    /** An installed app with a running service in process pid that uses pssKb of memory. */
    public static void running(String pkg, String label, boolean system, int pid, int pssKb) {
        installed(pkg, label, system);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".SyncService");
        service.process = pkg;
        service.pid = pid;
        List<ActivityManager.RunningServiceInfo> services =
                new ArrayList<>(activityManager().getRunningServices(Integer.MAX_VALUE));
        services.add(service);
        shadowOf(activityManager()).setServices(services);
        PSS_KB.put(pid, pssKb);
    }

    /** MemTotal of this machine in MB, the total the app reads from /proc/meminfo. */
    public static long totalMemoryMb() throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            return Long.parseLong(reader.readLine().split("\\s+")[1]) / 1024;
        }
    }

    /** Sets the free memory the system reports to the given share of the total. */
    public static void freeMemoryPercent(int percent) throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = totalMemoryMb() * percent / 100 * 1048576L;
        shadowOf(activityManager()).setMemoryInfo(info);
    }

    private static final List<Runnable> HELD = new ArrayList<>();

    /** Holds the AsyncTasks the app starts until startHeldWork(), so a test sees all they show. */
    public static void holdBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(HELD::add);
    }

    public static void startHeldWork() {
        for (Runnable work : HELD) {
            new Thread(work).start();
        }
        HELD.clear();
    }

    /** Runs the held tasks' background work on this thread; their results wait on the main looper. */
    public static void runHeldWork() {
        for (Runnable work : HELD) {
            work.run();
        }
        HELD.clear();
    }

    /** Every text the view is given from now on. */
    public static List<String> textsOf(TextView view) {
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    /** Runs the main looper while background tasks work, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("condition not reached in 10 s");
    }
}
