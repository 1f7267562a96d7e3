/*
 * Robolectric tests that drive the app's settings screen and its in-app web page against the local
 * server that AppRun starts. Five of the seven tests go through settings(paid). It sets the
 * server's paid state, builds the manifest's launcher activity, waits until the home list is
 * loaded and PaymentValidator agrees with the flag, drains earlier intents, then clicks dv and
 * builds the SettingActivity that click starts. Each test then clicks views and checks started
 * intents, toasts, stored preferences or what the server received. The two web page tests build
 * WebActivity directly and call its WebViewClient and WebChromeClient by hand.
 */
package com.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.widget.SwitchButton;
import com.cameras.pintucam.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings (from home), its update check and feedback, and the in-app web page with its link rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set only by settings(), so it stays null in the two web page tests, which call
     * AppRun.start() themselves without keeping its result.
     */
    private LocalServer server;

    @After
    public void tearDown() throws Exception {
        AppRun.stop();
    }

    /** The home page (the launcher) with its config loaded; then its settings button is tapped. */
    private Activity settings(boolean paid) throws Exception {
        // The paid state goes to the server before the home page is built, and the second wait
        // below then requires PaymentValidator.verify to report this same flag.
        server = AppRun.start();
        server.setPaid(paid);
        Context app = RuntimeEnvironment.getApplication();
        // The launcher class is read from the manifest's launch intent rather than named in the
        // test, so the test follows whichever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final RecyclerView wall = (RecyclerView) home.findViewById(R.id.g_);
        // The result of idleUntil is asserted, so setup fails here instead of going on if the list
        // never holds more than one item.
        assertTrue(AppRun.idleUntil(() -> wall.getAdapter() != null && wall.getAdapter().getItemCount() > 1));
        assertTrue(AppRun.idleUntil(() -> PaymentValidator.verify(home, PinsStrings.titleText, PinsStrings.descriptionText)
                == paid));
        Thread.sleep(100); // the verification posts the home's callback just after it stores the ids
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every intent the home page started while loading, so the getNextStartedActivity
        // call in open() returns the one the click starts rather than an earlier one.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.dv).performClick();
        return open(home, SettingActivity.class);
    }

    /**
     * Takes the next started intent, asserts that it targets the expected class, and builds and
     * sets up that activity from it; if nothing was started, next is null and getComponent throws.
     */
    private static Activity open(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * A down and an up event 50 ms apart at height 10, so x alone picks the half of the view that
     * is hit; with a width of 200, the tests' three quarters gives x 150 and one quarter gives x
     * 50.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * Reads the private isLeft field by reflection; the tests pair true with image quality 0 and
     * false with quality 1.
     */
    private static boolean isLeft(SwitchButton button) throws Exception {
        java.lang.reflect.Field f = SwitchButton.class.getDeclaredField("isLeft");
        f.setAccessible(true);
        return f.getBoolean(button);
    }

    @Test
    public void hdSwitchSendsAnUnpaidUserToPaymentAndStaysStandard() throws Exception {
        Activity settings = settings(false);
        assertEquals("V1.0.0.1", ((TextView) settings.findViewById(R.id.ip)).getText().toString());
        SwitchButton hd = (SwitchButton) settings.findViewById(R.id.ge);
        tap(hd, hd.getWidth() * 3 / 4f);
        Intent pay = shadowOf(settings).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The switch stays left and the quality stays 0 although the right half was tapped: for an
        // unpaid user the tap only starts PaymentActivity.
        assertTrue(isLeft(hd));
        assertEquals(0, UserPrefs.getImageQuality(settings));
    }

    @Test
    public void hdSwitchOfAPaidUserSetsTheImageQualityAndTappingTheSideOnKeepsIt() throws Exception {
        Activity settings = settings(true);
        SwitchButton hd = (SwitchButton) settings.findViewById(R.id.ge);
        tap(hd, hd.getWidth() * 3 / 4f);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(isLeft(hd));
        assertEquals(1, UserPrefs.getImageQuality(settings));
        // A second tap on the right half changes nothing; only the tap on the left quarter
        // afterwards brings the quality back to 0.
        tap(hd, hd.getWidth() * 3 / 4f);
        assertFalse(isLeft(hd));
        assertEquals(1, UserPrefs.getImageQuality(settings));
        tap(hd, hd.getWidth() / 4f);
        assertTrue(isLeft(hd));
        assertEquals(0, UserPrefs.getImageQuality(settings));
    }

    @Test
    public void checkUpdateToastsLatestOrShowsTheUpdateDialog() throws Exception {
        final Activity settings = settings(false);
        // the version the server has installed: nothing newer
        PackageInfo installed =
                shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName());
        // The shadow's internal package info is edited in place, so one activity can check against
        // two installed versions without being rebuilt.
        installed.versionName = "1.1.0";
        settings.findViewById(R.id.j5).performClick();
        // The check completes asynchronously, so the test idles until the latest toast equals
        // string c_.
        assertTrue(AppRun.idleUntil(() -> settings.getString(R.string.c_).equals(ShadowToast.getTextOfLatestToast())));
        // an older version installed: the server has a newer one
        installed.versionName = "0.9.0";
        settings.findViewById(R.id.j5).performClick();
        // The dialog is found by the fragment tag equal to its class name; the test waits for it
        // to appear, then requires its dialog to be showing.
        assertTrue(AppRun.idleUntil(() -> settings.getFragmentManager()
                .findFragmentByTag(UpdateDialogFragment.class.getName()) != null));
        UpdateDialogFragment dialog = (UpdateDialogFragment) settings.getFragmentManager()
                .findFragmentByTag(UpdateDialogFragment.class.getName());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void feedbackSendsTheTextToTheServerAndRefusesAnEmptyOne() throws Exception {
        Activity settings = settings(false);
        settings.findViewById(R.id.h5).performClick();
        final Activity feedback = open(settings, FeedbackActivity.class);
        // Sending with an empty field must toast feedback_empty and leave the server's feedback
        // list empty.
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getFeedback().isEmpty());
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("more templates please");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The test waits for FeedbackActivity to finish, then expects the text under the key
        // content in the first entry the server recorded.
        assertTrue(AppRun.idleUntil(() -> feedback.isFinishing()));
        assertEquals("more templates please", server.getFeedback().get(0).get("content"));
    }

    @Test
    public void helpOpensTheServersHelpPageWithItsTitleInTheTitleBar() throws Exception {
        Activity settings = settings(false);
        settings.findViewById(R.id.c8).performClick();
        Activity web = open(settings, WebActivity.class);
        WebView view = findWebView(web);
        String url = shadowOf(view).getLastLoadedUrl();
        // The URL is the assertion message, so a failure reports which URL was loaded.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + LocalServer.PORT + "/"));
        // Robolectric's WebView loads nothing: the page's load reports its title, as a WebView would
        String html;
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so Scanner returns the whole
            // stream as one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Adding 7 skips the seven characters of the opening tag: <title>Help</title> gives Help.
        // A page without a title tag makes substring throw.
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        assertEquals("Help", ((TextView) web.findViewById(R.id.hz)).getText().toString());
    }

    @Test
    public void webPageLinksOpenShopAppsDownloadApksSwallowOtherSchemesAndCancelSslErrors() throws Exception {
        AppRun.start();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url",
                "http://127.0.0.1:" + LocalServer.PORT + "/files/web/h5.html");
        // Built straight from an intent carrying the url extra, skipping the home and settings
        // screens.
        Activity web = Robolectric.buildActivity(WebActivity.class, it).setup().get();
        WebView view = findWebView(web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // a shop app that is installed opens by intent
        Intent taobao = new Intent(Intent.ACTION_VIEW, Uri.parse("taobao://item/1"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.taobao.taobao";
        info.activityInfo.name = "Shop";
        // Registering a ResolveInfo for this intent makes the package manager find an app for
        // taobao links; tmall below gets none, so it counts as not installed.
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(taobao, info);
        assertTrue(client.shouldOverrideUrlLoading(view, "taobao://item/1"));
        assertEquals("taobao://item/1", shadowOf(web).getNextStartedActivity().getDataString());
        // an .apk goes to the downloader
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/files/apk/x.apk"));
        DownloadManager dm = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager's request count shows the apk link was enqueued exactly once.
        assertEquals(1, shadowOf(dm).getRequestCount());
        // other custom schemes (and a shop app not installed) are swallowed; web links load
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl/x"));
        assertTrue(client.shouldOverrideUrlLoading(view, "tmall://page/1"));
        // Both links returned true, yet no activity was started, so they were consumed with
        // nothing opened.
        assertNull(shadowOf(web).getNextStartedActivity());
        // False lets the WebView load the https link itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/page"));
        // an SSL error cancels the load
        final boolean[] cancelled = {false};
        // Only cancel is overridden, and the flag records whether the client called it; the
        // SslError is null, so the test passes only if the client never reads it.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void aFileChosenAfterThePageWasRecreatedIsDroppedAndThePageStaysOpen() throws Exception {
        AppRun.start();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url",
                "http://127.0.0.1:" + LocalServer.PORT + "/files/web/h5.html");
        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, it).setup();
        WebView view = findWebView(page.get());
        // the page's file input opens the picker; the page is recreated (rotated) while the user picks
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> { }, null);
        Intent picker = shadowOf(page.get()).getNextStartedActivity();
        // Recreating destroys the instance that opened the picker, and the result then goes to the
        // new instance, which never opened a chooser.
        page.recreate();
        shadowOf(page.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // The new instance must stay open on this result rather than finish.
        assertFalse(page.get().isFinishing());
    }

    /**
     * Returns the last WebView among the direct children of c2, and fails the test if there is
     * none.
     */
    private static WebView findWebView(Activity web) {
        WebView found = null;
        android.view.ViewGroup c2 = (android.view.ViewGroup) web.findViewById(R.id.c2);
        for (int i = 0; i < c2.getChildCount(); i++) {
            if (c2.getChildAt(i) instanceof WebView) {
                found = (WebView) c2.getChildAt(i);
            }
        }
        assertNotNull(found);
        return found;
    }
}
