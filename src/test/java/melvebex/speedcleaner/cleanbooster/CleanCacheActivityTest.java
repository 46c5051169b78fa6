/*
 * Drives the cache clean from end to end. Fake installed packages with cache sizes go onto the
 * shadow package manager. The home screen's cache button starts the clean screen for a result, and
 * every text set on the screen's progress views is recorded while held background work runs to the
 * end. Done's result is then passed back to the home screen, whose RAM text must change once free
 * memory is raised.
 */
package melvebex.speedcleaner.cleanbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The home screen's cache button opens the cache clean, which adds up and frees the caches. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.class)
public class CleanCacheActivityTest {

    /**
     * Registers one installed package whose PackageStats carry an internal and an external cache
     * size in bytes. The expected total counts both, so Maps adds 1 MB + 0.5 MB = 1.5 MB.
     */
    private static void withCache(String pkg, String label, long cache, long externalCache) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        shadowOf(TestHost.app().getPackageManager()).addPackage(info, stats);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scansEachAppShowsTheCleanedTotalAndReturnsToTheRing() throws Exception {
        withCache("com.example.maps", "Maps", 1024 * 1024, 512 * 1024);
        withCache("com.example.news", "News", 512 * 1024, 0);
        // more apps than the wheel has steps
        for (int i = 0; i < 398; i++) {
            withCache("com.example.app" + i, "App " + i, 4 * 1024, 0);
        }
        TestHost.freeMemoryPercent(25);
        TestHost.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        ActivityMelveBex home = Robolectric.buildActivity(ActivityMelveBex.class).setup().get();
        home.findViewById(R.id.button_cache_clean).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The default of true means a missing extra fails this check, so the clean screen must be
        // started with KILL set to false.
        assertEquals(false, started.intent.getBooleanExtra("KILL", true));

        // Background work is held so the text recorders below are attached before the first scan
        // text is set.
        TestHost.holdBackgroundWork();
        CleanCacheActivity clean = Robolectric.buildActivity(CleanCacheActivity.class, started.intent).setup().get();
        List<String> seen = TestHost.textsOf(clean.findViewById(R.id.tv_cache_clean_content_info));
        List<String> percents = TestHost.textsOf(clean.findViewById(R.id.tv_cache_clean));
        TestHost.startHeldWork();
        // Waits until Done shows, which marks the end of the scan and clean.
        TestHost.runUntil(() -> clean.findViewById(R.id.ll_btn_done).getVisibility() == View.VISIBLE);
        assertTrue(seen.toString(), seen.contains("Scanning Maps") && seen.contains("Scanning News"));
        assertTrue(seen.contains("Scanning App 397"));
        // Even with 400 apps, the percent text starts at 0% and ends at exactly 100%.
        assertEquals("0%", percents.get(0));
        assertEquals("100%", percents.get(percents.size() - 1));
        // No percent may overshoot 100. The sizes below add up to 1536 + 512 + 1592 = 3640 KB,
        // about 3.55 MB, which the cleaned text shows in whole megabytes as 3.
        assertTrue(percents.toString(), percents.stream().allMatch(p -> Integer.parseInt(p.replace("%", "")) <= 100));
        // 1.5 MB + 0.5 MB + 398 * 4 KB
        assertEquals("Cleaned 3 MB", text(clean, R.id.tv_cache_clean_info));

        clean.findViewById(R.id.ll_btn_done).performClick();
        assertTrue(clean.isFinishing());
        Intent result = shadowOf(clean).getResultIntent();
        // The 0 default makes a missing RESULT_MODE extra fail, so the screen must report mode 11.
        assertEquals(11, result.getIntExtra("RESULT_MODE", 0));

        String before = text(home, R.id.tv_ram_current);
        TestHost.freeMemoryPercent(50);
        // The result arrives after free memory has gone from 25% to 50%, and it must refresh the
        // home screen's RAM text.
        shadowOf(home).receiveResult(started.intent, shadowOf(clean).getResultCode(), result);
        assertNotEquals(before, text(home, R.id.tv_ram_current));
    }
}
