/*
 * Robolectric tests drive the Pro purchase flow from the home page's poster wall or the collage
 * editor into PaymentActivity, through each platform's button, and back to the caller with the
 * activity result, then tap the locked item again to see whether it still opens payment. Other
 * tests register a PaymentManager listener that records every callback in results, then compare
 * the sequence of result codes each platform's responses produce. The responses set on PayTask,
 * WxApi and QPayApi are static, so tearDown clears them before stopping the app runtime that setUp
 * starts. One test follows settings into BindingActivity and checks the bind result and the stored
 * user values afterwards.
 */
package com.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Binder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.belribex.anycam.binding.BindingActivity;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.ui.activity.HomePageActivity;
import com.belribex.pins.ui.activity.PosterSelectActivity;
import com.cameras.pintucam.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pro purchase (PaymentActivity, PaymentManager, the four platforms) and account binding, on stand-ins that answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {

    /**
     * Application context, used to resolve expected strings and to read the "validator"
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by listen()'s callback with one "platform:code:message" entry per PaymentManager
     * callback. JUnit 4 creates a new test instance for each method, so entries never carry over
     * between tests.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppRun.start();
    }

    @After
    public void tearDown() throws Exception {
        // The responses are cleared before stopping, because static values left set would answer
        // the payment calls of the next test.
        PayTask.setResultStatusForTest(null);
        WxApi.setResponseForTest(null);
        QPayApi.setResponseForTest(null, false);
        AppRun.stop();
    }

    @Test
    public void aPaidPosterStaysLockedWhenEveryPlatformEndsUnpaid() throws Exception {
        HomePageActivity home = home();
        IntentForResult started = tapPaidPoster(home);
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1011, started.requestCode);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        assertTrue(AppRun.texts(pay.getWindow().getDecorView(), new ArrayList<String>())
                .containsAll(Arrays.asList("支付宝", "微信支付", "QQ钱包", "Google Play")));
        int[] platforms = {R.id.pay_alipay, R.id.pay_wxpay, R.id.pay_qpay, R.id.pay_androidpay};
        // Expected toast for each button, by index: the first platform reports pay_cancelled and
        // the other three report pay_unsupported.
        int[] shown = {R.string.pay_cancelled, R.string.pay_unsupported, R.string.pay_unsupported, R.string.pay_unsupported};
        for (int i = 0; i < platforms.length; i++) {
            // The count is read before each click so that the previous platform's toast cannot
            // satisfy the wait. The wait ends only when a new toast appears.
            final int toasts = ShadowToast.shownToastCount();
            pay.findViewById(platforms[i]).performClick();
            assertTrue(AppRun.idleUntil(() -> ShadowToast.shownToastCount() > toasts));
            assertEquals(context.getString(shown[i]), ShadowToast.getTextOfLatestToast());
        }
        pay.findViewById(R.id.pay_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // Feeding the cancelled result back and tapping again shows the poster is still locked:
        // the tap reaches PaymentActivity, not PosterSelectActivity as in the paid case.
        shadowOf(home).receiveResult(started.intent, shadowOf(pay).getResultCode(), null);
        assertEquals(PaymentActivity.class.getName(), tapPaidPoster(home).intent.getComponent().getClassName());
    }

    /** The collage editor as caller: its locked filter opens PaymentActivity. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLockedFilterInTheEditorStaysLockedWhenThePurchaseEndsUnpaid() throws Exception {
        for (String name : new String[] {"red", "green", "blue"}) {
            // Three photos in DCIM/Camera let the picker below select three items.
            AppRun.photo("DCIM/Camera", name, Color.RED);
        }
        HomePageActivity home = home();
        home.findViewById(R.id.ef).performClick();
        MainActivity picker = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView photos = (RecyclerView) picker.findViewById(R.id.g8);
        // ViewGroup.getChildAt returns null for indexes beyond the bound children, so the clicks
        // wait until at least three rows exist.
        assertTrue(AppRun.idleUntil(() -> photos.getChildCount() >= 3));
        for (int i = 0; i < 3; i++) {
            photos.getChildAt(i).performClick();
        }
        final RecyclerView layouts = (RecyclerView) picker.findViewById(R.id.g9);
        assertTrue(AppRun.idleUntil(() -> layouts.getChildCount() > 0));
        layouts.getChildAt(0).performClick();
        // Choosing the first layout starts the editor, which is rebuilt here from the picker's
        // next started intent.
        CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.ck).performClick();
        final RecyclerView panel = (RecyclerView) editor.findViewById(R.id.g7);
        // The panel must hold exactly four items. Index 3, the last one, is the locked filter that
        // starts PaymentActivity for a result.
        assertTrue(AppRun.idleUntil(() -> panel.getChildCount() == 4));
        panel.getChildAt(3).performClick();
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        pay.findViewById(R.id.pay_alipay).performClick();
        assertTrue(AppRun.idleUntil(() -> context.getString(R.string.pay_cancelled).equals(ShadowToast.getTextOfLatestToast())));
        pay.findViewById(R.id.pay_close).performClick();
        shadowOf(editor).receiveResult(started.intent, shadowOf(pay).getResultCode(), null);
        // The same item tapped after an unpaid return must open PaymentActivity again.
        panel.getChildAt(3).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aliPayAnsweringPaidReturnsOkAndTheServerDecides() throws Exception {
        // With status 9000 the alipay button ends in the success dialog and RESULT_OK, while the
        // unset status in the first test gives the cancelled toast.
        PayTask.setResultStatusForTest("9000");
        HomePageActivity home = home();
        IntentForResult started = tapPaidPoster(home);
        final PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        pay.findViewById(R.id.pay_alipay).performClick();
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog));
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>())
                .contains("支付成功"));
        // isFinishing is polled through later(), which moves the looper clock forward, so a finish
        // posted with a delay after the dialog is still reached.
        assertTrue(later(() -> pay.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // the poster wall re-verifies as written: syncStoredIds makes the device Pro until the server answers
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(PosterSelectActivity.class.getName(), tapPaidPoster(home).intent.getComponent().getClassName());
        // the app opened again asks the server, whose stand-in answers unpaid: the poster is locked again
        HomePageActivity again = home();
        // The new home page starts the payment check. The wait lasts until the stored flag reads
        // unpaid, and only then is the poster tapped.
        assertTrue(AppRun.idleUntil(() -> !PaymentValidator.isPaymentDone(context)));
        assertEquals(PaymentActivity.class.getName(), tapPaidPoster(again).intent.getComponent().getClassName());
    }

    @Test
    public void bindingFromSettingsEndsUnboundThroughTheSignInStandIn() throws Exception {
        HomePageActivity home = home();
        home.findViewById(R.id.dv).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The ak view starts BindingActivity for a result. Its intent and request code are kept so
        // the result can be fed back to settings and decoded by getBindResult.
        settings.findViewById(R.id.ak).performClick();
        IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, started.intent).setup().get();
        // BindingActivity shows a dialog during setup. Clicking that dialog's ex view leads to the
        // activity finishing with the bind_failed toast.
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.ex).performClick();
        assertTrue(AppRun.idleUntil(() -> binding.isFinishing()));
        assertEquals(context.getString(R.string.bind_failed), ShadowToast.getTextOfLatestToast());
        shadowOf(settings).receiveResult(started.intent, shadowOf(binding).getResultCode(), shadowOf(binding).getResultIntent());
        // getBindResult reads the request code together with the result intent; 0 is what a failed
        // bind must give.
        assertEquals(0, BindingActivity.getBindResult(started.requestCode, shadowOf(binding).getResultIntent()));
        assertEquals("0", UserPrefs.getUserType(context));
        assertEquals("", PaymentValidator.getPuid(context));
        assertEquals(context.getString(R.string.bo), ((android.widget.TextView) settings.findViewById(R.id.ak)).getText());
    }

    @Test
    public void paymentManagerMapsTheBroadcastToPlatformAndResult() throws Exception {
        // A plain Activity can host the listener, because the broadcasts are sent directly through
        // LocalBroadcastHelper rather than by PaymentActivity.
        PaymentManager manager = listen(Robolectric.buildActivity(Activity.class).setup().get());
        // The callback turns the names into numbers: AliPay 1, QPay 2, WxPay 3, AndroidPay 4. The
        // result code i and the message "m"+i pass through unchanged, so QPay sent at i=1 yields
        // "2:1:m1".
        String[] names = {"AliPay", "QPay", "WxPay", "AndroidPay"};
        for (int i = 0; i < names.length; i++) {
            LocalBroadcastHelper.getInstance(context).sendBroadcast(new Intent(PaymentManager.ACTION)
                    .putExtra(PaymentManager.EXTRA_PLATFORM, names[i])
                    .putExtra(PaymentManager.EXTRA_RESULT_CODE, i)
                    .putExtra(PaymentManager.EXTRA_RESULT_MSG, "m" + i));
        }
        // Nothing reaches the listener until the main looper is idled, which is when the
        // broadcasts are delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1:0:m0", "2:1:m1", "3:2:m2", "4:3:m3"), results);
        // After unregister, the same kind of broadcast must not add a fifth entry.
        manager.unregister(context);
        LocalBroadcastHelper.getInstance(context).sendBroadcast(new Intent(PaymentManager.ACTION)
                .putExtra(PaymentManager.EXTRA_PLATFORM, "AliPay")
                .putExtra(PaymentManager.EXTRA_RESULT_CODE, 0)
                .putExtra(PaymentManager.EXTRA_RESULT_MSG, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, results.size());
    }

    @Test
    public void aliPayStatusCodes() throws Exception {
        // The activity is built without an intent; only the button and the listener are exercised.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        listen(pay);
        // Each status maps to one code: 9000 gives 0, 6001 gives 2, 5000 gives 4 and 4000 gives 1.
        // The count is read per status so each wait ends on that status's own callback.
        for (String status : new String[] {"9000", "6001", "5000", "4000"}) {
            PayTask.setResultStatusForTest(status);
            final int count = results.size();
            pay.findViewById(R.id.pay_alipay).performClick();
            assertTrue(AppRun.idleUntil(() -> results.size() > count));
        }
        assertEquals(Arrays.asList("0", "2", "4", "1"), codes());
    }

    @Test
    public void wxPayStatusCodes() throws Exception {
        ActivityController<PaymentActivity> pay = Robolectric.buildActivity(PaymentActivity.class).setup();
        listen(pay.get());
        // The click yields the first callback, code 3. Each newIntent then delivers the response
        // set just before it: errCode 0, -2 and -1 give 0, 2 and 1.
        pay.get().findViewById(R.id.pay_wxpay).performClick();
        for (int errCode : new int[] {0, -2, -1}) {
            WxApi.setResponseForTest(errCode);
            // The intent itself is empty. What the activity handles is the response set on WxApi
            // in the line above.
            pay.newIntent(new Intent());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("3", "0", "2", "1"), codes());
    }

    @Test
    public void qPayStatusCodes() throws Exception {
        ActivityController<PaymentActivity> pay = Robolectric.buildActivity(PaymentActivity.class).setup();
        listen(pay.get());
        pay.get().findViewById(R.id.pay_qpay).performClick();
        // Each code is paired with the WeChat flag: (0,false) gives 0, (0,true) gives 1, -1 gives
        // 2 and -3 gives 1, all after the click's own 3.
        int[] codes = {0, 0, -1, -3};
        boolean[] byWeChat = {false, true, false, false};
        for (int i = 0; i < codes.length; i++) {
            QPayApi.setResponseForTest(codes[i], byWeChat[i]);
            pay.newIntent(new Intent());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("3", "0", "1", "2", "1"), codes());
    }

    @Test
    public void googlePlayStatusCodes() throws Exception {
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        listen(pay);
        // The first click comes before any billing service can be resolved, and idling lets it
        // report code 3.
        pay.findViewById(R.id.pay_androidpay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the billing stand-in as Play's service: billing supported, but the buy is refused
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "InAppBillingService";
        // Registers a service that resolves for the billing bind intent, plus a Binder to return
        // for the bind. This lets the second click get past the lookup that failed the first time.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(bind, service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
        pay.findViewById(R.id.pay_androidpay).performClick();
        // Waits for the second callback, which must carry code 1.
        assertTrue(AppRun.idleUntil(() -> results.size() > 1));
        assertEquals(Arrays.asList("3", "1"), codes());
    }

    /** The home page as the app opens it, with its poster wall loaded and the server's first answer in. */
    private HomePageActivity home() throws Exception {
        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        final RecyclerView wall = (RecyclerView) home.findViewById(R.id.g_);
        // tapPaidPoster needs position 1 bound. The payment_done key in the "validator"
        // preferences shows that the first payment state has been written.
        assertTrue(AppRun.idleUntil(() -> wall.findViewHolderForAdapterPosition(1) != null
                && context.getSharedPreferences("validator", Context.MODE_PRIVATE).contains("payment_done")));
        return home;
    }

    /** Taps the wall's paid template poster (type 3, the second of the data's home.json). */
    private IntentForResult tapPaidPoster(HomePageActivity home) {
        // Drains intents that were already started for a result, so the intent returned below is
        // the one this tap started. The tests tap the same home page more than once.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
        RecyclerView wall = (RecyclerView) home.findViewById(R.id.g_);
        wall.findViewHolderForAdapterPosition(1).itemView.performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private PaymentManager listen(Activity activity) {
        PaymentManager manager = new PaymentManager();
        // Each callback is stored as "platform:code:message", the format that codes() splits.
        manager.register(activity, (platform, resultCode, resultMsg) ->
                results.add(platform + ":" + resultCode + ":" + resultMsg));
        return manager;
    }

    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (String result : results) {
            // Index 1 of the split is the result code, so "3:2:m2" gives "2". Only the first two
            // fields are read.
            codes.add(result.split(":")[1]);
        }
        return codes;
    }

    /** Runs the main looper with its clock going on (for delayed posts), for at most 10 s of it. */
    private static boolean later(Callable<Boolean> condition) throws Exception {
        // Returns false instead of failing, so each caller's assertTrue reports the timeout.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }
}
