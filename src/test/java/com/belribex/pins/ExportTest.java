/*
 * Tests saving from the collage and long-picture editors, the save screen's share and ad buttons,
 * the filter panel, and HdCanvasRenderer on hand-built canvases. openEditor walks from home
 * through the picker with three photos into CutpasteActivity. save() taps save, runs each HD
 * service start the editor asked for, collects the HdCanvas each one carried, and returns the
 * intent for the save screen. The JPEG is then checked at pixel positions computed from that
 * HdCanvas. Every activity built through open() is kept in opened, so tearDown destroys them in
 * reverse order, and setUp seeds red, blue and yellow photos mapped to their colours in photos.
 */
package com.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;
import com.belribex.hd.HdService;
import com.cameras.pintucam.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** [9 export]: HD export of the collage editor, the save screen's share buttons, the filter panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

    /**
     * Seeded path to colour; cells whose image is not in this map are skipped by the checks.
     */
    private final Map<String, Integer> photos = new HashMap<>();
    /**
     * Controllers of every screen opened through open(), in opening order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppRun.start();
        photos.put(AppRun.photo("Camera", "red", Color.RED), Color.RED);
        photos.put(AppRun.photo("Camera", "blue", Color.BLUE), Color.BLUE);
        photos.put(AppRun.photo("Camera", "yellow", Color.YELLOW), Color.YELLOW);
    }

    @After
    public void tearDown() throws Exception {
        // EventBus is shared by the tests of this class: let the screens unregister
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Destroying in reverse takes down the later screens (editor, save screen) before the
            // ones that opened them.
            opened.get(i).pause().stop().destroy();
        }
        AppRun.stop();
    }

    /** Lets the main looper and background work run for a second. */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            // idle() runs only tasks already due, without moving the clock. The real 50 ms sleeps
            // give background threads time, 20 × 50 ms = 1 s in all.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and making it visible before it
        // is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private CutpasteActivity openEditor() throws Exception {
        return openEditor(R.id.ef);
    }

    /** Home -> collage (R.id.ef, first layout) or long-picture (R.id.ea) picker -> three photos -> the editor. */
    private CutpasteActivity openEditor(int homeButton) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        home.findViewById(homeButton).performClick();
        Activity picker = open(MainActivity.class, shadowOf(home).getNextStartedActivity());
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.g8);
        // At least three rows must exist; tapping the first three picks the newest three photos.
        assertTrue(AppRun.idleUntil(() -> grid.getChildCount() >= 3));
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
        }
        // The long-picture picker has no layout list and goes on with an, while the collage picker
        // opens its first layout preview.
        if (homeButton == R.id.ea) {
            picker.findViewById(R.id.an).performClick();
        } else {
            final RecyclerView layouts = (RecyclerView) picker.findViewById(R.id.g9);
            assertTrue(AppRun.idleUntil(() -> layouts.getChildCount() > 0));
            layouts.getChildAt(0).performClick();
        }
        final CutpasteActivity editor = open(CutpasteActivity.class, shadowOf(picker).getNextStartedActivity());
        settle(); // photos decode in the background
        return editor;
    }

    /** Taps save, runs the HD service the editor started, and returns the save screen the editor opens. */
    static Intent save(CutpasteActivity editor, List<HdCanvas> sent) throws Exception {
        editor.findViewById(R.id.ao).performClick();
        // This drains every queued service start. Only ACTION_HD starts are run, each with
        // startCommand(flags 0, startId 1), so rendering happens inside the test. The HdCanvas
        // each one carried is kept for pixel positions.
        for (Intent it = shadowOf(editor).getNextStartedService(); it != null;
                it = shadowOf(editor).getNextStartedService()) {
            if (HdService.ACTION_HD.equals(it.getAction())) {
                sent.add((HdCanvas) it.getParcelableExtra(HdService.EXTRA_HDCANVAS));
                Robolectric.buildService(HdService.class, it).create().startCommand(0, 1);
            }
        }
        // The save screen starts after the rendering finishes, so the test polls for it.
        assertTrue(AppRun.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null));
        return shadowOf(editor).getNextStartedActivity();
    }

    static void assertColor(int expected, int actual) {
        // The sum of the three channel differences must stay under 60. For example, expected
        // FFFF0000 against FFF0100A gives 15 + 16 + 10 = 41, which passes.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("expected %08x, got %08x", expected, actual), d < 60);
    }

    /** The colour at the centre of a photo cell of the sent canvas, in the saved JPEG. */
    private static int cellCentre(Bitmap jpeg, HdCanvas canvas, SubHdCanvas cell) {
        // Output pixels per canvas unit, e.g. a 200-unit canvas saved 400 px wide gives 2.
        float scale = jpeg.getWidth() / (float) canvas.getWidth();
        Rect m = canvas.getMargins();
        // Cell rectangles are measured inside the margins, so margins.left and top are added
        // before scaling. A cell centred at (40, 40) with 10-unit margins and scale 2 samples
        // pixel (100, 100).
        return jpeg.getPixel((int) ((cell.getCanvasLTRB().centerX() + m.left) * scale),
                (int) ((cell.getCanvasLTRB().centerY() + m.top) * scale));
    }

    /** Chooses a black background, saves, and checks each photo's cell and the background in the JPEG. */
    private Bitmap saveInBlack(CutpasteActivity editor) throws Exception {
        editor.findViewById(R.id.cg).performClick();
        final RecyclerView colors = (RecyclerView) editor.findViewById(R.id.g6);
        // The wait's result is not asserted; if row 1 never appears, the tap below fails instead.
        AppRun.idleUntil(() -> colors.getChildCount() > 1);
        colors.getChildAt(1).performClick(); // #000000
        List<HdCanvas> sent = new ArrayList<>();
        Intent saved = save(editor, sent);

        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        String path = saved.getStringExtra("photo_path");
        // The JPEG must be written under the storage root's DCIM folder with a .jpg name.
        assertTrue(path, path.startsWith(StorageUtil.getRootPath(editor) + "/DCIM/") && path.endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(path);
        int cells = 0;
        for (SubHdCanvas cell : sent.get(0).getSubHdList()) {
            // The null check comes first because cells without a photo, such as a background,
            // carry no path.
            if (cell.getImagePath() != null && photos.containsKey(cell.getImagePath())) {
                assertColor(photos.get(cell.getImagePath()), cellCentre(jpeg, sent.get(0), cell));
                cells++;
            }
        }
        assertEquals(3, cells);
        // Pixel (2, 2), at the top-left corner, must show the black background chosen above.
        assertColor(Color.BLACK, jpeg.getPixel(2, 2));

        final SaveActivity screen = open(SaveActivity.class, saved);
        // The test waits for the save screen's preview dr so its loading finishes before tearDown.
        assertTrue(AppRun.idleUntil(() -> ((ImageView) screen.findViewById(R.id.dr)).getDrawable() != null));
        return jpeg;
    }

    @Test
    public void savingACollageWritesTheCellsAndTheChosenBackgroundIntoAJpeg() throws Exception {
        Bitmap jpeg = saveInBlack(openEditor());
        // Normal quality caps the longest side at 1000 px.
        assertEquals(1000, Math.max(jpeg.getWidth(), jpeg.getHeight())); // image quality 0 (normal)
    }

    @Test
    public void savingALongPictureWritesTheWholeStripAndTheChosenBackgroundIntoAJpeg() throws Exception {
        Bitmap jpeg = saveInBlack(openEditor(R.id.ea));
        // In the long-picture case it is the width that is fixed, 480 px at normal quality.
        assertEquals(480, jpeg.getWidth()); // image quality 0 (normal)
        assertTrue(jpeg.getHeight() > 3 * jpeg.getWidth()); // three portrait photos, one under the other
    }

    @Test
    public void aPhotoDeletedAfterPickingLeavesItsCellEmptyAndTheHdSaveFinishes() throws Exception {
        CutpasteActivity editor = openEditor();
        // This gets the path of the Camera/blue photo and deletes the file before saving.
        String gone = AppRun.photo("Camera", "blue", Color.BLUE);
        assertTrue(new File(gone).delete());
        // Quality 1 doubles the longest side to 2000 px, checked below.
        UserPrefs.setImageQuality(editor, 1); // high definition (set in the settings)
        List<HdCanvas> sent = new ArrayList<>();
        Intent saved = save(editor, sent);

        Bitmap jpeg = BitmapFactory.decodeFile(saved.getStringExtra("photo_path"));
        assertEquals(2000, Math.max(jpeg.getWidth(), jpeg.getHeight()));
        for (SubHdCanvas cell : sent.get(0).getSubHdList()) {
            if (photos.containsKey(cell.getImagePath())) {
                // The cell whose file is gone must come out white, and every other seeded cell its
                // photo's colour.
                int expected = cell.getImagePath().equals(gone) ? Color.WHITE : photos.get(cell.getImagePath());
                assertColor(expected, cellCentre(jpeg, sent.get(0), cell));
            }
        }
    }

    @Test
    public void eachShareButtonHandsTheSavedFileToTheShareSdkAndToastsItsAnswer() throws Exception {
        String path = AppRun.photo("DCIM", "saved", Color.RED);
        Activity screen = open(SaveActivity.class, new Intent().putExtra("photo_path", path));
        // Buttons and platform names are paired by index.
        int[] buttons = {R.id.dx, R.id.dz, R.id.dy, R.id.e0, R.id.dw};
        List<String> platforms = Arrays.asList("QQ", "WEIXIN", "SINA", "QZONE", "WEIXIN_CIRCLE");
        for (int i = 0; i < buttons.length; i++) {
            ShadowLog.clear();
            ShadowToast.reset();
            screen.findViewById(buttons[i]).performClick();
            AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null);
            // Each tap must log, as the first entry under the share tag, "share to <platform>:
            // <path>", and then toast di.
            String log = ShadowLog.getLogsForTag("umengsocial").get(0).msg;
            assertTrue(log, log.startsWith("share to " + platforms.get(i) + ": " + path));
            assertEquals(screen.getString(R.string.di), ShadowToast.getTextOfLatestToast());
        }
    }

    /** The app's asset streams that are open (the asset manager counts one reference for each). */
    private static int openAssets(Activity activity) throws Exception {
        // The asset manager's private reference count is read through reflection, so the filter
        // step can compare it before and after.
        Field refs = AssetManager.class.getDeclaredField("mNumRefs");
        refs.setAccessible(true);
        return (Integer) refs.get(activity.getAssets());
    }

    @Test
    public void theFilterPanelListsTheShippedFiltersLocksOneAndAppliesAChoiceAndItsSlider() throws Exception {
        CutpasteActivity editor = openEditor();
        editor.findViewById(R.id.ck).performClick();
        final RecyclerView list = (RecyclerView) editor.findViewById(R.id.g7);
        // The wait's result is not asserted; the name list below must then hold exactly four
        // filters in this order.
        AppRun.idleUntil(() -> list.getChildCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.ig)).getText().toString());
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.db)).getDrawable());
        }
        assertEquals(Arrays.asList("原图", "暖阳", "黑白", "胶片"), names);
        // Row 3's lock badge di is visible, and tapping that row starts PaymentActivity with a
        // "from" extra instead of applying it.
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.di).getVisibility());

        list.getChildAt(3).performClick();
        Intent pay = shadowOf(editor).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("从滤镜", pay.getStringExtra("from"));

        ShadowLog.clear();
        // The count taken before applying lets the check below show that no asset stream stayed
        // open.
        int assets = openAssets(editor);
        list.getChildAt(1).performClick();
        settle();
        // Applying filter row 1 must log exactly three OffscreenGlRenderer entries, one per photo.
        assertEquals(3, ShadowLog.getLogsForTag("OffscreenGlRenderer").size()); // one ImageFilter per photo
        assertEquals(assets, openAssets(editor)); // the rows bound again closed their thumbnails
        SeekBar slider = (SeekBar) editor.findViewById(R.id.gw);
        assertEquals(View.INVISIBLE, slider.getVisibility());
        // The first tap selects row 1 and leaves the slider hidden; tapping the selected row again
        // shows it.
        list.getChildAt(1).performClick();
        settle();
        assertEquals(View.VISIBLE, slider.getVisibility());

        ShadowLog.clear();
        slider.setProgress(50);
        // Only the listener is called, since setProgress alone does not start tracking. The tip is
        // the last view added to the window manager.
        shadowOf(slider).getOnSeekBarChangeListener().onStartTrackingTouch(slider);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(editor.getWindowManager())).getViews();
        WindowManager.LayoutParams tip = (WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams();
        int[] bar = new int[2];
        slider.getLocationInWindow(bar);
        assertEquals(bar[0] + slider.getWidth() / 2, tip.x + tip.width / 2); // over the thumb, in the bar's middle
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        settle();
        // Progress 50 must reach the selected filter as intensity 0.5, and it must redraw the
        // three photos once more.
        assertEquals(0.5f, ((FilterAdapter) list.getAdapter()).selectedFilter.getLutIntensity(), 0.001f);
        assertEquals(3, ShadowLog.getLogsForTag("OffscreenGlRenderer").size());
    }

    @Test
    public void unpaidUsersGetTheEditorsQuitAdOnBackAndTheSaveScreensAdImageThatOpensItsLink() throws Exception {
        CutpasteActivity editor = openEditor(); // the home page loaded the ad switches, both on
        editor.onBackPressed();
        settle();
        assertNotNull(editor.getTxnManager().findFragmentByTag(ImageDialog.class.getName()));

        final Activity screen = open(SaveActivity.class,
                new Intent().putExtra("photo_path", AppRun.photo("DCIM", "saved", Color.RED)));
        // The ad view d0 becomes visible once the save screen has loaded its ad data.
        assertTrue(AppRun.idleUntil(() -> screen.findViewById(R.id.d0).getVisibility() == View.VISIBLE));
        // the ad (its stats off) shows its image
        assertTrue(AppRun.idleUntil(() -> ((ImageView) screen.findViewById(R.id.d0)).getDrawable() != null));
        screen.findViewById(R.id.d0).performClick(); // linkType 1: a web page
        settle(); // butterknife enables clicks again on the main looper
        assertEquals(WebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Renders one photo cell, with the filter if any, into a 200x100 canvas with 10-unit margins; returns the JPEG. */
    private static Bitmap render(RectF image, boolean full, FilterData filter) throws Exception {
        // The canvas is 200x100 units with maxDimension 400, so the JPEG comes out 400x200 at
        // scale 2.
        HdCanvas canvas = new HdCanvas();
        canvas.setWidth(200);
        canvas.setHeight(100);
        canvas.setMaxDimension(400);
        canvas.setMargins(new Rect(10, 10, 10, 10));
        // This background spans the whole canvas in black, so any pixel no cell covers stays
        // black.
        SubHdCanvas background = new SubHdCanvas();
        background.setCanvasLTRB(new Rect(0, 0, 200, 100));
        background.setCanvasPaddings(new Rect());
        background.setImageLTRB(new RectF(0, 0, 200, 100));
        background.setImageAlpha(1);
        background.setFullHdCanvas(true);
        background.setImageBgColor(new int[] {Color.BLACK});
        SubHdCanvas cell = new SubHdCanvas();
        // An 80x80 cell at the top-left of the area inside the margins; image places the photo
        // within it and full makes it ignore the margins.
        cell.setCanvasLTRB(new Rect(0, 0, 80, 80));
        cell.setCanvasPaddings(new Rect());
        cell.setImageLTRB(image);
        cell.setImageAlpha(1);
        cell.setFullHdCanvas(full);
        cell.setImagePath(AppRun.photo("Camera", "red", Color.RED));
        cell.setPostProcess(1);
        canvas.setSubHdList(Arrays.asList(background, cell));
        return render(canvas, filter);
    }

    /** Renders the canvas, with the filter if any, as the HD service does; returns the JPEG. */
    static Bitmap render(HdCanvas canvas, FilterData filter) throws Exception {
        // Each render overwrites out.jpg in the cache directory.
        canvas.setOutputPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg").getPath());
        new HdCanvasRenderer(RuntimeEnvironment.getApplication(), canvas, filter, null, "filter").render();
        return BitmapFactory.decodeFile(canvas.getOutputPath());
    }

    @Test
    public void theRendererScalesTheCanvasToTheMaxDimensionAndPlacesACellInsideTheMargins() throws Exception {
        // The cell covers canvas units 10–90, which is pixels 20–180. Pixels (30,30) and (170,170)
        // are red, while (10,10) and (190,100) fall outside the cell and stay black.
        Bitmap out = render(new RectF(0, 0, 80, 80), false, null);
        assertEquals(400, out.getWidth());
        assertEquals(200, out.getHeight());
        assertColor(Color.BLACK, out.getPixel(10, 10)); // margin
        assertColor(Color.RED, out.getPixel(30, 30));
        assertColor(Color.RED, out.getPixel(170, 170));
        assertColor(Color.BLACK, out.getPixel(190, 100)); // right of the cell
        // Without margins the cell covers pixels 0–160, so (10,10) turns red and (170,170) is left
        // black.
        Bitmap full = render(new RectF(0, 0, 80, 80), true, null); // a full-canvas cell ignores the margins
        assertColor(Color.RED, full.getPixel(10, 10));
        assertColor(Color.BLACK, full.getPixel(170, 170));
    }

    @Test
    public void theRendererDrawsAnImageOffsetInItsCellAndCropsWhatOverflows() throws Exception {
        // The image starts at units 30–90 of the canvas, or pixels 60–180. Pixel (50,50) is black
        // and (70,70) is red.
        Bitmap inset = render(new RectF(20, 20, 80, 80), false, null); // image starts 20 units into the cell
        assertColor(Color.BLACK, inset.getPixel(50, 50));
        assertColor(Color.RED, inset.getPixel(70, 70));
        // The image reaches units −30 to 130, but it is cropped to the cell's pixels 20–180. Pixel
        // (30,30) is red and (190,190) is black.
        Bitmap overflow = render(new RectF(-40, -40, 120, 120), false, null); // larger than its cell
        assertColor(Color.RED, overflow.getPixel(30, 30));
        assertColor(Color.BLACK, overflow.getPixel(190, 190));
    }

    @Test
    public void theRendererReadsAFilterImageGivenAsAFileUri() throws Exception {
        File lut = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lut.wf");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("filters/files/2bd590cb384dab149007e9c19fdc6f0a.wf")) {
            Files.copy(in, lut.toPath());
        }
        FilterData filter = new FilterData();
        filter.setLutImagePath("file://" + lut.getPath());
        Bitmap out = render(new RectF(0, 0, 80, 80), false, filter);
        // A loaded LUT image shows that the file URI was read, even though the output colour is
        // unchanged.
        assertNotNull(filter.getLutImage());
        assertColor(Color.RED, out.getPixel(30, 30)); // no GL here: the photo as it is
    }
}
