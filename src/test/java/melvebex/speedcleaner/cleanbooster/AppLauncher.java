/*
 * Drives one boot of the app inside Robolectric's main looper. A sticky battery broadcast and a
 * memory figure are planted first. The launcher activity and any service it starts are then
 * brought up. The looper and real time advance together before the texts are read and the decor
 * view is drawn off-screen.
 */
package melvebex.speedcleaner.cleanbooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import melvebex.speedcleaner.cleanbooster.myservice.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is this app's host, so this does the system's part and no more. It
 * starts the launcher activity and the service it asks for, sends the battery broadcast every
 * device holds, lets the app run, prints the main screen's texts and saves target/main-screen.png.
 * Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so receivers registered later still get level 80 of scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The free memory a device reports: this machine's MemAvailable.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                // meminfo gives kB, so multiplying by 1024 gives bytes; without a MemAvailable
                // line, availMem stays 0.
                memoryInfo.availMem = Long.parseLong(line.split("\\s+")[1]) * 1024;
            }
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // setup() runs the activity through create, start, post-create, resume and visible.
        ActivityMelveBex activity = Robolectric.buildActivity(ActivityMelveBex.class).setup().get();
        // Null when the activity started no service, and then no service is run.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        }
        // Three hundred rounds of 10 ms on the looper clock and 10 ms of real time, about 3 s of
        // each, let thread-pool tasks finish and their posted results run.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("RAM used: " + text(activity, R.id.tv_ram_current) + text(activity, R.id.tv_ram_total));
        System.out.println("RAM in use: " + text(activity, R.id.tv_ram_info));

        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        // Exact 480 by 800 specs give the decor a fixed size that matches the bitmap it is drawn
        // into.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; FileOutputStream fails if no target directory
        // exists there.
        File out = new File("target/main-screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
    }

    private static String text(ActivityMelveBex activity, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
