/*
 * Runs the app's HTTP layer against the local server that AppRun.start brings up before each test
 * and AppRun.stop ends after it. Poster pages are requested through CameraApi's request builder
 * with an ApiResultCallback. Its LoadingView only appends tags to the shared shown list, so a test
 * can check the order of loading, toast and hide calls. loadPosters clears that list and posters
 * before each request, then waits until "hidden" is recorded; the error test shows that "hidden"
 * comes after the toast. The payment tests call PaymentValidator both synchronously and
 * asynchronously, and flip the server's paid flag between calls.
 */
package com.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belribex.pins.api.entity.ApiResult;
import com.belribex.pins.api.entity.PinsPosterResult;
import com.belribex.pins.api.entity.PinsPosterResult.PosterBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's HTTP layer (CameraApi, ApiResultCallback, PaymentValidator over HttpHelper) against stubs/localserver. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Loading-view calls in the order they happened; loadPosters clears it before each request.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * Records each call as a tag instead of showing anything, and prefixes a toast with "toast "
     * so its message can be matched.
     */
    private final LoadingView loadingView = new LoadingView() {
        public void showLoading() {
            shown.add("loading");
        }

        public void hideLoading() {
            shown.add("hidden");
        }

        public void showToast(String message) {
            shown.add("toast " + message);
        }
    };
    /**
     * Set only by onDataLoaded, and reset to null before each request, so null afterwards means
     * the data callback never ran.
     */
    private List<PosterBean> posters;
    /**
     * The handle that AppRun.start returns, used to set the paid answer and to read the
     * verification requests the server received.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.start();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.stop();
    }

    @Test
    public void postersArePagedFromTheData() throws Exception {
        // Index is the page number and count is 50, so page 1 should hold posters 1 to 50 of
        // category 1 and page 2 the rest.
        List<PosterBean> page1 = loadPosters("1", 1);
        List<PosterBean> page2 = loadPosters("1", 2);
        // Category 1 in the server data has 55 posters: 50 on the first page (1001 to 1050) and 5
        // on the second (1051 to 1055).
        assertEquals(50, page1.size());
        assertEquals("1001", page1.get(0).getId());
        assertEquals("1050", page1.get(49).getId());
        assertEquals(Arrays.asList("1051", "1052", "1053", "1054", "1055"), ids(page2));
        // The image is checked only by its path ending, because its host part depends on where the
        // server runs.
        assertTrue(page2.get(0).getImage().endsWith("/files/covers/c3.png"));
    }

    @Test
    public void anErrorReplyReachesOnErrorAndItsMsgTheToast() throws Exception {
        // No category 404 exists, so the reply is an error: onDataLoaded never runs and the
        // server's message reaches the toast between loading and hidden.
        assertNull(loadPosters("404", 1));
        assertEquals(Arrays.asList("loading", "toast no such category: 404", "hidden"), shown);
    }

    @Test
    public void aServerThatIsDownReachesOnError() throws Exception {
        // With the server down the request fails before any reply, so only the toast prefix is
        // checked, not its wording.
        LocalServer.stop();
        assertNull(loadPosters("1", 1));
        // Loading, one toast and hidden: three entries and no more.
        assertEquals(3, shown.size());
        assertTrue(shown.get(1).startsWith("toast "));
    }

    @Test
    public void paymentIsVerifiedOnlyAfterTheStandInAnswersPaid() throws Exception {
        assertFalse(PaymentValidator.verify(context, PinsStrings.titleText, PinsStrings.descriptionText));
        // the unpaid answer to verify's own online check resets the payment
        await(() -> context.getSharedPreferences("validator", Context.MODE_PRIVATE).contains("payment_done"));
        // The server still answers unpaid, so a second call is false as well.
        assertFalse(PaymentValidator.verify(context, PinsStrings.titleText, PinsStrings.descriptionText));
        server.setPaid(true);
        // A one-element array lets the callback lambda set a flag, since a captured local must be
        // effectively final.
        final boolean[] verified = {false};
        PaymentValidator.verifyAsync(context, () -> verified[0] = true, PinsStrings.titleText, PinsStrings.descriptionText);
        await(() -> verified[0]);
        // Once the async check has run its callback, the synchronous call reports paid.
        assertTrue(PaymentValidator.verify(context, PinsStrings.titleText, PinsStrings.descriptionText));
    }

    @Test
    public void aNicknameWithSpacesAndAnAmpersandReachesTheServerAsOneParam() throws Exception {
        // Spaces, an ampersand and non-ASCII letters all have to survive URL encoding; an
        // unescaped & would split the value into two parameters.
        PaymentValidator.setPname(context, "Tom & Jerry 汤姆");
        PaymentValidator.verifyAsync(context, null, PinsStrings.titleText, PinsStrings.descriptionText);
        // Waits until the server has recorded at least one verification request; the callback is
        // null here, so there is nothing else to wait on.
        await(() -> !server.getVerifications().isEmpty());
        assertEquals("Tom & Jerry 汤姆", server.getVerifications().get(0).get("pname"));
    }

    /** Loads a page of posters as PosterCategoryFragment does; null if onDataLoaded was not called. */
    private List<PosterBean> loadPosters(String ppcId, int page) throws Exception {
        // The same parameters a category page sends: index is the 1-based page and count the page
        // size.
        Map<String, String> params = new HashMap<>();
        params.put("ppcId", ppcId);
        params.put("layoutNum", "0");
        params.put("index", String.valueOf(page));
        params.put("count", "50");
        params.put("scale", "1:1");
        // Clearing both first keeps a previous request's result or tags from satisfying this one's
        // wait.
        posters = null;
        shown.clear();
        CameraApi.getBaseUrlRequest(context, "getPoster.php")
                .params(params, new boolean[0])
                .tag(this)
                .execute(new ApiResultCallback<ApiResult<PinsPosterResult>>(ApiResult.class, loadingView) {
                    @Override
                    public void onDataLoaded(ApiResult<PinsPosterResult> result) {
                        posters = result.getData().getList();
                    }
                });
        // Returns once the request has ended; posters stays null if only the error path ran.
        await(() -> shown.contains("hidden"));
        return posters;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // idleUntil gives false when the condition never became true, which fails the test with
        // "timed out".
        assertTrue("timed out", AppRun.idleUntil(done));
    }

    private static List<String> ids(List<PosterBean> list) {
        List<String> ids = new ArrayList<>();
        for (PosterBean poster : list) {
            ids.add(poster.getId());
        }
        return ids;
    }
}
