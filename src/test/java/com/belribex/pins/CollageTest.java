/*
 * Drives the collage flow under Robolectric with native graphics on a 360x640dp screen, from the
 * home screen through the picker (MainActivity) into the editor (CutpasteActivity). AppRun seeds
 * solid-colour photos, and the tests check the results through views, started intents, toasts,
 * broadcasts and screenshot pixels. The colors map, filled by photo(), ties each seeded path to
 * its colour, so assertPlaced can tell which photo landed in which cell of a layout read from the
 * same JSON assets the app loads. Each test calls AppRun.start() first and tearDown calls
 * AppRun.stop(). settle, touch and fingers advance the main looper and feed hand-built touch
 * events through the window.
 */
package com.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.hd.HdCanvasJson;
import com.belribex.pins.hd.SubHdCanvasJson;
import com.belribex.pins.hd.SubHdPointJson;
import com.cameras.pintucam.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue [5 collage]: pick photos, pick a layout, edit the grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CollageTest {

    /**
     * Seeded photo path to the colour written into it. Only photos seeded through photo() can be
     * checked by assertPlaced.
     */
    private final Map<String, Integer> colors = new HashMap<>();

    @After
    public void tearDown() throws Exception {
        AppRun.stop();
    }

    private void photo(String folder, String name, int color) throws Exception {
        // The key is the path AppRun.photo returns, and it must equal the path the picker puts in
        // "picList". Otherwise colors.get returns null and unboxing it in assertPlaced throws.
        colors.put(AppRun.photo(folder, name, color), color);
    }

    private static void settle() {
        // Twelve 100 ms steps move the main looper's clock 1.2 s forward, running each posted or
        // delayed task as it falls due.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static List<HdCanvasJson> layouts(int count) {
        // Loads the asset named for the photo count, e.g. "layout_3", which lists the canvases
        // offered for three photos.
        String json = AssetLoader.loadLayout(RuntimeEnvironment.getApplication(), "layout_" + count);
        // The anonymous TypeToken keeps the generic element type, so Gson builds HdCanvasJson
        // objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<List<HdCanvasJson>>() { }.getType());
    }

    /** Each photo's colour shows at the centre of its cell of the layout, inside the canvas (R.id.g4). */
    private void assertPlaced(Activity editor, HdCanvasJson layout, List<String> paths, String png) throws Exception {
        // The relative path resolves against the test's working directory, and each call with the
        // same name overwrites the file.
        File file = new File("target/" + png);
        AppRun.screenshot(editor, file);
        Bitmap shot = BitmapFactory.decodeFile(file.getPath());
        // g4 is looked up inside ef, so the editor's canvas is found and not a g4 inside a layout
        // preview.
        View canvas = editor.findViewById(R.id.ef).findViewById(R.id.g4);
        int[] at = new int[2];
        // Screenshot pixels are in window coordinates, so the canvas's window offset is added to
        // every sample.
        canvas.getLocationInWindow(at);
        for (int i = 0; i < paths.size(); i++) {
            List<SubHdPointJson> points = layout.getShapes().get(i).getPoints();
            // Each cell's centre is the midpoint of its shape's two corner points, as a fraction
            // of the layout canvas. For example, x of 0 and 400 on a canvas width of 800 gives
            // 0.25, which on a 720 px canvas view samples at[0] + 180.
            float cx = (points.get(0).getX() + points.get(1).getX()) / 2 / layout.getCanvas_width();
            float cy = (points.get(0).getY() + points.get(1).getY()) / 2 / layout.getCanvas_height();
            int pixel = shot.getPixel(at[0] + (int) (cx * canvas.getWidth()), at[1] + (int) (cy * canvas.getHeight()));
            int want = colors.get(paths.get(i));
            // Each channel may differ by less than 40, to allow for scaling and blending at the
            // sample point. Photo i is expected in shape i.
            assertTrue(png + " cell " + i, Math.abs(Color.red(pixel) - Color.red(want)) < 40
                    && Math.abs(Color.green(pixel) - Color.green(want)) < 40
                    && Math.abs(Color.blue(pixel) - Color.blue(want)) < 40);
        }
    }

    private static void touch(View root, int action, float x, float y, long down) {
        // The same down time is used for every event of one gesture, so the views treat them as
        // one sequence. The metaState is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        // Recycling returns the event to the pool only after dispatch has finished with it.
        event.recycle();
    }

    /** Two fingers 60 px apart, level with each other, around a point. */
    private static void fingers(View root, int action, float[] at, long down) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] points = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            // Pointer 0 sits 30 px left of the point and pointer 1 sits 30 px right. Pointer 0
            // therefore matches the single-finger ACTION_DOWN that the pinch step sends at at[0] -
            // 30.
            points[i].x = at[0] - 30 + 60 * i;
            points[i].y = at[1];
        }
        // Two pointers, metaState and buttonState 0, x and y precision 1, then deviceId,
        // edgeFlags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centres are in window coordinates, matching touches sent to the decor view.
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    @Test
    public void collageFromHomeThroughTheEditor() throws Exception {
        AppRun.start();
        photo("Camera", "red", Color.RED);
        photo("Camera", "green", Color.GREEN);
        photo("Trip", "blue", Color.BLUE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the package's launch intent, so the test starts whichever activity
        // the launcher would open.
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        home.findViewById(R.id.ef).performClick();
        // The picker is built from the intent the home screen actually started, so its extras
        // (such as the mode) are the app's own.
        Activity picker = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();

        // the folders and their photos
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.g8);
        // idleUntil polls while idling, and the grid must have both three items and three laid-out
        // rows before its children can be tapped.
        assertTrue(AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3));
        picker.findViewById(R.id.a3).performClick();
        final RecyclerView folders = (RecyclerView) picker.findViewById(R.id.a1);
        assertTrue(AppRun.idleUntil(() -> folders.getChildCount() == 3));
        List<String> shown = AppRun.texts(folders, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Camera") && shown.contains("Trip"));
        // The test expects the picked folder to still list at least three photos for the taps
        // below.
        folders.getChildAt(0).performClick();

        // 3 photos show the layouts for 3, each preview with 3 cells
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
        }
        final RecyclerView previews = (RecyclerView) picker.findViewById(R.id.g9);
        // Three picked photos are expected to yield four layout previews.
        assertTrue(AppRun.idleUntil(() -> previews.getAdapter().getItemCount() == 4 && previews.getChildCount() == 4));
        assertEquals(3, ((ViewGroup) previews.getChildAt(0).findViewById(R.id.g4)).getChildCount());

        // a locked layout wants the pro version; an open one opens the editor
        List<HdCanvasJson> layouts = layouts(3);
        // Preview 2 is the locked layout, whose tap starts PaymentActivity instead of the editor.
        previews.getChildAt(2).performClick();
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        previews.getChildAt(0).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        // picList carries the picked paths in cell order, which assertPlaced pairs with the
        // shapes.
        ArrayList<String> paths = edit.getStringArrayListExtra("picList");
        Activity editor = Robolectric.buildActivity(CutpasteActivity.class, edit).setup().get();
        settle();
        assertPlaced(editor, layouts.get(0), paths, "collage-editor.png");

        // the layouts panel switches the layout; the ratio button cycles the canvas shape
        editor.findViewById(R.id.cm).performClick();
        settle();
        RecyclerView panel = (RecyclerView) editor.findViewById(R.id.fw);
        // A view holder exists only for a laid-out row, and settle gave the panel time to lay out
        // row 1.
        panel.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertPlaced(editor, layouts.get(1), paths, "collage-rows.png");
        View canvas = editor.findViewById(R.id.ef).findViewById(R.id.g3);
        // Each tap on cj moves to the next canvas shape, in this order: 3:4, 16:9 (1.7777778),
        // 9:16 (0.5625) and 1:1. The width/height ratio of g3 must match within 0.02.
        for (float ratio : new float[] {0.75f, 1.7777778f, 0.5625f, 1f}) {
            editor.findViewById(R.id.cj).performClick();
            settle();
            assertEquals(ratio, canvas.getWidth() / (float) canvas.getHeight(), 0.02f);
        }
        // the free layout's preview tilts its photos by at most 15 degrees, however often it is drawn again
        for (int i = 0; i < 40; i++) {
            editor.findViewById(R.id.cj).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        settle();
        int free = 0;
        // There is no bound on this loop; the asset test below requires exactly one free layout
        // for each count, so the search ends.
        while (layouts.get(free).getFreedom() != 1) {
            free++;
        }
        ViewGroup tilted = (ViewGroup) panel.findViewHolderForAdapterPosition(free).itemView.findViewById(R.id.g4);
        for (int i = 0; i < tilted.getChildCount(); i++) {
            // The rotation is printed as the failure message; the test expects it to lie within 15
            // degrees either way.
            assertTrue(tilted.getChildAt(i).getRotation() + "", Math.abs(tilted.getChildAt(i).getRotation()) <= 15);
        }
        assertPlaced(editor, layouts.get(1), paths, "collage-rows.png");

        // a long press on the first photo, dragged onto the third, swaps them
        ViewGroup cells = (ViewGroup) editor.findViewById(R.id.ef).findViewById(R.id.g4);
        // Events go to the decor view so they take the normal dispatch path down to the cell,
        // using the window coordinates from centre().
        View root = editor.getWindow().getDecorView();
        float[] from = centre(cells.getChildAt(0));
        float[] to = centre(cells.getChildAt(2));
        long down = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, from[0], from[1], down);
        // Holding for 600 ms passes the platform's default 500 ms long-press timeout before the
        // finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(root, MotionEvent.ACTION_MOVE, to[0], to[1], down);
        touch(root, MotionEvent.ACTION_UP, to[0], to[1], down);
        settle();
        // The expected order has the first and third paths exchanged, with the middle one
        // unchanged.
        ArrayList<String> swapped = new ArrayList<>(paths);
        swapped.set(0, paths.get(2));
        swapped.set(2, paths.get(0));
        assertPlaced(editor, layouts.get(1), swapped, "collage-swapped.png");

        // two fingers held still on a photo pinch it: no long press lifts it out
        float[] at = centre(cells.getChildAt(1));
        down = SystemClock.uptimeMillis();
        // The first finger lands where pointer 0 of fingers() will be, so the two-pointer events
        // continue the same gesture.
        touch(root, MotionEvent.ACTION_DOWN, at[0] - 30, at[1], down);
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the index bits means the second
        // finger lands.
        fingers(root, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, at, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the long-press time has passed, the photo view in the middle cell must still be
        // visible.
        assertEquals(View.VISIBLE, ((ViewGroup) cells.getChildAt(1)).getChildAt(0).getVisibility());
        // The fingers lift in reverse order: pointer 1 first, then the last finger with ACTION_UP.
        fingers(root, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, at, down);
        touch(root, MotionEvent.ACTION_UP, at[0] - 30, at[1], down);
        settle();

        // back: the quit-edit ad while the server's switch is on, else the quit dialog, whose d5 leaves
        editor.onBackPressed();
        settle();
        // While the ad switch is on, back shows ImageDialog.
        assertNotNull(((FragmentHostActivity) editor).getTxnManager().findFragmentByTag(ImageDialog.class.getName()));
        AppSettings.setAdQuitPicEdit(false);
        editor.onBackPressed();
        settle();
        // With the switch off, the same back press gives ConfirmDialog instead. Its view must
        // exist, or getView() below throws.
        View quit = ((FragmentHostActivity) editor).getTxnManager().findFragmentByTag(ConfirmDialog.class.getName()).getView();
        assertEquals(editor.getString(R.string.d4), ((TextView) quit.findViewById(R.id.iv)).getText().toString());
        // The editor is checked before the tap, so the finishing state afterwards comes from the
        // it button and not from back.
        assertFalse(editor.isFinishing());
        quit.findViewById(R.id.it).performClick();
        assertTrue(editor.isFinishing());
    }

    /** The collage editor opened without photos shows its layouts panel, and save ends its wait with nothing to save. */
    @Test
    public void theEditorWithoutPhotosOpensAndSaveEndsItsWait() throws Exception {
        AppRun.start();
        // The intent has no picList extra, so the editor starts with no photos.
        Activity editor = Robolectric.buildActivity(CutpasteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CutpasteActivity.class)).setup().get();
        settle();
        assertNotNull(editor.findViewById(R.id.fw));
        editor.findViewById(R.id.ao).performClick();
        settle();
        // getLatestDialog must be non-null here, so save must have shown a dialog, and it must be
        // dismissed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The save button being enabled again means save can be tapped once more.
        assertTrue(editor.findViewById(R.id.ao).isEnabled());
    }

    /** Opens the picker in a mode, as MainActivity.start / startLongPic do, once the media store is filled. */
    private static ActivityController<MainActivity> picker(int mode, final int photos) throws Exception {
        // The mode extra picks the picker's behaviour; 0 and 3 are the values used here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mode", mode);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.g8);
        // The wait needs both the exact item count and at least one laid-out row before the grid
        // can be tapped.
        assertTrue(AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == photos && grid.getChildCount() > 0));
        return controller;
    }

    /** Taps the grid's photo at a position (the newest photo first). */
    private static void pick(Activity picker, int position) {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.g8);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the grid scrolls
        // first.
        grid.scrollToPosition(position);
        settle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Whether the grid's photo at a position shows as selected. */
    private static int mask(Activity picker, int position) {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.g8);
        // j_ is the selection mark: VISIBLE when the photo is selected, INVISIBLE when it is not.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.j_).getVisibility();
    }

    /** Files in the media store, the newest first: the grid lists them in this order. */
    private static String[] store(String... files) throws Exception {
        for (int i = 0; i < files.length; i++) {
            File file = new File(files[i]);
            // Modification times step back one minute per index from a fixed base. files[0] is
            // therefore the newest, and grid position i shows files[i].
            file.setLastModified(1700000000000L - i * 60000L);
        }
        return files;
    }

    @Test
    public void theSelectionRules() throws Exception {
        AppRun.start();
        String blue = AppRun.photo("Trip", "blue", Color.BLUE);
        // This file has a .jpg name but text content, so it cannot be decoded and the picker
        // refuses it as an invalid format.
        File broken = new File(new File(blue).getParentFile(), "notes.jpg");
        try (FileWriter out = new FileWriter(broken)) {
            out.write("not a picture at all");
        }
        File wide = new File(broken.getParentFile(), "wide.jpg");
        // A 100x500 JPEG, which the test expects to be refused with photoselect_invalid_size.
        Bitmap strip = Bitmap.createBitmap(100, 500, Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = new java.io.FileOutputStream(wide)) {
            strip.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This photo is listed when the picker loads and deleted just after, so picking it meets a
        // missing file.
        String gone = AppRun.photo("Camera", "gone", Color.GRAY);
        // Positions 0–3 hold the special files and slots 4–12 get nine more photos, 13 files in
        // all.
        String[] files = {broken.getPath(), wide.getPath(), gone, blue, "", "", "", "", "", "", "", "", ""};
        for (int i = 4; i < files.length; i++) {
            // Red runs from 80 for i = 4 up to 240 for i = 12, within 0–255.
            files[i] = AppRun.photo("Camera", "p" + i, Color.rgb(i * 20, 0, 0));
        }
        store(files);
        Activity picker = picker(0, files.length).get();
        new File(gone).delete();

        // refused files, each with its message; a missing one is also rescanned
        pick(picker, 0);
        assertEquals(picker.getString(R.string.photoselect_invalid_format), ShadowToast.getTextOfLatestToast());
        pick(picker, 1);
        assertEquals(picker.getString(R.string.photoselect_invalid_size), ShadowToast.getTextOfLatestToast());
        pick(picker, 2);
        assertEquals(picker.getString(R.string.photoselect_invalid_file), ShadowToast.getTextOfLatestToast());
        // Picking the missing file also sends a media scan broadcast for its path, and that must
        // be the last one sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(gone, scan.getData().getPath());
        // After three refused picks nothing is selected, so the clear button ie stays hidden.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.ie).getVisibility());

        // at most 9: the 10th is refused with c4, and the layouts are those for 9
        for (int i = 3; i < 12; i++) {
            pick(picker, i);
        }
        // The tenth valid photo is refused: the toast is c4 and its mark stays hidden.
        pick(picker, 12);
        assertEquals(picker.getString(R.string.c4), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, mask(picker, 12));
        final RecyclerView previews = (RecyclerView) picker.findViewById(R.id.g9);
        // The first layout preview must show nine cells, one per selected photo.
        assertTrue(AppRun.idleUntil(() -> previews.getChildCount() > 0
                && ((ViewGroup) previews.getChildAt(0).findViewById(R.id.g4)).getChildCount() == 9));

        // clear empties the selection
        picker.findViewById(R.id.ie).performClick();
        // After clear, the empty-state text c_ shows and the layout list hides.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.c_).getVisibility());
        assertEquals(View.INVISIBLE, previews.getVisibility());
    }

    @Test
    public void theTrayRemovesClearsAndDropsFilesGoneOnResume() throws Exception {
        AppRun.start();
        String[] files = store(AppRun.photo("Camera", "a", Color.RED), AppRun.photo("Camera", "b", Color.GREEN),
                AppRun.photo("Trip", "c", Color.BLUE));
        // Mode 3 with three photos expected in the grid.
        ActivityController<MainActivity> controller = picker(3, 3);
        Activity picker = controller.get();
        RecyclerView tray = (RecyclerView) picker.findViewById(R.id.g9);
        pick(picker, 0);
        pick(picker, 1);
        // Grid position 0 is files[0], the newest, and the first pick.
        assertEquals(View.VISIBLE, mask(picker, 0));
        assertEquals(2, tray.getAdapter().getItemCount());

        // the tray's remove button drops a photo and unchecks it in the grid
        tray.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bb).performClick();
        settle();
        assertEquals(1, tray.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, mask(picker, 0));

        // clear drops them all
        picker.findViewById(R.id.ie).performClick();
        settle();
        assertEquals(0, tray.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.c_).getVisibility());

        // a picked file deleted meanwhile leaves the selection on resume, and is rescanned
        pick(picker, 2);
        assertEquals(1, tray.getAdapter().getItemCount());
        new File(files[2]).delete();
        // Pausing and resuming makes the picker check its selection again. The deleted file drops
        // out and its path is the last broadcast sent.
        controller.pause().resume();
        settle();
        assertEquals(0, tray.getAdapter().getItemCount());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(files[2], sent.get(sent.size() - 1).getData().getPath());
    }

    /** Once the picker's thumbnails show, no photo file is left open. */
    @Test
    public void theThumbnailsLeaveNoPhotoFileOpen() throws Exception {
        AppRun.start();
        String[] files = store(AppRun.photo("Camera", "a", Color.RED), AppRun.photo("Camera", "b", Color.GREEN));
        final RecyclerView grid = (RecyclerView) picker(0, 2).get().findViewById(R.id.g8);
        // Drawables on both cq images mean each thumbnail finished loading before open files are
        // counted.
        assertTrue(AppRun.idleUntil(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.cq)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.cq)).getDrawable() != null));
        List<String> open = new ArrayList<>();
        // /proc/self/fd lists this process's open descriptors as links, and getCanonicalPath
        // resolves each one to its target. This works only where /proc exists, as on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open.add(fd.getCanonicalPath());
        }
        for (String file : files) {
            // Both sides are canonical, so links in the temporary directory path do not hide a
            // match.
            assertFalse(file, open.contains(new File(file).getCanonicalPath()));
        }
    }

    /** The picker recreated (rotation, restore) keeps one picker, in its mode. */
    @Test
    public void theRecreatedPickerKeepsOnePickerInItsMode() throws Exception {
        AppRun.start();
        store(AppRun.photo("Camera", "a", Color.RED));
        // recreate() destroys the activity and builds a new one from its saved state.
        Activity picker = picker(3, 1).recreate().get();
        settle();
        // One child in main_container means the restored picker did not add a second picker on top
        // of the saved one.
        assertEquals(1, ((ViewGroup) picker.findViewById(R.id.main_container)).getChildCount());
        // In mode 3 the title must read c0 + c6 + "9" + c5, the same as on first launch.
        assertEquals(picker.getString(R.string.c0) + picker.getString(R.string.c6) + "9" + picker.getString(R.string.c5),
                ((TextView) picker.findViewById(R.id.c_)).getText().toString());
    }

    @Test
    public void theLayoutAssetsGiveLayoutsForOneToNinePhotos() {
        for (int count = 1; count <= 9; count++) {
            int locked = 0;
            int free = 0;
            for (HdCanvasJson layout : layouts(count)) {
                // Every layout for n photos has exactly n shapes, which assertPlaced relies on
                // when it indexes shapes by photo.
                assertEquals(count, layout.getShapes().size());
                locked += layout.getLock() != 0 ? 1 : 0;
                free += layout.getFreedom() == 1 ? 1 : 0;
                for (SubHdCanvasJson shape : layout.getShapes()) {
                    SubHdPointJson end = shape.getPoints().get(1);
                    // Point 1 is the shape's far corner and must lie inside the layout canvas, so
                    // assertPlaced's centre fractions stay within 0–1.
                    assertTrue(end.getX() <= layout.getCanvas_width() && end.getY() <= layout.getCanvas_height());
                }
            }
            // Exactly one locked layout and exactly one free layout per count.
            // collageFromHomeThroughTheEditor relies on both, for the payment tap and the
            // free-layout search.
            assertEquals(1, locked);
            assertEquals(1, free);
        }
    }
}
