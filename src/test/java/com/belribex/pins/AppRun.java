package com.belribex.pins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import device.MediaStoreProvider;

import localserver.LocalServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** How the start command and the tests host the app: the local server, a certificate of their own, the looper. */
public final class AppRun {

    /**
     * Starts the local server, registers the media-store stand-in and signs the app with a certificate of the tests'
     * own (not the one the app expects).
     */
    public static LocalServer start() throws IOException {
        // "media" is the MediaStore authority, so the app's media queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // a device's external storage has its camera folder, where the editor saves
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        return LocalServer.start();
    }

    /**
     * Stops the local server and gives the app's statics back as a new process has them (test classes share one
     * class loader): the settings singletons would keep a test's preferences, the payment check its 60 s throttle,
     * the event bus a test's screens.
     */
    public static void stop() throws Exception {
        LocalServer.stop();
        // The order of these resets doesn't matter. The server is stopped first so no request runs
        // against half-reset statics.
        for (Field field : new Field[] {AppSettings.class.getDeclaredField("instance"),
                UserPrefs.class.getDeclaredField("prefs"), PaymentValidator.class.getDeclaredField("lastVerifyTime"),
                EventBus.class.getDeclaredField("defaultInstance")}) {
            field.setAccessible(true);
            // A primitive long field can't take null, since Field.set throws
            // IllegalArgumentException, so it gets a boxed 0L. Every other field gets null.
            field.set(null, field.getType() == long.class ? (Object) 0L : null);
        }
    }

    /** Writes a solid-colour photo into a folder of the device's external storage; returns its path. */
    public static String photo(String folder, String name, int color) throws IOException {
        // folder may be nested, so the parent folders are created first.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name + ".jpg");
        file.getParentFile().mkdirs();
        // A 300×400 solid fill. JPEG at quality 95 stays within the tests' colour tolerance.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /** Runs the main looper until the condition holds, for at most 15 s; returns whether it held. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // This uses the wall clock, not the looper's clock. Idling runs only the main thread's
        // queue, and the sleep lets background loaders move on.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the visible TextViews under the view. */
    public static List<String> texts(View view, List<String> into) {
        // A view that isn't VISIBLE hides its whole subtree, even children that are themselves
        // VISIBLE. Empty texts are skipped, and the rest are collected depth-first.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
