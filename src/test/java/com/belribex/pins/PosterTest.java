/*
 * Covers the poster maker from the home screen onward. Categories and pages of posters come from
 * the local server. Downloads save .wf templates in the poster folder, named by photo count, id
 * and MD5. The photo picker then opens the editor, which renders a template with the chosen photo.
 * Static helpers chain these screens: openSelect, then download, then openEditor. draw and at read
 * the editor's pixels in 600x600 poster coordinates. The later tests call WfFileReader,
 * PosterTextRenderer, SvgPathParser and ExportTest.render directly on hand-built canvases, so the
 * editor preview and the HD export can be compared on the same input.
 */
package com.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;
import com.belribex.pins.entity.Poster;
import com.belribex.pins.ui.activity.HomePageActivity;
import com.belribex.pins.ui.activity.PosterDialogActivity;
import com.belribex.pins.ui.activity.WatermarkDialogActivity;
import com.cameras.pintucam.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import localserver.LocalServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Poster maker: browse, download, the editor's render, text editing and template strip, the .wf files, paging. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class PosterTest {
    /**
     * The server's own template files, read directly to get the expected MD5s and sizes.
     */
    static final String WF = "stubs/localserver/data/wf/";

    @After
    public void tearDown() throws Exception {
        AppRun.stop();
    }

    /** Home's poster-maker button, up to the first category's list of posters. */
    static Activity openSelect() throws Exception {
        AppRun.start();
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The condition is true at once, so this call is used only for the idling it does.
        AppRun.idleUntil(() -> true);
        home.findViewById(R.id.e8).performClick();
        Activity select = next(home);
        // page is null until category 1's fragment exists, so that is checked before the grid is
        // asked for children.
        assertTrue(AppRun.idleUntil(() -> page(select, "1") != null && list(select, "1").getChildCount() > 0));
        return select;
    }

    static Activity next(Activity from) {
        // Whatever activity the last started intent names is built and set up.
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // A class named in the intent that cannot be loaded fails the test as an
            // AssertionError, not as a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The category page (PosterCategoryFragment) of ppcId. */
    static View page(Activity select, String ppcId) {
        for (Fragment f : select.getFragmentManager().getFragments()) {
            // Fragments are matched by their ppcId argument; a page not yet created gives null.
            if (f instanceof PosterCategoryFragment && ppcId.equals(f.getArguments().getString("ppcId"))) {
                return f.getView();
            }
        }
        return null;
    }

    static RecyclerView list(Activity select, String ppcId) {
        return (RecyclerView) page(select, ppcId).findViewById(R.id.g_);
    }

    /** Posters in a category's grid (its adapter also holds a footer). */
    static int posters(Activity select) {
        // The count minus the one footer item.
        return list(select, "1").getAdapter().getItemCount() - 1;
    }

    /** Scrolls the grid to its end and lets it settle (where the next page is asked for). */
    static void scrollToEnd(Activity select) throws Exception {
        RecyclerView grid = list(select, "1");
        // Scrolls to the footer, the last adapter position.
        grid.smoothScrollToPosition(grid.getAdapter().getItemCount() - 1);
        // Twenty rounds of 200 ms: four seconds of looper time for the smooth scroll.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // The grid must stop scrolling before the caller counts its posters.
        AppRun.idleUntil(() -> grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    static View cover(Activity select, int position) {
        RecyclerView grid = list(select, "1");
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the poster at position and waits until its .wf (named after its url) is in the poster folder. */
    static File download(Activity select, int position, int photos, String id) throws Exception {
        cover(select, position).findViewById(R.id.ds).performClick();
        // The expected name is photo count, id and the MD5 of the server's copy, joined by
        // underscores; for example 1_1001_ followed by that MD5 and .wf.
        File file = new File(AppDirs.getPosterDir(select), photos + "_" + id + "_" + CryptoHelper.md5(new File(WF + id + ".wf")) + ".wf");
        // Done only when the file exists, its length equals the server's copy, and the cover's
        // view with that id is GONE.
        boolean ok = AppRun.idleUntil(() -> file.exists() && new File(WF + id + ".wf").length() == file.length()
                && cover(select, position).findViewById(R.id.d_).getVisibility() == View.GONE);
        assertTrue(ok);
        return file;
    }

    /** Downloads posters 1001 and 1002, uses 1001 with one photo: the poster editor. */
    static Activity openEditor() throws Exception {
        // The photo goes into the album before openSelect starts the app, so the picker lists it.
        AppRun.photo("DCIM/Camera", "green", Color.GREEN);
        Activity select = openSelect();
        // 1002 is downloaded before 1001, so 1001's file is newer; the template strip later lists
        // 1001 first.
        download(select, 1, 2, "1002");
        download(select, 0, 1, "1001");
        // A second tap on a downloaded poster opens the photo picker instead of downloading again.
        cover(select, 0).findViewById(R.id.ds).performClick();
        View picker = select.findViewById(R.id.e9);
        RecyclerView photos = (RecyclerView) picker.findViewById(R.id.g8);
        assertTrue(AppRun.idleUntil(() -> photos.getChildCount() > 0));
        // The picker's prompt carries the count from the file name, 1 for poster 1001.
        assertEquals("请选择1张图片", ((TextView) picker.findViewById(R.id.c_)).getText().toString());
        photos.getChildAt(0).performClick();
        AppRun.idleUntil(() -> true);
        picker.findViewById(R.id.an).performClick();
        // Tapping the picker's confirm started the editor from the select activity.
        Activity editor = next(select);
        // The editor counts as ready once a PosterTextView is in its view tree.
        assertTrue(AppRun.idleUntil(() -> find(editor.getWindow().getDecorView(), PosterTextView.class) != null));
        return editor;
    }

    static <T extends View> T find(View v, Class<T> c) {
        // Depth-first: v itself first, then each child in order, returning the first match.
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), c);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Bitmap draw(Activity a) throws Exception {
        AppRun.idleUntil(() -> true);
        View root = a.getWindow().getDecorView();
        // Drawn straight into a bitmap; unlike AppRun.screenshot, nothing is written to a file.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The screen's colour at (x, y) of a 600x600 poster shown in view v. */
    static int at(Bitmap screen, View v, float x, float y) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // Scales poster units to the view: on a 540 px wide view, poster x 300 is 300 * 540 / 600
        // = 270 px right of the view's left edge.
        return screen.getPixel(xy[0] + (int) (x * v.getWidth() / 600), xy[1] + (int) (y * v.getHeight() / 600));
    }

    static boolean green(int color) {
        // Green above 200 with red and blue below 60 allows for edge blending.
        return Color.green(color) > 200 && Color.red(color) < 60 && Color.blue(color) < 60;
    }

    static String text(PosterTextView layer) {
        return layer.getTextBeanList().get(0).getText();
    }

    @Test
    public void browseCategoriesPagesAndRatios() throws Exception {
        Activity select = openSelect();
        assertTrue(AppRun.texts(select.findViewById(R.id.ct), new ArrayList<String>()).containsAll(
                java.util.Arrays.asList("热门", "节日", "简约")));
        assertEquals(50, posters(select));
        scrollToEnd(select);
        // Scrolling to the end loads the second page: 50 + 5 = 55 posters.
        assertTrue(AppRun.idleUntil(() -> posters(select) == 55));
        // category 3 lists 3:4 and 4:3 only
        assertEquals(View.GONE, page(select, "3").findViewById(R.id.d6).getVisibility());
        assertEquals(View.VISIBLE, page(select, "3").findViewById(R.id.d8).getVisibility());
        // Tapping this view on category 1's page reloads the grid, which then holds three posters.
        page(select, "1").findViewById(R.id.d7).performClick();
        assertTrue(AppRun.idleUntil(() -> posters(select) == 3));
    }

    @Test
    public void aShortPageIsTheLast() throws Exception {
        // a copy of the server's data, so that the category can grow after its short page has come
        Path data = Files.createTempDirectory("posterdata");
        // Copies every file of the server's data into the temporary folder, keeping relative
        // paths.
        try (Stream<Path> files = Files.walk(new File("stubs/localserver/data").toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(new File("stubs/localserver/data").toPath().relativize(p).toString());
                if (!Files.isDirectory(p)) {
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The server restarts on the copy at the usual port, so the test can change its data
        // without touching the shared files.
        LocalServer.start(data.toFile(), LocalServer.PORT);
        Activity select = openSelect();
        scrollToEnd(select);
        // The second page had 5 posters, fewer than the page size of 50.
        assertTrue(AppRun.idleUntil(() -> posters(select) == 55));
        StringBuilder more = new StringBuilder("[");
        // Sixty more category 1 posters, ids 1910 to 1969, enough for a further full page.
        for (int i = 0; i < 60; i++) {
            more.append("{\"id\":\"19").append(i + 10).append("\",\"ppcId\":\"1\",\"scale\":\"1:1\",\"layoutNum\":1,")
                    .append("\"free\":\"1\",\"width\":600,\"height\":600,\"cover\":\"covers/c1.png\"},");
        }
        String old = new String(Files.readAllBytes(data.resolve("posters.json")), "UTF-8");
        // The new entries, each ending in a comma, go in right after the array's opening bracket,
        // so the file stays valid JSON.
        Files.write(data.resolve("posters.json"), (more + old.substring(old.indexOf('[') + 1)).getBytes("UTF-8"));
        scrollToEnd(select);
        // Real time for any request the scroll might have started to complete.
        Thread.sleep(1000);
        AppRun.idleUntil(() -> true);
        // Still 55: once a short page has come, no further page is requested, even though the
        // server now has more.
        assertEquals(55, posters(select));
    }

    @Test
    public void aFreePosterDownloadsAndOpensThePickerForItsPhotoCount() throws Exception {
        // An empty file with poster 1001's photo count and id but a different MD5 in its name.
        File stale = new File(AppDirs.getPosterDir(RuntimeEnvironment.getApplication()), "1_1001_0123456789abcdef.wf");
        stale.getParentFile().mkdirs();
        new FileOutputStream(stale).close();
        Activity select = openSelect();
        // Opening the select screen removes the file whose MD5 is not the current one.
        assertFalse(stale.exists());
        File file = download(select, 0, 1, "1001");
        // The downloaded bytes hash the same as the server's file.
        assertEquals(CryptoHelper.md5(new File(WF + "1001.wf")), CryptoHelper.md5(file));
        // The second tap on the now downloaded poster opens the picker.
        cover(select, 0).findViewById(R.id.ds).performClick();
        AppRun.idleUntil(() -> true);
        assertTrue(select.findViewById(R.id.e9).isShown());
        assertEquals("请选择1张图片", ((TextView) select.findViewById(R.id.c_)).getText().toString());
    }

    @Test
    public void aDownloadedFileWithAnotherMd5IsNotUsed() throws Exception {
        String md5 = CryptoHelper.md5(new File(WF + "1001.wf"));
        // The file has the right name but the wrong contents.
        File broken = new File(AppDirs.getPosterDir(RuntimeEnvironment.getApplication()), "1_1001_" + md5 + ".wf");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a template".getBytes("UTF-8"));
        Activity select = openSelect();
        // The cover still shows the view that the download helper waits to see hidden, so the file
        // does not count as downloaded.
        assertEquals(View.VISIBLE, cover(select, 0).findViewById(R.id.d_).getVisibility());
        // the tap downloads the poster again instead of opening the picker
        download(select, 0, 1, "1001");
        assertNull(select.findViewById(R.id.g8));
        // The download replaced the broken contents with bytes whose MD5 matches the name.
        assertEquals(md5, CryptoHelper.md5(broken));
    }

    @Test
    public void aPaidPosterShowsItsDetailAndLeadsToPayment() throws Exception {
        Activity select = openSelect();
        // The poster at position 2 is paid: the tap opens its detail for a result instead of
        // downloading.
        cover(select, 2).findViewById(R.id.ds).performClick();
        Intent intent = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(PosterDialogActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(PosterDialogActivity.class, intent).setup().get();
        TextView tip = (TextView) detail.findViewById(R.id.ih);
        // The tip text is set after the detail loads, hence the wait.
        assertTrue(AppRun.idleUntil(() -> "Pick 3 photos, then tap Use".equals(tip.getText().toString())));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.g_)).getAdapter().getItemCount());
        // The detail's button leads on to PaymentActivity.
        detail.findViewById(R.id.io).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theEditorRendersTheTemplateWithThePhotos() throws Exception {
        Activity editor = openEditor();
        PosterTextView layer = find(editor.getWindow().getDecorView(), PosterTextView.class);
        // Saved so the rendered editor can be inspected.
        AppRun.screenshot(editor, new File("target/poster-editor.png"));
        Bitmap screen = draw(editor);
        assertEquals("Summer", text(layer));
        assertTrue(green(at(screen, layer, 300, 260))); // the photo in its cell
        assertFalse(green(at(screen, layer, 65, 65))); // the cell's mask cuts its corners
        assertEquals(Color.rgb(200, 40, 90), at(screen, layer, 510, 520)); // the image (chunk 3)
    }

    @Test
    public void editingATextAndSwitchingTemplates() throws Exception {
        // a locked (pro) template downloaded earlier
        File locked = new File(AppDirs.getPosterDir(RuntimeEnvironment.getApplication()),
                "3_1003_" + CryptoHelper.md5(new File(WF + "1003.wf")) + ".wf");
        // The copy is named like a download of 1003: photo count 3, id, and the MD5 of the
        // server's file.
        locked.getParentFile().mkdirs();
        Files.copy(new File(WF + "1003.wf").toPath(), locked.toPath());
        // A modification time of 1000 ms makes this the oldest file, so the strip lists it last.
        locked.setLastModified(1000);
        Activity editor = openEditor();
        PosterTextView layer = find(editor.getWindow().getDecorView(), PosterTextView.class);
        long now = android.os.SystemClock.uptimeMillis();
        // Poster point (250, 520) lies inside the text's box; it is converted to view pixels
        // before the touch.
        float x = 250f * layer.getWidth() / 600;
        float y = 520f * layer.getHeight() / 600;
        // A down and an up at the same point 50 ms apart make a tap on the text layer.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Peeked, not taken, so next can still build the dialog from the same intent.
        Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals("Summer", request.getStringExtra("text"));
        // The dialog receives the current text and a maximum length of 12.
        assertEquals(12, request.getIntExtra("max_length", 0));
        Activity dialog = next(editor);
        assertTrue(dialog instanceof WatermarkDialogActivity);
        ((EditText) dialog.findViewById(R.id.watermark_dialog_text)).setText("Winter");
        dialog.findViewById(R.id.watermark_dialog_ok).performClick();
        // The dialog's result is returned to the editor by hand, with the request intent that
        // started it.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertEquals("Winter", text(layer));

        // the template strip: 1001 and 1002 (both have a 1-photo variant); tapping 1002 renders it
        editor.findViewById(R.id.cm).performClick();
        RecyclerView strip = find(editor.findViewById(R.id.c6), RecyclerView.class);
        // Three templates are downloaded: 1001, 1002 and the locked 1003.
        assertTrue(AppRun.idleUntil(() -> strip.getChildCount() == 3));
        PosterTemplateAdapter adapter = (PosterTemplateAdapter) strip.getAdapter();
        // newest first: 1001, 1002, then the locked 1003, which asks to pay
        assertEquals(View.GONE, strip.getChildAt(1).findViewById(R.id.di).getVisibility());
        assertEquals(View.VISIBLE, strip.getChildAt(2).findViewById(R.id.di).getVisibility());
        // Tapping the locked template starts payment instead of switching.
        strip.getChildAt(2).findViewById(R.id.ds).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Tapping 1002 re-renders the poster; its text layer is replaced, so the layer is looked
        // up again each time.
        strip.getChildAt(1).findViewById(R.id.ds).performClick();
        assertTrue(AppRun.idleUntil(() -> {
            PosterTextView now2 = find(editor.getWindow().getDecorView(), PosterTextView.class);
            return now2 != null && "Friends".equals(text(now2));
        }));
        // The adapter's selection follows the tap.
        assertEquals(1, adapter.selectedPosition);
        AppRun.screenshot(editor, new File("target/poster-switched.png"));
        // "more": the poster catalogue, for the photos chosen
        editor.findViewById(R.id.e1).performClick();
        Intent more = shadowOf(editor).getNextStartedActivity();
        // The catalogue gets the current layout's photo count and the one chosen photo's path.
        assertEquals(1, more.getIntExtra("layout_num", 0));
        assertEquals(1, more.getStringArrayListExtra("img_list").size());

        // a template downloaded since, without a preview for one photo: its item, bound again, shows none and does nothing
        byte[] wf = Files.readAllBytes(new File(WF + "1001.wf").toPath());
        wf[43 + ByteBuffer.wrap(wf, 27, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() + 8] = 9; // chunk (200, 1) -> (200, 9)
        File newest = new File(AppDirs.getPosterDir(editor), "1_1009_0123456789abcdef.wf");
        Files.write(newest.toPath(), wf);
        // A modification time a minute ahead makes this template the newest, position 0 in the
        // strip.
        newest.setLastModified(System.currentTimeMillis() + 60000);
        EventBus.getDefault().post(new PosterDownloadedEvent()); // as a finished download does
        // The event makes the strip reload from the folder: now four items.
        assertTrue(AppRun.idleUntil(() -> strip.getChildCount() == 4));
        ImageView first = (ImageView) strip.getChildAt(0).findViewById(R.id.ds);
        // No preview for one photo, so the item shows no image.
        assertNull(first.getDrawable());
        int selected = adapter.selectedPosition;
        first.performClick();
        // Tapping it neither changes the selection nor starts an activity.
        assertEquals(selected, adapter.selectedPosition);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void aGradientOnATemplateWithoutColourStyleIsSavedSolidAsShown() throws Exception {
        Activity editor = openEditor();
        editor.findViewById(R.id.cm).performClick();
        RecyclerView strip = find(editor.findViewById(R.id.c6), RecyclerView.class);
        // Only 1001 and 1002 are in the folder in this test.
        assertTrue(AppRun.idleUntil(() -> strip.getChildCount() == 2));
        strip.getChildAt(1).findViewById(R.id.ds).performClick(); // 1002: colour style 0
        assertTrue(AppRun.idleUntil(() -> "Friends".equals(text(find(editor.getWindow().getDecorView(), PosterTextView.class)))));
        editor.findViewById(R.id.cg).performClick();
        RecyclerView kinds = (RecyclerView) editor.findViewById(R.id.g5);
        assertTrue(AppRun.idleUntil(() -> kinds.getChildCount() > 1));
        kinds.getChildAt(1).performClick(); // the gradient palette
        RecyclerView colors = (RecyclerView) editor.findViewById(R.id.g6);
        assertTrue(AppRun.idleUntil(() -> colors.getChildCount() > 0));
        colors.getChildAt(0).performClick(); // #F44336 to #FFEB3B, shown as #F44336
        PosterTextView layer = find(editor.getWindow().getDecorView(), PosterTextView.class);
        // Poster point (10, 590), near the bottom, shows the gradient's first colour rather than a
        // blend toward yellow.
        assertEquals(0xFFF44336, at(draw(editor), layer, 10, 590));
        // ExportTest.save returns an intent whose "photo_path" extra is the saved JPEG.
        Bitmap jpeg = BitmapFactory.decodeFile(ExportTest.save((CutpasteActivity) editor, new ArrayList<>())
                .getStringExtra("photo_path"));
        // Points 1/60 in from the left, near the top and near the bottom, must both be the shown
        // colour, so the export is solid like the screen.
        ExportTest.assertColor(0xFFF44336, jpeg.getPixel(jpeg.getWidth() / 60, jpeg.getHeight() / 60));
        ExportTest.assertColor(0xFFF44336, jpeg.getPixel(jpeg.getWidth() / 60, jpeg.getHeight() * 59 / 60));
    }

    @Test
    public void readsTheTemplatesTheServerServes() throws Exception {
        // Chunk (1, 3) of 1003 is the JSON for three photos: three shapes and a lock flag of 1.
        WfFileReader.Chunk json = WfFileReader.findChunk(WF + "1003.wf", 1, 3);
        JsonObject poster = JsonParser.parseString(new String(json.data, "UTF-8")).getAsJsonObject();
        assertEquals(3, poster.getAsJsonArray("poster_shapes").size());
        assertEquals(1, poster.get("lock").getAsInt());
        JsonObject two = JsonParser.parseString(new String(WfFileReader.findChunk(WF + "1003.wf", 1, 2).data, "UTF-8"))
                .getAsJsonObject();
        assertEquals(2, two.getAsJsonArray("poster_shapes").size());
        // Chunk (2, 2) of 1002 decodes as an image 60 px wide.
        byte[] preview = WfFileReader.findChunk(WF + "1002.wf", 2, 2).data;
        assertEquals(60, BitmapFactory.decodeByteArray(preview, 0, preview.length).getWidth());
        byte[] image = WfFileReader.findChunk(WF + "1001.wf", 3, 1).data;
        assertEquals(64, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        // 1002 has no chunk (1, 3), and a missing chunk gives null, not an exception.
        assertNull(WfFileReader.findChunk(WF + "1002.wf", 1, 3));
        // A file that is not a .wf makes findChunk throw an IOException with a message.
        try {
            WfFileReader.findChunk(WF + "README.md", 1, 1);
            fail();
        } catch (IOException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    /** A cell of PosterFragment's HD canvas filling a w x h poster. */
    static SubHdCanvas cell(int w, int h) {
        // No padding, the image filling the cell, fully opaque.
        SubHdCanvas cell = new SubHdCanvas();
        cell.setCanvasLTRB(new Rect(0, 0, w, h));
        cell.setCanvasPaddings(new Rect());
        cell.setImageLTRB(new RectF(0, 0, w, h));
        cell.setImageAlpha(1);
        return cell;
    }

    /** The HD export of one cell on a w x h poster whose longer side becomes max pixels. */
    static Bitmap export(int w, int h, int max, SubHdCanvas cell) throws Exception {
        // No margins and one cell; a 600x600 poster with max 1200 comes out at twice the poster's
        // size.
        HdCanvas canvas = new HdCanvas();
        canvas.setWidth(w);
        canvas.setHeight(h);
        canvas.setMaxDimension(max);
        canvas.setMargins(new Rect());
        canvas.setSubHdList(Arrays.asList(cell));
        return ExportTest.render(canvas, null);
    }

    /** Texts of a 600x600 poster (JSON as the .wf files hold them): the editor's text layer at scale k, the HD export at 2. */
    static Bitmap[] drawTexts(float k, String... json) throws Exception {
        // The same beans feed the editor's text layer and the HD renderer, so both can be compared
        // on identical input.
        PosterTextView layer = new PosterTextView(RuntimeEnvironment.getApplication());
        layer.setScale(k);
        List<Poster.PosterTextBean> beans = new ArrayList<>();
        for (String bean : json) {
            // Gson reads the JSON strings, unquoted names included, into beans.
            beans.add(new Gson().fromJson(bean, Poster.PosterTextBean.class));
            layer.addTextBean(beans.get(beans.size() - 1));
        }
        // The preview bitmap is 600 * k pixels square: 300 at k = 0.5.
        Bitmap preview = Bitmap.createBitmap((int) (600 * k), (int) (600 * k), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(preview));
        SubHdCanvas texts = cell(600, 600);
        // The HD text infos are built from the same bean list that the preview drew.
        texts.setHdTextInfos(PosterTextRenderer.toHdTextInfoList(beans));
        return new Bitmap[] {preview, export(600, 600, 1200, texts)};
    }

    /** The lowest row of the area with a red pixel, or -1. */
    static int lowestRed(Bitmap b, Rect area) {
        // Scans from the bottom row up and returns the first row holding a red pixel, so the
        // result is the red text's lowest edge.
        for (int y = area.bottom - 1; y >= area.top; y--) {
            for (int x = area.left; x < area.right; x++) {
                int c = b.getPixel(x, y);
                // Only opaque enough, clearly red pixels count; yellow, with its high green, does
                // not.
                if (Color.alpha(c) > 128 && Color.red(c) > 128 && Color.green(c) < 100) {
                    return y;
                }
            }
        }
        return -1;
    }

    @Test
    public void eachTextKeepsItsOwnColoursShadowAndFontInThePreviewAndTheHdExport() throws Exception {
        // The first text has a two-stop background from green to blue, a shadow and its own font;
        // the second has plain colours.
        String first = "{points:[{x:0,y:0},{x:600,y:160}],text:'HH',font_size:60,alignment:'left',"
                + "font_name:'ChromeBlack-Normal.ttf',color:['#0000ff','#0000ff'],color_style:2,"
                + "background_color:['#00ff00','#0000ff'],background_color_style:1,"
                + "shadow_enabled:1,shadow_color:'#ff00ff',shadow_opacity:1,shadow_radius:2,shadow_dy:30}";
        String second = "{points:[{x:0,y:320},{x:600,y:480}],text:'HH',font_size:60,alignment:'left',"
                + "color:['#ff0000'],background_color:['#ffff00']}";
        // Drawn with and without the first text; if a style carried over to the second text, the
        // two drawings would differ in its box.
        Bitmap[] both = drawTexts(1, first, second);
        Bitmap[] alone = drawTexts(1, second);
        for (int i = 0, k = 1; i < 2; i++, k++) { // the preview at scale 1, the HD export at 2
            ExportTest.assertColor(Color.GREEN, both[i].getPixel(590 * k, 2 * k)); // its background top to bottom
            // the second text looks the same after the first as alone
            for (int y = 320 * k; y < 480 * k; y += 4) {
                // Every fourth pixel of the second text's box, 320 to 480 in poster units, must
                // match the drawing without the first text.
                for (int x = 0; x < 600 * k; x += 4) {
                    ExportTest.assertColor(alone[i].getPixel(x, y), both[i].getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void spacedTextsWrapAndCentreInTheirBoxAndShrinkNoFurtherThanTheirMinimumSize() throws Exception {
        // A 230-unit-wide box with 20 units of letter spacing makes the text wrap instead of
        // running past x 235.
        String spaced = "{points:[{x:0,y:0},{x:230,y:100}],text:'H H H H H',font_size:40,label_space:20,"
                + "alignment:'left',color:['#ff0000']}";
        String centred = "{points:[{x:0,y:200},{x:600,y:300}],text:'H H H H H',font_size:40,label_space:20,"
                + "alignment:'center',color:['#ff0000']}";
        // A 50-unit-high box too small for size 100; the text shrinks, but not below its minimum
        // of 60.
        String tall = "{points:[{x:0,y:400},{x:600,y:450}],text:'HH',font_size:100,min_font_size:60,"
                + "alignment:'left',color:['#ff0000']}";
        Bitmap[] drawn = drawTexts(0.5f, spaced, centred, tall);
        for (int i = 0; i < 2; i++) {
            float k = i == 0 ? 0.5f : 2; // the preview at scale 0.5, the HD export at 2
            // No red right of the narrow box, from x 235 to 300.
            assertEquals(-1, lowestRed(drawn[i], new Rect((int) (235 * k), 0, (int) (300 * k), (int) (100 * k))));
            // centred: about 170 to 430
            assertEquals(-1, lowestRed(drawn[i], new Rect(0, (int) (200 * k), (int) (150 * k), (int) (300 * k))));
            // No red at the right of the centred box, from x 450.
            assertEquals(-1, lowestRed(drawn[i], new Rect((int) (450 * k), (int) (200 * k), (int) (600 * k), (int) (300 * k))));
            // too tall for its box: the text's baseline is where the minimum size puts it
            Rect below = new Rect(0, (int) (400 * k), (int) (600 * k), (int) (600 * k));
            // The lowest red row is the text's baseline (H has no descender): (400 + 60) * k,
            // which is 230 in the preview and 920 in the export, within 4 px.
            assertEquals((400 + 60) * k, lowestRed(drawn[i], below), 4);
        }
    }

    @Test
    public void shapePathsWithCommasRelativeCommandsAndSmoothCurvesInThePreviewAndTheHdExport() throws Exception {
        // a triangle; a hump and a smooth dip; a triangle whose last command is no close
        String svg = "M100,100 l400,0 l0,100 z M100,400 c0,-100 200,-100 200,0 s200,100 200,0 z M100,550 h400 v40";
        // Each inside point lies in one of the shapes and each outside point in none; the same
        // points are checked on the path's region and on the export.
        int[][] inside = {{450, 130}, {200, 380}, {400, 460}, {450, 570}};
        int[][] outside = {{300, 300}, {200, 450}, {50, 50}, {550, 570}};
        Region preview = new Region();
        // The region is the path clipped to the 600x600 poster, which is the shape the editor
        // uses.
        preview.setPath(SvgPathParser.parsePath(svg), new Region(0, 0, 600, 600));
        SubHdCanvas photo = cell(600, 600); // a photo cell as PosterFragment sends it, here with a file URI and a mask
        photo.setImagePath("file://" + AppRun.photo("Camera", "green", Color.GREEN));
        photo.setSvgString(svg);
        photo.setSvgLTRB(new RectF(0, 0, 600, 600));
        photo.setSvgCanvasWidth(600);
        photo.setSvgCanvasHeight(600);
        photo.setPorterDuffMode(PorterDuff.Mode.DST_IN);
        // A red mask at alpha 0x80 over the green photo: red 255 * 128/255 = 128, green 255 *
        // 127/255 = 127, blue 0, which is the colour expected inside.
        photo.setImageMaskColor(0x80ff0000);
        Bitmap hd = export(600, 600, 600, photo);
        for (int[] p : inside) {
            assertTrue(preview.contains(p[0], p[1]));
            ExportTest.assertColor(Color.rgb(128, 127, 0), hd.getPixel(p[0], p[1]));
        }
        for (int[] p : outside) {
            assertFalse(preview.contains(p[0], p[1]));
            // DST_IN keeps the photo only inside the path, so outside the export is black.
            ExportTest.assertColor(Color.BLACK, hd.getPixel(p[0], p[1]));
        }
        // a shape cut out of a colour keeps its proportions: 100x200 into 300x400 is 200x400, centred
        SubHdCanvas hole = cell(300, 400);
        hole.setImageBgColor(new int[] {Color.BLUE});
        // A 100x200 rectangle on a 100x200 shape canvas, scaled by min(300/100, 400/200) = 2 and
        // centred, covers x 50 to 250 of the 300-wide cell.
        hole.setSvgString("M0,0 L100,0 L100,200 L0,200 Z");
        hole.setSvgCanvasWidth(100);
        hole.setSvgCanvasHeight(200);
        hole.setPorterDuffMode(PorterDuff.Mode.DST_OUT);
        Bitmap cut = export(300, 400, 400, hole);
        // x 20 lies in the 50 px band left of the cut, so it keeps the background blue; the centre
        // is cut out by DST_OUT and shows black.
        ExportTest.assertColor(Color.BLUE, cut.getPixel(20, 200));
        ExportTest.assertColor(Color.BLACK, cut.getPixel(150, 200));
    }
}
