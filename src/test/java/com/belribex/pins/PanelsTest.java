/*
 * Drives the collage editor the way a user reaches it: the launcher activity, a tap, three photos
 * picked in a photo grid, and the first layout. It then works the background, size and watermark
 * panels and checks each result on PNG screenshots written under target/panels. The pixel
 * coordinates assume the 360x640dp screen and native graphics set on the class. The photos are
 * pure red, green and blue, so isPhoto can tell them apart from the canvas. CityGeocoder replaces
 * the platform Geocoder; a test sets its static city before opening the editor and tearDown clears
 * it.
 */
package com.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.ui.activity.WatermarkDialogActivity;
import com.cameras.pintucam.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Issue [8 panels]: the editor's background, size and watermark panels, on a collage of 3 solid-colour photos
 * (blue, green, red from left to right), each checked in a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = PanelsTest.CityGeocoder.class)
public class PanelsTest {

    /** The platform Geocoder of the run: every place is in the one city set here. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static, so a test sets it before the app asks for a place; null means no place is found.
         */
        static Address city;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so the location watermark goes on to look up the
            // place.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and the maximum: the result is the one set city or nothing.
            return city == null ? Collections.<Address>emptyList() : Collections.singletonList(city);
        }
    }

    private CutpasteActivity editor;

    @After
    public void tearDown() throws Exception {
        // Shadow statics outlive a test, so the city is cleared for the next one.
        CityGeocoder.city = null;
        AppRun.stop();
    }

    /** Opens the collage editor as the app does: home, collage, three photos, the first layout. */
    private void openEditor() throws Exception {
        // The photos are added after the server starts and before the app is launched, so the
        // picker finds all three.
        AppRun.start();
        AppRun.photo("Camera", "red", Color.RED);
        AppRun.photo("Camera", "green", Color.GREEN);
        AppRun.photo("Camera", "blue", Color.BLUE);
        // The launch intent resolves to the activity the manifest marks as launcher, so the test
        // starts where a user would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        home.findViewById(R.id.ef).performClick();
        // The home tap started the picker; its intent is taken from the shadow and built as
        // MainActivity.
        Activity picker = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.g8);
        // The photo grid fills asynchronously, so the test waits for three children before tapping
        // them.
        assertTrue(AppRun.idleUntil(() -> grid.getChildCount() >= 3));
        for (int i = 0; i < 3; i++) {
            // Tapping the first three cells selects all three photos.
            grid.getChildAt(i).performClick();
        }
        final RecyclerView layouts = (RecyclerView) picker.findViewById(R.id.g9);
        assertTrue(AppRun.idleUntil(() -> layouts.getChildCount() > 0));
        layouts.getChildAt(0).performClick();
        // The layout tap started the editor; it is built from that intent and then given time to
        // load the photos.
        editor = Robolectric.buildActivity(CutpasteActivity.class, shadowOf(picker).getNextStartedActivity())
                .setup().get();
        settle();
    }

    private static void settle() throws Exception {
        // Ten rounds of 100 ms of looper time, each followed by 30 ms of real sleep: one second of
        // simulated time, plus wall-clock time for work that does not run on the looper.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** A PNG of the screen as it is now (laid out, without running the looper), read back. */
    private Bitmap shotNow(String name) throws Exception {
        // Measuring and laying out the decor view at its present size applies pending layout
        // changes without running the looper, so a short-lived state can still be captured.
        View root = editor.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        File file = new File("target/panels/" + name + ".png");
        AppRun.screenshot(editor, file);
        // Reading the PNG back means the assertions check exactly what was written to the file.
        return BitmapFactory.decodeFile(file.getPath());
    }

    private Bitmap shot(String name) throws Exception {
        settle();
        return shotNow(name);
    }

    private View item(int list, int position) {
        return ((RecyclerView) editor.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean isBlue(int pixel) {
        // Only a saturated blue passes: blue above 200, red and green below 40.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 40 && Color.green(pixel) < 40;
    }

    private static boolean isPhoto(int pixel) {
        // A saturated pixel: the brightest channel is above 200 and the darkest below 40. Pure
        // red, green and blue pass, while white and greys, whose channels are close together, do
        // not.
        int max = Math.max(Color.red(pixel), Math.max(Color.green(pixel), Color.blue(pixel)));
        int min = Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel)));
        return max > 200 && min < 40;
    }

    /** The x of the first pixel of the row that is (not) a photo's, from x on. */
    private static int nextX(Bitmap b, int x, int y, boolean photo) {
        // Stops at the last column, so a row with no match returns width - 1 instead of running
        // past the bitmap.
        while (x < b.getWidth() - 1 && isPhoto(b.getPixel(x, y)) != photo) {
            x++;
        }
        return x;
    }

    /** The number of grey (shadow) pixels of the canvas and the darkest of them. */
    private static int[] shadow(Bitmap b) {
        int count = 0;
        int darkest = 255;
        // Rows 60 to 479 cover the canvas at this screen size.
        for (int y = 60; y < 480; y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // Red alone stands for a grey's level: a non-photo pixel such as 0xFFB0B0B0 (red
                // 176, below 0xE0 = 224) counts, while near-white does not.
                if (!isPhoto(p) && Color.red(p) < 0xE0) {
                    count++;
                    darkest = Math.min(darkest, Color.red(p));
                }
            }
        }
        // With no grey pixel the result is {0, 255}.
        return new int[] {count, darkest};
    }

    /** The number of pixels inside the view's bounds on screen that differ between two shots. */
    private static int changed(Bitmap before, Bitmap after, View view) {
        int[] at = new int[2];
        // The shots are of the whole decor view, so the view's position in the window is the
        // offset into both bitmaps.
        view.getLocationInWindow(at);
        int count = 0;
        for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
                if (before.getPixel(x, y) != after.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    private List<String> watermarkTexts() {
        // AppRun.texts gathers the strings shown under the view with this id into the list.
        return AppRun.texts(editor.findViewById(R.id.ej), new ArrayList<String>());
    }

    /** Taps a watermark of the panel (ids 0-12 without 7). */
    private void pickWatermark(int id) throws Exception {
        // No item exists for id 7, so ids above it move down one position: id 8 is position 7 and
        // id 11 is position 10.
        int position = id < 7 ? id : id - 1;
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.ga);
        list.scrollToPosition(position);
        // The layout pass in shotNow binds the row scrolled to, so
        // findViewHolderForAdapterPosition finds it.
        shotNow("scrolled");
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void backgroundColourGradientAndTextureFillTheCanvas() throws Exception {
        openEditor();
        editor.findViewById(R.id.cg).performClick();
        Bitmap before = shot("background-0");
        // the canvas margin, above the photos
        assertNotEquals(0xFFF44336, before.getPixel(60, 93));

        item(R.id.g6, 2).performClick(); // #F44336
        Bitmap solid = shot("background-1-solid");
        // Both the top and the bottom margin take the solid colour.
        assertEquals(0xFFF44336, solid.getPixel(60, 93));
        assertEquals(0xFFF44336, solid.getPixel(60, 445));

        item(R.id.g5, 1).performClick(); // the gradient palette
        settle();
        item(R.id.g6, 0).performClick(); // #F44336 to #FFEB3B, top to bottom
        Bitmap gradient = shot("background-2-gradient");
        // The palette's first gradient runs from #F44336 (green 0x43 = 67) to #FFEB3B (green 0xEB
        // = 235), so the bottom's green should exceed the top's by well over 100.
        assertTrue(Color.green(gradient.getPixel(60, 445)) > Color.green(gradient.getPixel(60, 93)) + 100);

        item(R.id.g5, 2).performClick(); // the free texture: 16 px checks
        Bitmap texture = shot("background-3-texture");
        // y 95 and y 110 fall in different 16 px checks, so the two texture colours show there.
        assertEquals(0xFF8D6E63, texture.getPixel(122, 95));
        assertEquals(0xFFD7CCC8, texture.getPixel(122, 110));
    }

    @Test
    public void lockedTextureOpensPayment() throws Exception {
        openEditor();
        editor.findViewById(R.id.cg).performClick();
        settle();
        // This texture item is locked: the tap starts PaymentActivity and names where it came from
        // in the "from" extra.
        item(R.id.g5, 3).performClick();
        Intent pay = shadowOf(editor).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("从纹理", pay.getStringExtra("from"));
        // After settling, the margin pixel is compared with 0xFF3F51B5; the locked tap must leave
        // the canvas without that colour.
        assertNotEquals(0xFF3F51B5, shot("background-locked").getPixel(60, 93));
    }

    @Test
    public void sizeSlidersChangeGapsCornersAndShadow() throws Exception {
        openEditor();
        editor.findViewById(R.id.cl).performClick();
        settle();
        // tapping the selected tab, once and then again, leaves its panel shown
        for (int i = 0; i < 2; i++) {
            editor.findViewById(R.id.cl).performClick();
            settle();
            assertTrue(editor.findViewById(R.id.gz).isShown());
        }
        Bitmap before = shot("size-0");
        // left is where the first photo starts on row 270; gap is the run of non-photo pixels
        // between the end of that photo and the start of the next.
        int left = nextX(before, 0, 270, true);
        int gap = nextX(before, nextX(before, left, 270, false), 270, true) - nextX(before, left, 270, false);

        ((SeekBar) editor.findViewById(R.id.gz)).setProgress(100); // margin
        Bitmap margin = shot("size-1-margin");
        int marginLeft = nextX(margin, 0, 270, true);
        // With the slider at 100 the first photo starts more than 10 px further right.
        assertTrue(marginLeft > left + 10);

        ((SeekBar) editor.findViewById(R.id.h0)).setProgress(100); // spacing
        Bitmap spacing = shot("size-2-spacing");
        // end is where the first photo stops; the run from end to the next photo must now exceed
        // the old gap by more than 10 px.
        int end = nextX(spacing, nextX(spacing, 0, 270, true), 270, false);
        assertTrue(nextX(spacing, end, 270, true) - end > gap + 10);

        int top = 0;
        // Scans down a column 40 px inside the first photo, away from its corner, to find the
        // photo's top row.
        while (!isBlue(spacing.getPixel(marginLeft + 40, top))) {
            top++;
        }
        // With square corners the photo's top-left pixel is blue; after the corner slider that
        // pixel is cut away.
        assertTrue(isBlue(spacing.getPixel(marginLeft, top)));
        ((SeekBar) editor.findViewById(R.id.gy)).setProgress(90); // corners
        assertFalse(isBlue(shot("size-3-corners").getPixel(marginLeft, top)));

        // Baseline grey count with no shadow, taken on a shot of the same state.
        int[] noShadow = shadow(shot("size-3-corners"));
        ((SeekBar) editor.findViewById(R.id.gx)).setProgress(90); // shadow size
        int[] shadowSize = shadow(shot("size-4-shadow"));
        // Shadow size alone adds over 1000 grey pixels.
        assertTrue(shadowSize[0] > noShadow[0] + 1000);
        ((SeekBar) editor.findViewById(R.id.h1)).setProgress(90); // shadow alpha
        // Raising the shadow's alpha makes its darkest pixel more than 10 levels darker.
        assertTrue(shadow(shot("size-5-shadow-alpha"))[1] < shadowSize[1] - 10);
    }

    @Test
    public void textWatermarkShowsTheTypedText() throws Exception {
        openEditor();
        editor.findViewById(R.id.co).performClick();
        Bitmap before = shot("watermark-0");
        pickWatermark(1);
        Intent dialog = shadowOf(editor).getNextStartedActivity();
        Activity typing = Robolectric.buildActivity(WatermarkDialogActivity.class, dialog).setup().get();
        ((EditText) typing.findViewById(R.id.watermark_dialog_text)).setText("Hello pins");
        typing.findViewById(R.id.watermark_dialog_ok).performClick();
        // The dialog was built as a separate activity, so its result is handed to the editor by
        // hand, as onActivityResult would deliver it.
        shadowOf(editor).receiveResult(dialog, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        Bitmap after = shot("watermark-1-text");
        assertEquals(Collections.singletonList("Hello pins"), watermarkTexts());
        // More than 50 pixels inside the watermark view's bounds must differ from the shot taken
        // before.
        assertTrue(changed(before, after, editor.findViewById(R.id.ej)) > 50);
    }

    @Test
    public void locationAndWeatherWatermarksShowTheCityAndItsTemperature() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted first so the app may read the last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A network fix stamped now, so the app has a location as soon as it asks.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // Whatever the coordinates, the geocoder returns this one address.
        CityGeocoder.city = new Address(Locale.ENGLISH);
        CityGeocoder.city.setCountryName("China");
        CityGeocoder.city.setLocality("Shanghai");
        openEditor();
        editor.findViewById(R.id.co).performClick();
        Bitmap before = shot("watermark-0");

        pickWatermark(8);
        // The location text is the country and the locality joined by a space; it appears after
        // the lookup, hence the wait.
        assertTrue(AppRun.idleUntil(() -> watermarkTexts().contains("China Shanghai")));
        assertTrue(changed(before, shot("watermark-8-location"), editor.findViewById(R.id.ej)) > 50);

        pickWatermark(9);
        // the local server's temperature for Shanghai, with the one unit that the watermark adds
        assertTrue(AppRun.idleUntil(() -> watermarkTexts().contains("9")));
        // The texts in order: the temperature, its unit, the city with a leading space, and the
        // current month's full English name.
        assertEquals(java.util.Arrays.asList("9", "°C", " Shanghai",
                new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date())), watermarkTexts());
        assertTrue(changed(before, shot("watermark-9-weather"), editor.findViewById(R.id.ej)) > 50);
    }

    @Test
    public void dateWatermarkShowsToday() throws Exception {
        openEditor();
        editor.findViewById(R.id.co).performClick();
        Bitmap before = shot("watermark-0");
        pickWatermark(11);
        Date now = new Date();
        // The month abbreviation in upper case, a dot and the two-digit day, then the four-digit
        // year, as two texts.
        assertEquals(java.util.Arrays.asList(new SimpleDateFormat("MMM.dd", Locale.ENGLISH).format(now).toUpperCase(),
                new SimpleDateFormat("yyyy", Locale.ENGLISH).format(now)), watermarkTexts());
        assertTrue(changed(before, shot("watermark-11-date"), editor.findViewById(R.id.ej)) > 50);
    }

    @Test
    public void locationWatermarkSaysLocatingBeforeAnyFix() throws Exception {
        openEditor();
        editor.findViewById(R.id.co).performClick();
        Bitmap before = shot("watermark-0");
        // No fix and no city are set in this test, so the watermark cannot be resolved.
        pickWatermark(8);
        assertEquals(Collections.singletonList("LOCATING..."), watermarkTexts());
        // shotNow captures the placeholder before the looper runs again.
        assertTrue(changed(before, shotNow("watermark-8-locating"), editor.findViewById(R.id.ej)) > 50);
        settle();
        // After settling without a fix the editor is still open and the watermark still holds a
        // single text.
        assertFalse(editor.isFinishing());
        assertEquals(1, watermarkTexts().size());
    }
}
