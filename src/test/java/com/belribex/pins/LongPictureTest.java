/*
 * Robolectric tests, drawn with native graphics on a 360×760 dp screen, that follow the long
 * picture from the home page through the photo picker to the editor, and check the strip it draws
 * by reading pixel colours. openEditor writes three single-colour photos, picks them and opens the
 * editor. It can hand the photos' decoding to an executor, so a test can run it late or after
 * deleting a file. strip renders the window and turns one pixel column into gap sizes and colour
 * letters, and photos keeps only the letters; the tests click the editor's views and compare these
 * strings.
 */
package com.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.pins.ui.activity.HomePageActivity;
import com.cameras.pintucam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The long picture: home → picker (mode 3) → PhotoCollageFragment stacks, reorders and spaces the photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class LongPictureTest {
    /**
     * Index i is both the colour of photo pi.jpg and, through "RGB".charAt(i), its letter in
     * strip's output.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @After
    public void tearDown() throws Exception {
        AppRun.stop();
    }

    /**
     * Home → long picture → picks red, green, blue (wide photos, so the whole strip fits the screen) → editor. The
     * photos' decoding runs on the given executor, or at once when it is null.
     */
    static Activity openEditor(Executor decoder) throws Exception {
        AppRun.start();
        for (int i = 0; i < 3; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p" + i + ".jpg");
            file.getParentFile().mkdirs();
            // 600 × 200: wide, so all three stacked photos fit within the part of the screen strip
            // reads.
            Bitmap bitmap = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            // the picker lists the newest first: red, green, blue
            file.setLastModified(1000000000000L - i * 1000000L);
        }
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.ea).performClick();
        Activity picker = next(home);
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.g8);
        // Children are clicked in list order, 0 to 2, so the picks are red, green and blue.
        AppRun.idleUntil(() -> grid.getChildCount() >= 3);
        for (int k = 0; k < 3; k++) {
            grid.getChildAt(k).performClick();
        }
        if (decoder != null) {
            // Set before the confirm button (id an) so that the decoding started while the editor
            // opens goes to this executor.
            ShadowPausedAsyncTask.overrideExecutor(decoder);
        }
        picker.findViewById(R.id.an).performClick();
        return next(picker);
    }

    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Unlike HomeTest's next, this one builds and sets up the started activity, returning the
        // live editor or picker.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Reads the screen down a column through the strip: the gap above the first photo, then each photo's colour
     * with the gap before the next (edges blurred by scaling, up to 3 px, count as no gap).
     */
    static String strip(Activity a) {
        // Runs pending layout and posts first, so the drawing reflects the latest clicks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        StringBuilder s = new StringBuilder();
        int last = -1;
        int gap = 0;
        // Scans the top three quarters of the window, down the column at one third of its width.
        for (int y = 0; y < b.getHeight() * 3 / 4; y++) {
            int p = b.getPixel(b.getWidth() / 3, y);
            int c = -1;
            for (int i = 0; i < 3; i++) {
                // A pixel matches a colour when its summed channel differences stay under 60; for
                // example, a JPEG red of (250, 3, 2) gives 5 + 3 + 2 = 10 and matches R.
                if (Math.abs(Color.red(p) - Color.red(COLORS[i])) + Math.abs(Color.green(p) - Color.green(COLORS[i]))
                        + Math.abs(Color.blue(p) - Color.blue(COLORS[i])) < 60) {
                    c = i;
                }
            }
            if (c == -1) {
                gap++;
            } else if (c != last) {
                // The first gap is written as counted; later gaps of 3 rows or fewer are written
                // as 0. For example, 40 blank rows, red, 2 blurred rows, then green gives "40 R 0
                // G". Rows matching the same colour reset gap, and any gap after the last photo is
                // never written.
                s.append(last == -1 || gap > 3 ? gap : 0).append(' ').append("RGB".charAt(c)).append(' ');
                last = c;
                gap = 0;
            } else {
                gap = 0;
            }
        }
        return s.toString().trim();
    }

    static String photos(String strip) {
        // For example, "40 R 12 G 12 B" becomes "RGB".
        return strip.replaceAll("[0-9 ]", "");
    }

    @Test
    public void stacksMovesAndSpacesThePhotos() throws Exception {
        final Activity editor = openEditor(null);
        Context app = RuntimeEnvironment.getApplication();
        AppRun.idleUntil(() -> photos(strip(editor)).length() == 3);
        String stacked = strip(editor);
        // The stacked photos touch: a top gap, then 0 between each photo.
        assertTrue(stacked, stacked.matches("[0-9]+ R 0 G 0 B"));
        // the first-run hint shows once
        final List<CharSequence> hints = new ArrayList<>();
        ((ViewGroup) editor.findViewById(R.id.ei)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                hints.add(((TextView) child).getText());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Recording starts before the 600 ms run; that is longer than the hint's half-second
        // delay, so the hint is caught and the first-run flag is cleared.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(app.getString(R.string.c1), hints.get(0).toString());
        assertFalse(AppSettings.isFirstLongPic());

        editor.findViewById(2).performClick();
        // Clicking the view with id 2 and then aj turns RGB into GRB: the second photo moves up
        // one place.
        editor.findViewById(R.id.aj).performClick();
        AppRun.idleUntil(() -> photos(strip(editor)).equals("GRB"));
        String moved = strip(editor);
        assertTrue(moved, moved.matches("[0-9]+ G 0 R 0 B"));

        // the size panel's margin and spacing
        editor.findViewById(R.id.cl).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((SeekBar) editor.findViewById(R.id.gz)).setProgress(100);
        ((SeekBar) editor.findViewById(R.id.h0)).setProgress(100);
        String[] before = moved.split(" ");
        String[] after = strip(editor).split(" ");
        // Split by spaces, "g0 G g1 R g2 B" puts the top gap at [0], the letters at [1], [3] and
        // [5], and the gaps between them at [2] and [4].
        assertEquals("G R B", after[1] + " " + after[3] + " " + after[5]);
        assertTrue(strip(editor), Integer.parseInt(after[0]) > Integer.parseInt(before[0])
                && Integer.parseInt(after[2]) > 10 && Integer.parseInt(after[4]) > 10);

        // the toggle folds the bottom bar
        editor.findViewById(R.id.da).performClick();
        final View bar = editor.findViewById(R.id.e7);
        // Polls until the bar's slide ends at the translation of the dimen dp.
        assertTrue(AppRun.idleUntil(() -> bar.getTranslationY() == app.getResources().getDimensionPixelSize(R.dimen.dp)));
    }

    @Test
    public void moveBeforeThePhotosDecodedDoesNotCrash() throws Exception {
        final List<Runnable> decodes = new ArrayList<>();
        final Activity editor = openEditor(new Executor() {
            @Override
            public void execute(Runnable r) {
                // Decoding tasks are only stored here, so the move below happens before any photo
                // is decoded.
                decodes.add(r);
            }
        });
        editor.findViewById(2).performClick();
        editor.findViewById(R.id.aj).performClick();
        for (Runnable r : decodes) {
            r.run();
        }
        AppRun.idleUntil(() -> photos(strip(editor)).length() == 3);
        // The move applies to the photos' order even though no bitmap was there yet.
        assertEquals("GRB", photos(strip(editor)));
    }

    /** A photo gone before it decoded leaves its place empty; the others show. */
    @Test
    public void aPhotoThatCannotBeDecodedLeavesItsPlaceEmpty() throws Exception {
        final List<Runnable> decodes = new ArrayList<>();
        final Activity editor = openEditor(decodes::add);
        // Deletes the blue photo, p2, while its decode waits, so only that decode finds no file.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p2.jpg").delete());
        for (Runnable r : decodes) {
            r.run();
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("RG", photos(strip(editor)));
    }

    /** Leaving the editor before its first-run hint (half a second) keeps the hint for the next time. */
    @Test
    public void leavingBeforeTheHintShowsKeepsItForNextTime() throws Exception {
        Activity editor = openEditor(null);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // The editor is destroyed before the 600 ms run, so the hint's delayed step does not clear
        // the first-run flag.
        instrumentation.callActivityOnPause(editor);
        instrumentation.callActivityOnStop(editor);
        instrumentation.callActivityOnDestroy(editor);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppSettings.isFirstLongPic());
    }

    /** Up and down move the selected photo one place and keep it selected; nothing moves past the ends. */
    @Test
    public void reorderRule() throws Exception {
        final Activity editor = openEditor(null);
        AppRun.idleUntil(() -> photos(strip(editor)).length() == 3);
        // With nothing selected, aj moves nothing.
        editor.findViewById(R.id.aj).performClick();
        assertEquals("RGB", photos(strip(editor)));
        editor.findViewById(3).performClick();
        // View 3 selects the last photo, blue; down (ag) cannot move it past the end.
        editor.findViewById(R.id.ag).performClick();
        assertEquals("RGB", photos(strip(editor)));
        editor.findViewById(R.id.aj).performClick();
        editor.findViewById(R.id.aj).performClick();
        editor.findViewById(R.id.aj).performClick();
        // Three ups: RGB → RBG → BRG, and the third finds blue already at the top and leaves it
        // there; one down then gives RBG.
        AppRun.idleUntil(() -> photos(strip(editor)).equals("BRG"));
        assertEquals("BRG", photos(strip(editor)));
        editor.findViewById(R.id.ag).performClick();
        AppRun.idleUntil(() -> photos(strip(editor)).equals("RBG"));
        assertEquals("RBG", photos(strip(editor)));
    }
}
