/*
 * Shows a full-screen poster introduction with a looping preview carousel and one action button.
 * The button starts payment, or, once the user has paid, closes the screen with RESULT_OK.
 * onCreate builds the views, then initData reads the paid state and the poster id and requests the
 * poster detail. The reply fills the preview list shared with the adapter and starts
 * CarouselHandler, which the touch listener pauses with message 200 and resumes with message 100.
 * Results with request code 1011 are handled in onActivityResult. A non-OK result there starts an
 * asynchronous re-check that reports back through onVerified.
 */
package com.belribex.pins.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.pintucam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.pins.AnalyticsHelper;
import com.belribex.pins.AppFragment;
import com.belribex.pins.BaseActivity;
import com.belribex.pins.CameraApi;
import com.belribex.pins.ColorCompat;
import com.belribex.pins.DensityUtil;
import com.belribex.pins.DrawableFactory;
import com.belribex.pins.ApiResultCallback;
import com.belribex.pins.LocalImageAdapter;
import com.belribex.pins.PagerSnapScrollListener;
import com.belribex.pins.PaymentValidator;
import com.belribex.pins.PinsStrings;
import com.belribex.pins.UserPrefs;
import com.belribex.pins.api.entity.ApiResult;
import com.belribex.pins.api.entity.PinsPosterDetailResult;
import com.belribex.pins.ui.custom.PosterLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterDialogActivity extends BaseActivity implements PaymentValidator.VerifyCallback {

    private static final String TAG = "PosterDialogActivity";
    private CarouselHandler carouselHandler;
    private RecyclerView posterList;
    private LocalImageAdapter posterAdapter;
    /**
     * Cached paid state. measureScreen refreshes it from PaymentValidator before each button click
     * and each label update.
     */
    boolean isPaid;
    private View bottomBar;
    private TextView actionText;
    private TextView tipText;
    /**
     * The same list object is handed to posterAdapter. showPosterDetail appends to it and then
     * notifies the adapter, so this list must not be replaced after initViews.
     */
    private List<String> previewUrls;
    private ImageView backButton;
    /**
     * The values 0 and 1 choose the source label sent with analytics events and to the payment
     * screen; any other value gives an empty label.
     */
    private int payType = 0;

    /**
     * Uses request code 100 on the fragment, so the fragment's own onActivityResult receives
     * RESULT_OK when an already paid user taps the action button.
     */
    public static void start(AppFragment fragment, String posterId, int type) {
        final Intent it = new Intent(fragment.getActivity(), PosterDialogActivity.class);
        it.putExtra("ppId", posterId);
        it.putExtra("type", type);
        fragment.startActivityForResult(it, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);
        final Window window = getWindow();
        if (window != null) {
            // Runs after setContentView so the window spans the whole screen instead of keeping
            // its default size.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        initViews();
        initData();
    }

    @Override
    protected final void initViews() {
        bottomBar = findViewById(R.id.j9);
        actionText = (TextView) findViewById(R.id.io);
        tipText = (TextView) findViewById(R.id.ih);
        posterList = (RecyclerView) findViewById(R.id.g_);
        backButton = (ImageView) findViewById(R.id.d3);

        final DrawableFactory.GradientDrawableBuilder panelBuilder = DrawableFactory.gradientBuilder();
        panelBuilder.shape = GradientDrawable.RECTANGLE;
        panelBuilder.setCornerRadius(this, 14.4f)
                .setSolidColor(Color.WHITE)
                .applyTo(bottomBar);
        final DrawableFactory.GradientDrawableBuilder buttonBuilder = DrawableFactory.gradientBuilder()
                .setGradient(GradientDrawable.Orientation.LEFT_RIGHT, ColorCompat.getColor(this, R.color.b5), ColorCompat.getColor(this, R.color.b6));
        buttonBuilder.radius = 48.f;
        buttonBuilder.applyTo(actionText);

        previewUrls = new ArrayList<>();
        posterAdapter = new LocalImageAdapter(this, previewUrls);
        final PagerSnapScrollListener pageScrollListener = new PagerSnapScrollListener();
        posterList.addOnScrollListener(pageScrollListener);
        posterList.setLayoutManager(new PosterLayoutManager(DensityUtil.dpToPx(this, 20.5f), DensityUtil.dpToPx(this, 37.5f), 1.12775f));
        posterList.setAdapter(posterAdapter);
        // The listener reads carouselHandler, which initData creates after initViews; this works
        // because touches only arrive once onCreate has finished. Returning false leaves the event
        // to the RecyclerView, so dragging still scrolls the list.
        posterList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Pause the carousel while the user touches the list, resume on release
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        carouselHandler.sendEmptyMessage(200);
                        break;
                    case MotionEvent.ACTION_UP:
                        carouselHandler.sendEmptyMessage(100);
                        break;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // 更新支付状态
                measureScreen();
                // An unpaid user goes to the payment screen, and the click is reported under the
                // same source label.
                if (!isPaid) {
                    String from = "";
                    if (payType == 0) {
                        from = "从海报";
                    } else if (payType == 1) {
                        from = "从海报商店";
                    }
                    AnalyticsHelper.reportEvent(PosterDialogActivity.this, "pro_pay_click", from);
                    PaymentActivity.launch(PosterDialogActivity.this, from);
                } else {
                    // A paid user finishes with RESULT_OK for the caller.
                    finishWithResult();
                    updateActionText();
                }
            }
        });
    }

    @Override
    protected final void initData() {
        carouselHandler = new CarouselHandler(this);

        // The button label is set before the network request, so it reads correctly at once.
        // updateActionText calls measureScreen, which runs the same verification a second time.
        isPaid = PaymentValidator.verify(this, PinsStrings.titleText, PinsStrings.descriptionText);
        updateActionText();

        final Intent it = getIntent();
        if (it != null) {
            final String posterId = it.getStringExtra("ppId");
            payType = it.getIntExtra("type", 0);
            String from = "";
            if (payType == 0) {
                from = "从海报";
            } else if (payType == 1) {
                from = "从海报商店";
            }
            AnalyticsHelper.reportEvent(PosterDialogActivity.this, "pro_introduction", from);
            // If the extra is missing, posterId is null and is put into the request map as it is.
            loadPosterDetail(posterId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queues a stop message. When it is handled, the pending scroll task is removed, so the
        // carousel stops rescheduling itself.
        carouselHandler.sendEmptyMessage(200);
    }

    /**
     * Recomputes the paid state. The field is written only when the value changes, which gives the
     * same result as always assigning it.
     */
    public final void measureScreen() {
        boolean flag = PaymentValidator.verify(this, PinsStrings.titleText, PinsStrings.descriptionText);
        if (isPaid != flag) {
            isPaid = flag;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success, the stored ids are synced before onVerified refreshes the label. Any other
        // result code starts an asynchronous verification whose callback is onVerified.
        if (requestCode == 1011) {
            if (resultCode == RESULT_OK) {
                PaymentValidator.syncStoredIds(this);
                onVerified();
            } else {
                createDialog();
            }
        }
    }

    /**
     * Exceptions from verifyAsync are swallowed, and the button label keeps its current text.
     */
    private void createDialog() {
        try {
            PaymentValidator.verifyAsync(this, this, PinsStrings.titleText, PinsStrings.descriptionText);
        } catch (Exception e) {
            // Ignored.
        }
    }

    /**
     * Refreshes the label, shows the binding dialog when checkBinding is true, then requests
     * binding info. An exception in any step silently skips the steps after it.
     */
    @Override
    public final void onVerified() {
        try {
            updateActionText();
            if (UserPrefs.checkBinding(this)) {
                UserPrefs.showBindingDialog(this);
            }
            UserPrefs.requestBindInfo();
        } catch (Exception e) {
            // Ignored
        }
    }

    private void updateActionText() {
        measureScreen();
        if (isPaid) {
            actionText.setText(getResources().getString(R.string.av));
        } else {
            actionText.setText(getResources().getString(R.string.dp));
        }
    }

    /**
     * The request is tagged with this activity. A reply whose data is null is ignored, so the tip
     * text and the carousel stay empty.
     */
    private void loadPosterDetail(final String posterId) {
        final Map<String, String> map = new HashMap<>();
        map.put("ppId", posterId);

        CameraApi.getBaseUrlRequest(this, "getPosterDetail.php")
                .params(map)
                .tag(this)
                .execute(new ApiResultCallback<ApiResult<PinsPosterDetailResult>>(ApiResult.class, this) {
                    @Override
                    public final void onDataLoaded(final ApiResult response) {
                        handleResult(response);
                    }

                    private void handleResult(final ApiResult<PinsPosterDetailResult> result) {
                        final PinsPosterDetailResult detail = result.getData();
                        if (detail != null) {
                            showPosterDetail(detail);
                        }
                    }
                });
    }

    /**
     * A null tip keeps the text from the layout. A null or empty preview list leaves the carousel
     * stopped. Each reply appends to previewUrls, so URLs from several replies would accumulate.
     */
    private void showPosterDetail(final PinsPosterDetailResult detail) {
        final String tips = detail.getTip();

        if (tips != null) {
            tipText.setText(tips);
        }
        final List<String> previewList = detail.getPreviewList();
        if (previewList != null && previewList.size() > 0) {
            previewUrls.addAll(previewList);
            posterAdapter.notifyDataSetChanged();
            // Message 100 posts the first scroll step after intervalMs.
            carouselHandler.sendEmptyMessage(100);
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    // Scrolls the poster list back and forth; message 100 starts, 200 stops
    static final class CarouselHandler extends Handler {

        /**
         * Delay in milliseconds between scroll steps, and also before the first step.
         */
        final int intervalMs = 1500;
        int currentIndex = 0;
        boolean scrollForward = true;
        /**
         * The weak reference keeps queued tasks from holding the activity alive; once the activity
         * is collected, run does nothing.
         */
        WeakReference<PosterDialogActivity> activityRef;

        /**
         * Reads the position from the layout manager on every step, so a manual swipe changes
         * where the carousel continues. The direction flips at either end, so with three items the
         * index goes 0, 1, 2, 1, 0, 1. The task reposts itself only when the new index is in
         * range. With a single item, 0 equals count minus 1, so the direction turns backward, the
         * index becomes -1, nothing scrolls and the loop ends.
         */
        final Runnable scrollTask = new Runnable() {
            @Override
            public final void run() {
                final PosterDialogActivity activity = activityRef.get();
                if (activity != null) {
                    currentIndex = ((PosterLayoutManager) activity.posterList.getLayoutManager()).getCurrentPosition();
                    if (currentIndex < activity.posterAdapter.getItemCount()) {
                        if (currentIndex == activity.posterAdapter.getItemCount() - 1) {
                            scrollForward = false;
                        } else if (currentIndex == 0) {
                            scrollForward = true;
                        }
                        if (scrollForward) {
                            currentIndex++;
                        } else {
                            currentIndex--;
                        }
                        if (currentIndex >= 0 && currentIndex < activity.posterAdapter.getItemCount()) {
                            activity.posterList.smoothScrollToPosition(currentIndex);
                            postDelayed(this, intervalMs);
                        }
                    }
                }
            }
        };

        CarouselHandler(final PosterDialogActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Message 100 posts scrollTask after the interval. Message 200 removes every pending post
         * of it, which stops the chain until the next 100.
         */
        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    startScroll();
                }
                break;
                case 200: {
                    removeCallbacks(scrollTask);
                }
                break;
            }
        }

        private void startScroll() {
            postDelayed(scrollTask, intervalMs);
        }
    }
}
