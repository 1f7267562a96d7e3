/*
 * Robolectric tests that drive the launcher's home page against a LocalServer serving the DATA
 * folder, and check what the page does with the fetched replies: the poster wall and its tag row,
 * where each poster, tag and button leads, the quit and splash ads, the update dialog with its APK
 * download, and the ways the page closes. Each test calls AppRun.start, and some keep the returned
 * LocalServer to read its recorded stats or set its paid flag. Helpers poll with AppRun.idleUntil
 * until the asynchronous load lands, then read started activities and services from Robolectric's
 * shadows. serveWith restarts the server on an edited copy of the data so a test can vary one
 * reply.
 */
package com.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.api.entity.PinsPosterResult;
import com.belribex.pins.ui.activity.HomePageActivity;
import com.belribex.pins.ui.activity.PosterSelectActivity;
import com.cameras.pintucam.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The home page's jobs (issue 5) from the start command's home page, against stubs/localserver and its data. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Relative to the working directory: serveWith copies from it, and tests read files from it to
     * compare md5s with what the app downloaded or found.
     */
    private static final String DATA = "stubs/localserver/data/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null unless the test assigns it from AppRun.start; stat() reads it, so any test that calls
     * stat must assign it first.
     */
    private LocalServer server;

    /**
     * Bound to both Before and After, so each test begins and ends with AppRun stopped, whatever
     * an earlier or failed test left running.
     */
    @Before
    @After
    public void freshProcess() throws Exception {
        AppRun.stop();
    }

    @Test
    public void startUpAppliesTheConfigAndShowsThePosterWall() throws Exception {
        server = AppRun.start();
        // BaseActivity's signature check refuses the tests' certificate first; count kills from initData on
        SharedPreferences offline = app.getSharedPreferences("offline_timeout", Context.MODE_PRIVATE);
        // Any write to this preferences file resets Robolectric's record of killed processes, so
        // the last assertion only counts a kill that comes after initData writes it.
        offline.registerOnSharedPreferenceChangeListener((prefs, key) -> ShadowProcess.clearKilledProcesses());
        // a user bound before: the bind-info stand-in answers not bound
        PaymentValidator.setPuid(app, "user1");
        UserPrefs.setUserType(app, "1");
        Activity home = home();
        assertTrue(AppSettings.getHelpUrl().endsWith("/files/web/help.html"));
        assertTrue(AppSettings.getShareUrl().endsWith("/files/web/share.html"));
        assertTrue(AppSettings.isAdSplash() && AppSettings.isAdQuitApp());
        // Waits for the image to load into the view with id dd; the helpers' getters above are
        // read after launch, since home() only returns once the wall has items.
        assertTrue(AppRun.idleUntil(() -> ((ImageView) home.findViewById(R.id.dd)).getDrawable() != null));
        LinearLayout tags = (LinearLayout) home.findViewById(R.id.e5);
        // after the long-picture, poster-maker and collage buttons, one tag of each jumpType
        assertEquals(6, tags.getChildCount());
        // texts collects the visible strings under the sixth child, which is the last tag.
        assertEquals("[推荐, Apps]", AppRun.texts(tags.getChildAt(5), new ArrayList<String>()).toString());
        SharedPreferences user = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(AppRun.idleUntil(() -> "0".equals(user.getString("user_type", null))));
        // Seven posters; postersOpenByTypeFreeAndPayment taps positions 0 to 4 and 6 of this list.
        assertEquals(7, wall(home).getAdapter().getItemCount());
        // the licence stand-in refuses: the app ends its process
        assertTrue(AppRun.idleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid())));
    }

    @Test
    public void postersOpenByTypeFreeAndPayment() throws Exception {
        server = AppRun.start();
        Activity home = home();
        // a type 1 poster whose template is in the poster folder (named as its url) opens the picker
        File wf = new File(DATA + "wf/1001.wf");
        // The copied name joins type 1, poster id 1001 and the template's md5. With it in place,
        // position 0 goes straight to the picker in mode 2, while position 1 (no template) later
        // goes to the poster selector.
        Files.copy(wf.toPath(), new File(AppDirs.getPosterDir(app), "1_1001_" + CryptoHelper.md5(wf) + ".wf").toPath());
        tap(home, 0);
        Intent picker = next(home, MainActivity.class);
        assertEquals(2, picker.getIntExtra("mode", 0));
        assertEquals("1001", picker.<PinsPosterResult.PosterBean>getParcelableExtra("poster").getId());
        tap(home, 1);
        // Position 1 is a paid poster while unpaid, so it leads to payment, tagged with where the
        // user came from.
        assertEquals("从海报墙", next(home, PaymentActivity.class).getStringExtra("from"));
        tap(home, 2);
        assertTrue(next(home, WebActivity.class).getStringExtra("url").endsWith("/files/web/h5.html"));
        tap(home, 3);
        assertTrue(next(home, WebActivity.class).getStringExtra("url").endsWith("/files/web/gift.html"));
        tap(home, 4);
        Intent select = next(home, PosterSelectActivity.class);
        assertEquals("2", select.getStringExtra("ppc_id"));
        assertEquals("2001", select.getStringExtra("pp_id"));
        tap(home, 6);
        // peek does not consume the intent, so the next() below still sees the same payment start.
        assertEquals(1011, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        Intent payment = next(home, PaymentActivity.class);
        // once paid, a paid poster opens (its template is not in the poster folder: the poster picker)
        server.setPaid(true);
        // Delivering RESULT_OK for the payment request, after the server now answers paid, makes
        // the page re-check; the same poster then opens instead of asking for payment.
        shadowOf(home).receiveResult(payment, Activity.RESULT_OK, null);
        tap(home, 1);
        assertEquals("1003", next(home, PosterSelectActivity.class).getStringExtra("pp_id"));
    }

    @Test
    public void giftTagsAndButtonsOpenTheirPages() throws Exception {
        AppRun.start();
        Activity home = home();
        click(home.findViewById(R.id.dd));
        assertTrue(next(home, WebActivity.class).getStringExtra("url").endsWith("/files/web/gift.html"));
        LinearLayout tags = (LinearLayout) home.findViewById(R.id.e5);
        // Children 3 to 5 are the three tags that follow the three fixed buttons counted in the
        // start-up test.
        click(tags.getChildAt(3));
        assertEquals("从首页Tag", next(home, PaymentActivity.class).getStringExtra("from"));
        click(tags.getChildAt(4));
        assertTrue(next(home, WebActivity.class).getStringExtra("url").endsWith("/files/web/help.html"));
        click(tags.getChildAt(5));
        // download() runs DownLoadService synchronously; the file's name comes from the last
        // segment of the requested url.
        File apk = download();
        assertEquals("partner.apk", apk.getName());
        assertEquals(CryptoHelper.md5(new File(DATA + "apk/partner.apk")), CryptoHelper.md5(apk));
        // The install is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        click(home.findViewById(R.id.ef));
        // Mode is read with default -1, so a missing extra fails rather than matching 0.
        assertEquals(0, next(home, MainActivity.class).getIntExtra("mode", -1));
        click(home.findViewById(R.id.ea));
        assertEquals(3, next(home, MainActivity.class).getIntExtra("mode", -1));
        click(home.findViewById(R.id.e8));
        next(home, PosterSelectActivity.class);
        click(home.findViewById(R.id.dv));
        next(home, SettingActivity.class);
    }

    @Test
    public void backShowsTheQuitAdWhoseExitButtonClosesTheAppAndWhoseCancelButtonKeepsItOpen() throws Exception {
        server = AppRun.start();
        // The first launch stores the config that switches the quit ad on; only the second launch
        // fetches the ad.
        home().finish();
        // the quit ad is fetched at start when the last config switched it on
        Activity home = home();
        home.onBackPressed();
        Dialog ad = dialog(home, ImageDialog.class);
        // Showing the ad posts stat event 10002, carrying the ad's postType and id.
        assertTrue(AppRun.idleUntil(() -> stat("10002") != null));
        assertEquals("7", stat("10002").get("postType"));
        assertEquals("701", stat("10002").get("id"));
        // The first label dismisses the ad and keeps the page; a second back press shows it again,
        // and the other label finishes the page.
        click(button(ad, "取消"));
        assertFalse(ad.isShowing() || home.isFinishing());
        home.onBackPressed();
        click(button(dialog(home, ImageDialog.class), "退出"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutTheQuitAdBackAsksToConfirmTheExit() throws Exception {
        AppRun.start();
        Activity home = home();
        home.onBackPressed();
        Dialog confirm = dialog(home, ConfirmDialog.class);
        // With no earlier launch, no quit ad was fetched, so back falls through to ConfirmDialog;
        // its strings are listed in view order: message, then the two buttons.
        assertEquals("[确定要退出拼图相机吗？, 取消, 退出]",
                AppRun.texts(confirm.getWindow().getDecorView(), new ArrayList<String>()).toString());
        // The view with id it is the button that finishes the page.
        click(confirm.findViewById(R.id.it));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedAndItsApkHandedToTheInstaller() throws Exception {
        AppRun.start();
        Activity home = home();
        DialogFragment update = updateDialog(home);
        List<String> texts = AppRun.texts(update.getDialog().getWindow().getDecorView(), new ArrayList<String>());
        // The whole text list is the failure message, so a mismatch shows what the dialog did say.
        assertTrue(texts.toString(), texts.contains("最新版本： 1.1.0") && texts.contains("修复问题，提升稳定性"));
        click(update.getDialog().findViewById(R.id.al));
        File apk = download();
        assertEquals(CryptoHelper.md5(new File(DATA + "apk/pintucam.apk")), CryptoHelper.md5(apk));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent points at the very file the service wrote, with the APK mime type.
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void nextDismissesTheUpdateOrClosesTheAppWhenForced() throws Exception {
        AppRun.start();
        Activity home = home();
        Dialog update = updateDialog(home).getDialog();
        // With forceUpdate 0, the button with id ah only dismisses the dialog.
        click(update.findViewById(R.id.ah));
        assertFalse(update.isShowing());
        assertFalse(home.isFinishing());
        // The running server is stopped so serveWith can serve the edited copy; the next page then
        // gets forceUpdate 1.
        LocalServer.stop();
        serveWith("app.json", "\"forceUpdate\": 0", "\"forceUpdate\": 1");
        home = home();
        Dialog forced = updateDialog(home).getDialog();
        // A forced update ignores back, and the same button now closes the page instead of the
        // dialog.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        click(forced.findViewById(R.id.ah));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anApkWhoseMd5DoesNotMatchIsNotInstalled() throws Exception {
        // a copy of the data, whose APK is spoilt after update.php has given its md5
        File data = serveWith("app.json", "", "");
        AppRun.start();
        Activity home = home();
        DialogFragment update = updateDialog(home);
        // The APK is overwritten only after the dialog shows, so the md5 the page holds is that of
        // the intact file.
        Files.write(new File(data, "apk/pintucam.apk").toPath(), "broken".getBytes(StandardCharsets.UTF_8));
        click(update.getDialog().findViewById(R.id.al));
        // The download's file is gone and no install starts, so the mismatching file is neither
        // kept nor installed.
        assertFalse(download().exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theSplashAdShowsOnceWhenNoUpdateIsDue() throws Exception {
        server = AppRun.start();
        // Making the installed version equal the offered 1.1.0 means no update dialog is due,
        // which leaves room for the splash ad.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        Activity home = home();
        assertNull(home.getFragmentManager().findFragmentByTag(UpdateDialogFragment.class.getName()));
        assertTrue(AppRun.idleUntil(() -> home.getFragmentManager().findFragmentByTag("SplashADFragment") != null));
        DialogFragment splash = (DialogFragment) home.getFragmentManager().findFragmentByTag("SplashADFragment");
        assertTrue(AppRun.idleUntil(() -> stat("10002") != null));
        // Event 10002 is also posted for the splash ad, here with postType 1.
        assertEquals("1", stat("10002").get("postType"));
        Dialog shown = splash.getDialog();
        // Clicking the ad's view with id d0 opens its page with the ad id, posts event 10003, and
        // dismisses the dialog.
        click(shown.findViewById(R.id.d0));
        Intent web = next(home, WebActivity.class);
        assertEquals("101", web.getStringExtra("adId"));
        assertTrue(web.getStringExtra("url").endsWith("/files/web/ad.html"));
        assertTrue(AppRun.idleUntil(() -> stat("10003") != null));
        assertFalse(shown.isShowing());
        home.finish();
        Activity again = home();
        // The second launch is given a full second of real time, so a splash ad, were it shown
        // again, would have had time to appear.
        idle(1000);
        assertNull(again.getFragmentManager().findFragmentByTag("SplashADFragment"));
    }

    @Test
    public void appCheckFalseClosesTheHomePage() throws Exception {
        serveWith("config.json", "\"appCheck\": true", "\"appCheck\": false");
        AppRun.start();
        // launch rather than home(), since a refused check may close the page before the wall ever
        // loads.
        Activity home = launch();
        assertTrue(AppRun.idleUntil(home::isFinishing));
    }

    @Test
    public void afterSevenDaysOfflineTheLimitDialogClosesTheHomePage() throws Exception {
        AppRun.start();
        app.getSharedPreferences("offline_timeout", Context.MODE_PRIVATE).edit()
                .putLong("last_online_time", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing both networks and broadcasting the change makes the app see no connection when
        // the page starts.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Activity home = launch();
        Dialog limit = null;
        // Keeps the last TwoButtonDialog shown; limit stays null if none was shown, and the next
        // line then fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            limit = dialog instanceof TwoButtonDialog ? dialog : limit;
        }
        assertTrue(AppRun.texts(limit.getWindow().getDecorView(), new ArrayList<String>()).contains(home.getString(R.string.ca)));
        // The button with id j2 closes the page.
        click(limit.findViewById(R.id.j2));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aServerThatIsDownLeavesTheHomePageOpenWithTheErrorToast() throws Exception {
        AppRun.start();
        LocalServer.stop();
        // The server is stopped before launch, so every request fails.
        Activity home = launch();
        assertTrue(AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(home.isFinishing());
    }

    /** The activity the launcher starts: the home page. */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry is HomePageActivity; setup then runs the page
        // through create, start and resume with that intent.
        assertEquals(HomePageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
    }

    /** The home page as the launcher starts it, with its poster wall loaded. */
    private Activity home() throws Exception {
        Activity home = launch();
        // More than one item means the fetched posters have arrived, not only whatever the wall
        // holds before the reply.
        assertTrue(AppRun.idleUntil(() -> wall(home).getAdapter().getItemCount() > 1));
        return home;
    }

    private static void idle(long millis) throws Exception {
        // Real time, not looper time: idleUntil keeps running the looper until the clock passes
        // end.
        long end = System.currentTimeMillis() + millis;
        AppRun.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static RecyclerView wall(Activity home) {
        return (RecyclerView) home.findViewById(R.id.g_);
    }

    private static void tap(Activity home, int position) throws Exception {
        RecyclerView wall = wall(home);
        // RecyclerView only binds visible positions, so the wall is scrolled first and the holder
        // is awaited until layout has bound it.
        wall.scrollToPosition(position);
        assertTrue(AppRun.idleUntil(() -> wall.findViewHolderForAdapterPosition(position) != null));
        click(wall.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The next activity the page started, which must be of the given class. */
    private static Intent next(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity consumes the intent, so each call checks the next start in order,
        // and fails if there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks as a user does, one frame apart: butterknife's listeners ignore a click until the looper runs on. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog of the page's BaseDialogFragment of the given class, once showing. */
    private static Dialog dialog(Activity home, Class<? extends BaseDialogFragment> type) throws Exception {
        // Dialog fragments shown through the page's FragmentTxnManager are found by their class
        // name as tag; the wait needs both the fragment added and its dialog showing.
        FragmentTxnManager fragments = ((BaseActivity) home).getTxnManager();
        assertTrue(AppRun.idleUntil(() -> fragments.findFragmentByTag(type.getName()) != null
                && ((BaseDialogFragment) fragments.findFragmentByTag(type.getName())).dialog.isShowing()));
        return ((BaseDialogFragment) fragments.findFragmentByTag(type.getName())).dialog;
    }

    /** The one view of the dialog labelled with the text. */
    private static View button(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Exactly one match is required, so a label that also appears elsewhere in the dialog
        // fails the test instead of clicking the wrong view.
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private DialogFragment updateDialog(Activity home) throws Exception {
        String tag = UpdateDialogFragment.class.getName();
        // The update dialog is looked up in the platform fragment manager, under its class name.
        assertTrue(AppRun.idleUntil(() -> home.getFragmentManager().findFragmentByTag(tag) != null));
        return (DialogFragment) home.getFragmentManager().findFragmentByTag(tag);
    }

    /** Runs the download the page asked DownLoadService for; returns the file it downloads into. */
    private File download() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(DownLoadService.class, intent).create().handleIntent();
        // For example, a url ending in /apk/partner.apk gives partner.apk in the app's external
        // Downloads folder.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                Uri.parse(intent.getStringExtra("url")).getLastPathSegment());
    }

    private Map<String, String> stat(String eventId) {
        // Returns the first recorded stat with that eventId, or null, so idleUntil can poll for
        // it.
        for (Map<String, String> stat : server.getStats()) {
            if (eventId.equals(stat.get("eventId"))) {
                return stat;
            }
        }
        return null;
    }

    /** Serves a copy (under target/) of the data folder in which one file has a text replaced; returns the copy. */
    private static File serveWith(String name, String from, String to) throws IOException {
        // A fresh temporary folder under target for each call, so edited copies from different
        // tests do not mix.
        Path copy = Files.createTempDirectory(Paths.get("target"), "data");
        try (Stream<Path> files = Files.walk(Paths.get(DATA))) {
            // Files.walk lists the root before its contents and each folder before its files, so
            // copying a folder creates it empty before its files arrive. The root maps to the copy
            // itself, which already exists, hence REPLACE_EXISTING.
            for (Path path : (Iterable<Path>) files::iterator) {
                Files.copy(path, copy.resolve(Paths.get(DATA).relativize(path).toString()),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path file = copy.resolve(name);
        // Only the named file is edited; a from text that is absent leaves it unchanged.
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to)
                .getBytes(StandardCharsets.UTF_8));
        // Starts a second LocalServer on the same port; a test that already has one running stops
        // it first.
        LocalServer.start(copy.toFile(), LocalServer.PORT);
        return copy.toFile();
    }
}
