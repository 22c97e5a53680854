/*
 * Boots the app under Robolectric with native graphics as its launcher would, with local
 * replacements for the speed, storage, internet and public-IP servers, and saves a PNG of the
 * first screen. The screen tests share its helpers: save renders an activity's window, and waitFor
 * drives the main looper until a condition holds.
 */
package com.pelsavio.speedy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelsavio.freetmms.gmobi.wifisecurity.LoopbackInternet;
import com.pelsavio.freetmms.gmobi.wifisecurity.network.PublicIpPage;
import com.pelsavio.speed.bucket.SpeedServers;
import com.pelsavio.speed.bucket.StorageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the outside servers' replacements, then the app as its launcher does, and writes what
 * the screen shows to target/screens/main.png.
 * Not part of the test run: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

    @Test
    public void start() throws Exception {
        // The outside servers' replacements (stubs/servers) first
        try (SpeedServers speed = new SpeedServers(); StorageServer storage = new StorageServer();
                LoopbackInternet internet = new LoopbackInternet("<a href=\"https://www.pelsavio.example/\"></a>");
                PublicIpPage publicIp = new PublicIpPage(200, "<html><body>\u60a8\u7684IP\u662f\uff1a[%s]</body></html>")) {
            // A device's Wi-Fi service always has DHCP details, even when empty
            shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
            // The activity comes from the package manager's launcher intent, not from a fixed
            // class, so the screenshot follows whatever the manifest marks as the launcher.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start, resume and visible; idling the main
            // looper then runs posted work before the window is drawn.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            save(activity, "main");
        }
    }

    /**
     * Draws the activity's window into target/screens/NAME.png.
     */
    public static File save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap rejects a zero width
        // or height, so save must run after layout.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The result of mkdirs is not checked; if the directory cannot be made, the
        // FileOutputStream fails instead.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper, frames included, until done, with a bound. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before each step, so an already-true condition returns at once.
        // Otherwise each pass moves the looper 20 ms and sleeps 10 ms of real time so that
        // background threads progress, for up to 20 seconds in all.
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
