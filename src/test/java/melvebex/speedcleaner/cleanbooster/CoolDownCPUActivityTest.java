/*
 * Runs the CPU cool-down screen against two fake running apps plus this app's own service. Every
 * text set on its progress line is recorded while held background work runs. The test checks that
 * the two other apps are each stopped once, that the progress only names those apps or the final
 * optimizing step, and that Done returns mode 11.
 */
package melvebex.speedcleaner.cleanbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cool down: every other running app is stopped while its name shows, then Done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.class)
public class CoolDownCPUActivityTest {

    @Test
    public void stopsEveryOtherAppShowingItsNameThenDoneReturnsMode11() throws Exception {
        TestHost.clear();
        TestHost.running("com.example.game", "Game", false, 101, 2048);
        TestHost.running("com.android.phone", "Phone", true, 102, 3500);
        CleanRAMActivityTest.ownAppRunning(TestHost.activityManager().getRunningServices(Integer.MAX_VALUE));
        // Maps the package to the label for the two apps that should be stopped; the own app is
        // left out.
        Map<String, String> labels = Map.of("com.example.game", "Game", "com.android.phone", "Phone");

        Intent intent = new Intent(TestHost.app(), CoolDownCPUActivity.class).putExtra("KILL", false);
        // Held so the text recorder is attached before the first name shows.
        TestHost.holdBackgroundWork();
        CoolDownCPUActivity activity = Robolectric.buildActivity(CoolDownCPUActivity.class, intent).setup().get();
        List<String> seen = TestHost.textsOf(activity.findViewById(R.id.tv_cpu_cool_down_content_info));
        TestHost.startHeldWork();
        TestHost.runUntil(() -> activity.findViewById(R.id.ll_btn_done).getVisibility() == View.VISIBLE);

        assertEquals(labels.keySet(), new HashSet<>(TestHost.KILLED));
        // The size check catches an app stopped twice, which the set comparison above would hide.
        assertEquals(2, TestHost.KILLED.size());
        // a name shows for 50 ms, read from a shared field: a slow main thread may skip one
        assertTrue(seen.toString(), (seen.contains("Scanning Game") || seen.contains("Scanning Phone"))
                && seen.contains("Scanning Optimizing CPU, GPU, RAM"));
        // Each recorded text must be blank, the optimizing step, or "Scanning " plus one of the
        // two labels. The blank check comes first so substring is never applied to an empty text.
        for (String text : seen) {
            assertTrue(text, text.isEmpty() || text.startsWith("Scanning Optimizing")
                    || labels.containsValue(text.substring("Scanning ".length())));
        }
        // The final info line shows the device_cooler string resource.
        assertEquals(activity.getString(R.string.device_cooler),
                CleanRAMActivityTest.text(activity, R.id.tv_cpu_cool_down_info));

        activity.findViewById(R.id.ll_btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("RESULT_MODE", 0));
        assertTrue(activity.isFinishing());
    }
}
