/*
 * Runs a test with native graphics that starts the manifest's launcher activity against the server
 * AppRun starts. It waits until the list is filled and the first item's image is no longer a
 * ColorDrawable, then saves screenshots and prints the collected texts.
 */
package com.belribex.pins;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.cameras.pintucam.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the launcher activity of the manifest, on the local server, with the poster wall
 * loaded; writes target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        AppRun.stop();
    }

    @Test
    public void theAppStartsAtItsHomePageWithThePosterWall() throws Exception {
        AppRun.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        final RecyclerView wall = (RecyclerView) home.findViewById(R.id.g_);
        // Asserted, so the test fails if the list never holds more than one item.
        assertTrue(AppRun.idleUntil(() -> wall.getAdapter() != null && wall.getAdapter().getItemCount() > 1));
        final ImageView cover = (ImageView) wall.getChildAt(0).findViewById(R.id.ds);
        // Not asserted: if the image keeps its ColorDrawable, the test still goes on and
        // screenshots it that way.
        AppRun.idleUntil(() -> !(cover.getDrawable() instanceof ColorDrawable));
        File png = new File("target/start.png");
        AppRun.screenshot(home, png); // the first draw starts the covers' fade-in
        // Idling the main looper for one second runs the fade-in that the first draw started, so
        // the second screenshot, written over the same file, is taken one second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.screenshot(home, png);
        System.out.println("Shown: " + AppRun.texts(home.getWindow().getDecorView(), new ArrayList<String>()));
    }
}
