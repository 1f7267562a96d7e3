/*
 * Hosts the photo editor for one list of picture paths in one of three modes, chosen by the
 * launching intent's layoutType extra: 0 (the default) is a template canvas, 1 is a long stitched
 * picture and 2 is a poster. initData creates the mode's canvas fragment and the shared bottom
 * panels, then wires each panel's listener to forward edits to whichever canvas fragment is
 * non-null; five tabs switch between panels through selectTab and showPage. Saving builds an
 * HdCanvas from the active canvas fragment, binds HdService and hands it the canvas, a filter copy
 * and a Messenger. The service's reply reaches ActivityHandler, which calls onSaveFinished.
 * Leaving goes through an exit confirmation, or through an ad dialog when that is enabled and a
 * quit interstitial has loaded.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.entity.FilterData;
import com.belribex.entity.FilterInfo;
import com.belribex.entity.HdCanvas;
import com.belribex.hd.HdService;
import com.belribex.pins.api.entity.ApiResult;
import com.belribex.pins.api.entity.PinsADResult;
import com.belribex.pins.api.entity.PinsPosterResult;
import com.belribex.pins.entity.Pattern;
import com.belribex.pins.hd.HdCanvasJson;
import com.belribex.pins.ui.activity.PosterSelectActivity;
import com.belribex.pins.ui.fragment.WatermarkFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.umeng.analytics.MobclickAgent;

public class CutpasteActivity extends BaseActivity
        implements PaymentValidator.VerifyCallback {

    /**
     * Extracts the middle segment of the file name in a poster path and reports it under event
     * "304". For example, "/a/b/poster_123_x.png" gives the file name "poster_123_x.png", then
     * "poster_123" (cut at the last underscore), then "123" (after the first underscore). Any
     * input that lacks the expected separators returns without reporting anything.
     */
    private static void reportPosterId(String path) {
        if (path == null) return;

        int begin = path.lastIndexOf("/");
        // A missing slash, or a slash as the last character, leaves no file name to parse.
        if (begin < 0 || begin >= path.length() - 1) return;

        String filename = path.substring(begin + 1, path.length());
        int underscore = filename.lastIndexOf("_");
        if (underscore < 0 || underscore >= filename.length()) return;

        String id = filename.substring(0, underscore);
        underscore = id.indexOf("_");
        // An underscore in the last position would leave an empty id, so nothing is reported in
        // that case either.
        if (underscore < 0 || underscore >= id.length() - 1) return;

        id = id.substring(underscore + 1, id.length());
        AnalyticsHelper.reportEvent(PinsApplication.instance, "304", id);
    }

    private final boolean isPremium = false;
    private final String tag = CutpasteActivity.class.getSimpleName();

    /**
     * Parsed from the interstitial's isStatAd string in loadQuitAd. Only the value 1 enables the
     * click and download reports and the ad-aware web launch.
     */
    private int adStatType = 0;
    /**
     * Stays null until loadQuitAd accepts a server result, and onBackPressed shows the ad dialog
     * only once it is set.
     */
    PinsADResult.InterstitialBean interstitial;
    /**
     * Refreshed by checkPermission on every back press. A true value suppresses the quit ad.
     */
    private boolean permissionGranted;
    ImageDialog adDialog;
    ImageDialog.ImageDialogListener adDialogListener;
    ConfirmDialog exitDialog;
    ConfirmDialog.ConfirmListener exitDialogListener;

    /**
     * Starts at -1 so that the first selectTab(2) call in initData is not skipped by its same-tab
     * early return.
     */
    private int selectedTab = -1;
    /**
     * Last template index chosen in the template list, sent together with the picture count as a
     * save analytics label such as "3-1".
     */
    private int templateIndex = 1;
    /**
     * 0 for template, 1 for long picture, 2 for poster. It decides which containers, tabs and
     * panels exist and which fragment saveImage reads from.
     */
    private int layoutType;
    private boolean isLongPic = false;
    private ArrayList<String> picList;
    private PinsPosterResult.PosterBean poster;
    private FilterData filterData;
    private FilterInfo filterInfo;
    private Pattern pattern;
    /**
     * Path picked in the poster list. saveImage reports its id in preference to the poster bean's
     * id.
     */
    private String posterPath;

    private Intent intent;
    private FrameLayout bottomBar;
    private ImageView backButton;
    private ImageView saveButton;
    private ImageView tabOneView;
    private ImageView tabTwoView;
    private ImageView tabThreeView;
    private ImageView tabFourView;
    private ImageView tabFiveView;
    private FrameLayout templateContainer;
    private FrameLayout longPicContainer;
    private FrameLayout posterContainer;
    private CanvasPanelFragment templateListFragment;
    private WfListFragment posterSelectFragment;
    private PatternPanelFragment backgroundFragment;
    private FilterPanelFragment filterFragment;
    private CanvasFragment templateFragment;
    private PosterFragment posterFragment;
    private PhotoCollageFragment longPicFragment;
    private AdjustPanelFragment sizeFragment;
    private WatermarkFragment watermarkFragment;

    /**
     * Puts no layoutType extra, so the editor opens in template mode (0). layoutPos becomes the
     * initially selected entry of the template list.
     */
    public static void startLayout(Activity activity, ArrayList<String> picList, boolean isLongPic, int layoutPos) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putStringArrayListExtra("picList", picList);
        intent.putExtra("isLongPic", isLongPic);
        intent.putExtra("layoutPos", layoutPos);
        activity.startActivity(intent);
        BaseActivity.slideHorizontal(activity, true);
    }

    /**
     * Opens the editor in long-picture mode (layoutType 1) with an explicit null poster.
     */
    public static void startLongPic(Activity activity, ArrayList<String> picList) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putStringArrayListExtra("picList", picList);
        intent.putExtra("layoutType", 1);
        intent.putExtra("layoutPos", 0);
        intent.putExtra("poster", (Parcelable) null);
        activity.startActivity(intent);
        BaseActivity.slideHorizontal(activity, true);
    }

    /**
     * Opens poster mode. FLAG_ACTIVITY_CLEAR_TOP means that if an instance of this activity is
     * already in the task, the activities above it are cleared.
     */
    public static void startPoster(Activity activity, ArrayList<String> picList, PinsPosterResult.PosterBean poster) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putStringArrayListExtra("picList", picList);
        intent.putExtra("layoutType", 2);
        intent.putExtra("layoutPos", 0);
        intent.putExtra("poster", poster);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        BaseActivity.slideHorizontal(activity, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When validation fails, the activity finishes before any layout is set, so none of the
        // view fields are assigned.
        if (validatePics(savedInstanceState)) {
            setContentView(R.layout.a1);
            initViews();
            initData();
            loadQuitAd();
        } else {
            finish();
        }
    }

    /**
     * Returns true at once on a fresh start. The picture paths from the intent are checked only
     * when the activity is recreated from saved state: a null or empty list, or any path that
     * fails ImageFileValidator, returns false.
     */
    private boolean validatePics(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return true;
        } else {
            ArrayList<String> list = getIntent().getStringArrayListExtra("picList");
            if (list != null) {
                if (!list.isEmpty()) {
                    for (String path : list) {
                        if (!ImageFileValidator.checkAndToast(this, path, false)) {
                            return false;
                        }
                    }

                    return true;
                }
            }
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unbindService throws when the connection was never bound, which happens when no save
        // ran. The catch absorbs that case.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The ad path is taken only when the quit-ad setting is on, the user is not verified, an
        // interstitial has loaded and the device is online. Every other case falls through to the
        // plain exit confirmation.
        checkPermission();
        AppSettings.getInstance(this);
        if (AppSettings.isAdQuitPicEdit()) {
            if (!permissionGranted) {
                if (interstitial != null) {
                    if (PinsApplication.isConnected()) {
                        showAdDialog();
                        return;
                    }
                }
            }
        }
        showExitDialog();
    }

    private boolean isStatTypeEnabled() {
        return this.adStatType == 1;
    }

    private void showExitDialog() {
        AnalyticsHelper.reportEvent(this, "main_exit_pop_up", "无广告弹窗");
        String tag = ConfirmDialog.class.getName();
        // A dialog already added under this tag is reused. The listener is set on every call, for
        // a dialog found by tag as well as for a new one.
        exitDialog = (ConfirmDialog) getTxnManager().findFragmentByTag(tag);
        if (exitDialog == null) {
            exitDialog = ConfirmDialog.newInstance(getString(R.string.d4),
                    getString(R.string.d5),
                    getString(R.string.d6));
        }
        exitDialog.listener = createExitDialogListener();
        if (!exitDialog.isAdded()) {
            exitDialog.show(getTxnManager(), tag);
        }
    }

    private void showAdDialog() {
        String tag = ImageDialog.class.getName();
        // Reuses an existing dialog by tag, like showExitDialog, and reports an ad impression on
        // each call, including when the dialog was already showing.
        adDialog = (ImageDialog) getTxnManager().findFragmentByTag(tag);
        if (adDialog == null) {
            adDialog = ImageDialog.newInstance(
                    ImageDialog.TYPE_COMPILE,
                    interstitial.getImage());
        }
        adDialog.listener = createAdDialogListener();
        if (!adDialog.isAdded()) {
            adDialog.show(getTxnManager(), tag);
        }
        String did = DeviceIds.getDid(getApplicationContext(), "com.belribex");
        StatsReporter.reportAdShow(8, interstitial.getId(), did);
    }

    /**
     * Builds a listener and stores it in adDialogListener as well as returning it. The secondary
     * button leaves the editor, and tapping the image follows the interstitial's link.
     */
    private ImageDialog.ImageDialogListener createAdDialogListener() {
        adDialogListener = new ImageDialog.ImageDialogListener() {
            @Override
            public void onPrimaryClick() {
                CutpasteActivity.this.adDialog.dismiss();
            }

            @Override
            public void onSecondaryClick() {
                try {
                    MobclickAgent.onEvent(CutpasteActivity.this, "main_exit");
                } catch (Exception e) {
                }
                // Calls the superclass directly, because this class's onBackPressed would open the
                // ad or exit dialog again instead of closing the activity.
                CutpasteActivity.super.onBackPressed();
            }

            @Override
            public void onImageClick() {
                if (CutpasteActivity.this.interstitial != null) {
                    String id = CutpasteActivity.this.interstitial.getId();
                    if (CutpasteActivity.this.isStatTypeEnabled()) {
                        String did = DeviceIds.getDid(CutpasteActivity.this.getApplicationContext(),
                                "com.belribex");
                        StatsReporter.reportAdClick(8, id, did);
                    }
                    String linkId = CutpasteActivity.this.interstitial.getLinkId();
                    // Dispatches on the link type string: "1" opens an in-app web page, "2" opens
                    // the link with an external viewer, "3" starts a download, and "4" opens the
                    // payment screen. Any other value does nothing.
                    switch (CutpasteActivity.this.interstitial.getLinkType()) {
                        case "1":
                            if (CutpasteActivity.this.isStatTypeEnabled()) {
                                WebActivity.startWithAd(CutpasteActivity.this,
                                        linkId, id, CutpasteActivity.this.adStatType);
                            } else {
                                WebActivity.start(CutpasteActivity.this, linkId);
                            }
                            break;
                        case "2":
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(linkId);
                            intent.setData(content_url);
                            // resolveActivity returns null when no installed app handles the URI,
                            // and the link is then skipped rather than started.
                            if (intent.resolveActivity(CutpasteActivity.this.getPackageManager()) != null) {
                                CutpasteActivity.this.startActivity(intent);
                            }
                            break;
                        case "3":
                            if (CutpasteActivity.this.isStatTypeEnabled()) {
                                String did = DeviceIds.getDid(CutpasteActivity.this,
                                        "com.belribex");
                                StatsReporter.reportAdDownload(8, id, did);
                            }
                            // The stat type and the same constant 8 used in the show and click
                            // reports are passed on to the download service together with the ad
                            // id.
                            DownLoadService.start(CutpasteActivity.this.getApplicationContext(),
                                    linkId, "", false, CutpasteActivity.this.adStatType, 8, id);
                            break;
                        case "4":
                            AnalyticsHelper.reportEvent(CutpasteActivity.this, "pro_introduction", "从AD");
                            PaymentActivity.launch(CutpasteActivity.this, "从AD");
                            break;
                    }
                }
            }
        };
        return adDialogListener;
    }


    private ConfirmDialog.ConfirmListener createExitDialogListener() {
        exitDialogListener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onAffirm() {
                try {
                    MobclickAgent.onEvent(CutpasteActivity.this, "main_exit");
                } catch (Exception e) {
                }
                CutpasteActivity.super.onBackPressed();
            }

            @Override
            public void onCancel() {
                exitDialog.dismiss();
            }
        };
        return exitDialogListener;
    }

    private void checkPermission() {
        // Reads the current verification result synchronously. onBackPressed uses it to decide
        // whether the quit ad may appear.
        boolean verify = PaymentValidator.verify(this,
                PinsStrings.titleText, PinsStrings.descriptionText);
        if (permissionGranted != verify) {
            permissionGranted = verify;
        }
    }

    @Override
    protected final void initViews() {
        setTransition(true, 2);

        longPicContainer = (FrameLayout) findViewById(R.id.eb);
        templateContainer = (FrameLayout) findViewById(R.id.ef);
        posterContainer = (FrameLayout) findViewById(R.id.eg);
        bottomBar = (FrameLayout) findViewById(R.id.e7);
        backButton = (ImageView) findViewById(R.id.am);
        saveButton = (ImageView) findViewById(R.id.ao);
        tabOneView = (ImageView) findViewById(R.id.cm);
        tabThreeView = (ImageView) findViewById(R.id.cg);
        tabFourView = (ImageView) findViewById(R.id.cl);
        tabTwoView = (ImageView) findViewById(R.id.ck);
        tabFiveView = (ImageView) findViewById(R.id.co);

        // In each loadIcon call the second drawable becomes the default and the first is added as
        // an extra state of the built state-list drawable.
        loadIcon(tabOneView, R.drawable.fg, R.drawable.fh);
        loadIcon(tabThreeView, R.drawable.fa, R.drawable.fb);
        loadIcon(tabFourView, R.drawable.fe, R.drawable.ff);
        loadIcon(tabTwoView, R.drawable.fc, R.drawable.fd);
        loadIcon(tabFiveView, R.drawable.fi, R.drawable.fj);
    }

    private void loadIcon(ImageView imageView, int pressed, int normal) {
        DrawableFactory.StateListDrawableBuilder builder = DrawableFactory.stateListBuilder();
        builder.defaultDrawable = getResources().getDrawable(normal);
        builder.addState(getResources().getDrawable(pressed)).applyTo(imageView);
    }

    /**
     * Clears the selected flag on all five tab icons and then sets it on the one matching
     * position. A repeated position returns early, and a value outside 1 to 5 leaves no icon
     * selected.
     */
    private void selectTab(int position) {
        if (selectedTab == position) {
            return;
        }

        selectedTab = position;
        tabOneView.setSelected(false);
        tabThreeView.setSelected(false);
        tabFourView.setSelected(false);
        tabTwoView.setSelected(false);
        tabFiveView.setSelected(false);

        switch (position) {
            case 1:
                tabOneView.setSelected(true);
                break;
            case 2:
                tabTwoView.setSelected(true);
                break;
            case 3:
                tabThreeView.setSelected(true);
                break;
            case 4:
                tabFourView.setSelected(true);
                break;
            case 5:
                tabFiveView.setSelected(true);
                break;
        }
    }

    @Override
    protected final void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until saving ends in onSaveFinished, or until
                // saveImage finds no canvas, which prevents overlapping saves.
                CutpasteActivity.this.saveButton.setEnabled(false);
                try {
                    MobclickAgent.onEvent(CutpasteActivity.this, "edit_save_pic");
                } catch (Exception e) {
                }
                CutpasteActivity.this.saveImage();
            }
        });

        tabOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.selectTab(1);
                CutpasteActivity.this.showPage(1);
            }
        });

        tabTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.selectTab(2);
                CutpasteActivity.this.showPage(2);
            }
        });

        tabThreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.selectTab(3);
                CutpasteActivity.this.showPage(3);
            }
        });

        tabFourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.selectTab(4);
                CutpasteActivity.this.showPage(4);
            }
        });

        tabFiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.selectTab(5);
                CutpasteActivity.this.showPage(5);
            }
        });

        // The extras are read after the click handlers are set; layoutType falls back to 0 when
        // absent, as it is for startLayout.
        intent = this.getIntent();
        picList = intent.getStringArrayListExtra("picList");
        isLongPic = intent.getBooleanExtra("isLongPic", false);
        layoutType = intent.getIntExtra("layoutType", 0);
        poster = intent
                .getParcelableExtra("poster");

        longPicContainer.setVisibility(View.GONE);
        templateContainer.setVisibility(View.GONE);
        posterContainer.setVisibility(View.GONE);

        // Long-picture mode hides tab one (it has no template or poster list) and tab five
        // (watermark).
        if (layoutType == 1) {
            longPicContainer.setVisibility(View.VISIBLE);
            addLongPicFragment(picList);
            tabOneView.setVisibility(View.GONE);
            tabFiveView.setVisibility(View.GONE);
        } else if (layoutType == 2) {
            posterContainer.setVisibility(View.VISIBLE);
            addPosterFragment(picList, poster);
            addPosterSelectFragment(poster);
            tabFourView.setVisibility(View.GONE);
            tabFiveView.setVisibility(View.GONE);
        } else {
            templateContainer.setVisibility(View.VISIBLE);
            addEditFragment(picList);
            addTemplateListFragment();
            tabOneView.setVisibility(View.VISIBLE);
            // In template mode, tab five is shown only when this boolean resource is true.
            boolean isCN = getResources().getBoolean(R.bool.h);
            if (isCN) {
                tabFiveView.setVisibility(View.VISIBLE);
            } else {
                tabFiveView.setVisibility(View.GONE);
            }
        }

        // These four panels are created in every mode, and their listeners skip canvas fragments
        // that are null.
        addBackgroundFragment();
        addSizeFragment();
        addFilterFragment();
        addWatermarkFragment();
        // Tab two, the filter panel, is the page shown when the editor opens.
        selectTab(2);
        showPage(2);
    }

    /**
     * First calls every existing panel's toggle method with false, then calls the one for position
     * with true. That flag goes to hideFragment as its second argument. Position 1 maps to the
     * template list in mode 0 and to the poster list in mode 2; in mode 1 it toggles nothing.
     */
    private void showPage(int position) {
        // Setting selectedTab here also applies when showPage is called without selectTab.
        selectedTab = position;

        if (layoutType == 0) {
            toggleTemplateList(false);
        } else if (layoutType == 2) {
            togglePosterSelect(false);
        }

        toggleBackgroundFragment(false);
        toggleSizeFragment(false);
        toggleFilterFragment(false);
        toggleWatermarkFragment(false);

        switch (position) {
            case 1:
                if (layoutType == 0) {
                    toggleTemplateList(true);
                } else if (layoutType == 2) {
                    togglePosterSelect(true);
                }
                break;
            case 2:
                toggleFilterFragment(true);
                break;
            case 3:
                toggleBackgroundFragment(true);
                break;
            case 4:
                toggleSizeFragment(true);
                break;
            case 5:
                toggleWatermarkFragment(true);
                break;
        }
    }

    private void loadQuitAd() {
        AppSettings.getInstance(this);
        if (!AppSettings.isAdQuitPicEdit()) {
            return;
        }
        // Loads the interstitial offered when leaving the editor
        ApiService service = CameraApi.create(this, "getQuitPicEditAd.php");
        // The callback fills interstitial and adStatType asynchronously. Until it succeeds,
        // onBackPressed shows only the exit dialog.
        service.withContext(this).enqueue(new ApiResultCallback<ApiResult<PinsADResult>>(ApiResult.class, this) {
            @Override
            public void onRequestStart(BaseHttpRequest request) {
            }

            @Override
            public void onDataLoaded(ApiResult result) {
                handleResult((ApiResult<PinsADResult>) result);
            }

            private void handleResult(ApiResult<PinsADResult> result) {
                PinsADResult data = result.getData();
                if (data == null) {
                    return;
                }
                // Only a result whose type is "1" and that carries an interstitial is kept; every
                // other response leaves the previous values unchanged.
                if (!"1".equals(data.getType())) {
                    return;
                }
                PinsADResult.InterstitialBean bean = data.getInterstitial();
                if (bean == null) {
                    return;
                }
                interstitial = bean;
                String isStatAd = interstitial.getIsStatAd();
                // For example, isStatAd "1" sets adStatType to 1, which turns on the click and
                // download reports in the ad listener.
                adStatType = Integer.parseInt(isStatAd);
            }
        });
    }

    private void addEditFragment(ArrayList<String> images) {
        String tag = CanvasFragment.class.getSimpleName();
        // A fragment already in the manager under its class-name tag, as after recreation, is
        // reused rather than added a second time.
        this.templateFragment = (CanvasFragment) this.findFragment(tag);
        if (this.templateFragment == null) {
            this.templateFragment = CanvasFragment.newInstance(images);
            this.showFragment(this.templateFragment, R.id.ef, tag, true);
        }

    }

    private void addLongPicFragment(ArrayList<String> images) {
        String tag = PhotoCollageFragment.class.getSimpleName();
        this.longPicFragment = (PhotoCollageFragment) findFragment(tag);
        if (longPicFragment == null) {
            this.longPicFragment = PhotoCollageFragment.newInstance(images);
            this.showFragment(this.longPicFragment, R.id.eb, tag, true);
        }

        // The listener is assigned whether the fragment was found or newly created. Showing the
        // collage panel slides the bottom bar down by a dimension resource over 200 ms, and hiding
        // it moves the bar back to offset 0.
        this.longPicFragment.listener = new PhotoCollageFragment.OnPanelToggleListener() {
            @Override
            public void onPanelToggled(boolean show) {
                float translationY = 0.0F;
                if (show) {
                    translationY = CutpasteActivity.this.getResources()
                            .getDimensionPixelSize(R.dimen.dp);
                }

                CutpasteActivity.this.bottomBar.animate().translationY(translationY)
                        .setDuration(200L).start();
            }
        };
    }

    private void addPosterFragment(ArrayList<String> images, PinsPosterResult.PosterBean poster) {
        String tag = PosterFragment.class.getSimpleName();
        this.posterFragment = (PosterFragment) findFragment(tag);
        if (posterFragment == null) {
            this.posterFragment = PosterFragment.newInstance(images, poster);
            this.showFragment(this.posterFragment, R.id.eg, tag, true);
        }

    }

    private void addTemplateListFragment() {
        String tag = CanvasPanelFragment.class.getSimpleName();
        templateListFragment = (CanvasPanelFragment) this.findFragment(tag);
        if (templateListFragment == null) {
            // The initial selection comes from the layoutPos extra, which defaults to 0.
            templateListFragment = CanvasPanelFragment.newInstance(picList, getIntent().getIntExtra("layoutPos", 0));
            showFragment(templateListFragment, R.id.c6, tag, false);
        }

        templateListFragment.listener = new CanvasPanelFragment.CanvasListener() {
            @Override
            public void onCanvasSelected(HdCanvasJson canvas, int index, boolean fake) {
                CutpasteActivity.this.templateIndex = index;
                if (templateFragment != null) {
                    templateFragment.showCanvas(canvas);
                }
                if (sizeFragment != null) {
                    sizeFragment.refreshSeekBars();
                    sizeFragment.setLocked(fake);
                }
            }

            @Override
            public void onRatioChanged(float ratio) {
                if (templateFragment != null) {
                    templateFragment.setCanvasScale(ratio);
                }
            }
        };
    }

    /**
     * When the panel does not exist yet, it is created instead of toggled, so the flag is ignored
     * on that call.
     */
    private void toggleTemplateList(boolean animate) {
        if (templateListFragment == null) {
            addTemplateListFragment();
        } else {
            this.hideFragment(templateListFragment, animate);
        }

    }

    /**
     * Creating the list needs a non-null poster, because its URL is read, and a non-null picList,
     * because its size is read. Both come from startPoster.
     */
    private void addPosterSelectFragment(PinsPosterResult.PosterBean poster) {
        String tag = WfListFragment.class.getSimpleName();
        posterSelectFragment = (WfListFragment) findFragment(tag);
        if (posterSelectFragment == null) {
            String url = poster.getUrl();
            posterSelectFragment = WfListFragment.newInstance(this.picList.size(), url);
            showFragment(posterSelectFragment, R.id.c6, tag, false);
        }
        posterSelectFragment.listener = new WfListFragment.ItemSelectListener() {
            @Override
            public void onIndexSelected(int index) {
                // Choosing an index opens PosterSelectActivity with the same pictures. Choosing a
                // path renders that poster in place and remembers it for the save report.
                PosterSelectActivity.startWithImages(CutpasteActivity.this, index, CutpasteActivity.this.picList);
            }

            @Override
            public void onPathSelected(String path) {
                posterPath = path;
                if (posterFragment != null) {
                    posterFragment.renderPoster(path);
                }
            }
        };
    }

    private void togglePosterSelect(boolean animate) {
        if (posterSelectFragment == null) {
            addPosterSelectFragment(poster);
        } else {
            hideFragment(posterSelectFragment, animate);
        }
    }

    private void addSizeFragment() {
        String tag = AdjustPanelFragment.class.getSimpleName();
        sizeFragment = (AdjustPanelFragment) findFragment(tag);
        if (sizeFragment == null) {
            sizeFragment = new AdjustPanelFragment();
            showFragment(sizeFragment, R.id.c5, tag, false);
        }

        // Each slider value is forwarded to both canvas types where they apply. The template
        // canvas truncates margin and offset to int (12.7 becomes 12), while the long picture
        // receives the raw float. Shadow changes affect only the template canvas.
        sizeFragment.listener = new AdjustPanelFragment.ControlListener() {
            @Override
            public void onMarginChanged(float margin) {
                if (templateFragment != null) {
                    templateFragment.setCanvasMargin((int) margin);
                }
                if (longPicFragment != null) {
                    longPicFragment.setMarginScale(margin);
                }
            }

            @Override
            public void onOffsetChanged(float offsetScale) {
                if (templateFragment != null) {
                    templateFragment.setSubCanvasMargin((int) offsetScale);
                }
                if (longPicFragment != null) {
                    longPicFragment.setSpacingScale(offsetScale);
                }
            }

            @Override
            public void onCornerRadiusChanged(float percent) {
                if (templateFragment != null) {
                    templateFragment.setCornerRadiusPercent(percent);
                }
                if (longPicFragment != null) {
                    longPicFragment.setCornerRadiusPercent(percent);
                }
            }

            @Override
            public void onShadowSizeChanged(int progress) {
                if (templateFragment != null) {
                    templateFragment.setShadowSize(progress);
                }
            }

            @Override
            public void onShadowAlphaChanged(int progress) {
                if (templateFragment != null) {
                    templateFragment.setShadowAlpha(progress);
                }
            }
        };
    }

    private void toggleSizeFragment(boolean animate) {
        if (sizeFragment == null) {
            addSizeFragment();
        } else {
            hideFragment(sizeFragment, animate);
        }
    }

    private void addBackgroundFragment() {
        String tag = PatternPanelFragment.class.getSimpleName();
        backgroundFragment = (PatternPanelFragment) findFragment(tag);
        if (backgroundFragment == null) {
            backgroundFragment = new PatternPanelFragment();
            showFragment(backgroundFragment, R.id.c3, tag, false);
        }
        backgroundFragment.listener = new PatternPanelFragment.PatternListener() {
            @Override
            public void onPatternSelected(Pattern background) {
                // The chosen pattern is kept so that saveImage can report the background type, and
                // it is applied to every non-null canvas fragment.
                pattern = background;
                if (templateFragment != null) {
                    templateFragment.applyPattern(background);
                }
                if (longPicFragment != null) {
                    longPicFragment.applyPattern(background);
                }
                if (posterFragment != null) {
                    posterFragment.applyPattern(background);
                }
            }
        };
    }

    private void toggleBackgroundFragment(boolean animate) {
        if (backgroundFragment == null) {
            addBackgroundFragment();
        } else {
            hideFragment(backgroundFragment, animate);
        }
    }

    private void addFilterFragment() {
        String tag = FilterPanelFragment.class.getSimpleName();
        filterFragment = (FilterPanelFragment) findFragment(tag);
        if (filterFragment == null) {
            filterFragment = new FilterPanelFragment();
            showFragment(filterFragment, R.id.c4, tag, false);
        }

        filterFragment.listener = new FilterPanelFragment.FilterListener() {
            @Override
            public void onFilterSelected(FilterInfo info) {
                // filterInfo and filterData are always set together here. saveImage relies on that
                // pairing when it reads filterInfo whenever filterData is non-null.
                filterInfo = info;
                // The filter's files are loaded from the same "filters/files" directory that
                // saveImage uses when it rebuilds the image paths for the save task.
                filterData = FilterLoader.loadFilterData(CutpasteActivity.this, "filters/files", info);
                if (templateFragment != null) {
                    templateFragment.applyFilter(filterData);
                }
                if (longPicFragment != null) {
                    longPicFragment.applyFilter(filterData);
                }
                if (posterFragment != null) {
                    posterFragment.applyFilter(filterData);
                }
            }
        };
    }

    private void toggleFilterFragment(boolean animate) {
        if (filterFragment == null) {
            addFilterFragment();
        } else {
            this.hideFragment(filterFragment, animate);
        }
    }

    private void addWatermarkFragment() {
        String tag = WatermarkFragment.class.getSimpleName();
        watermarkFragment = (WatermarkFragment) findFragment(tag);
        if (watermarkFragment == null) {
            watermarkFragment = new WatermarkFragment();
            showFragment(watermarkFragment, R.id.c7, tag, false);
        }

        // Watermark edits reach only the template canvas, and the watermark tab is hidden in the
        // other two modes.
        watermarkFragment.mListener = new WatermarkFragment.WatermarkListener() {
            @Override
            public void onWatermarkSelected(int position) {
                if (templateFragment != null) {
                    templateFragment.setWatermarkMode(position);
                }
            }

            @Override
            public void onTextChanged(String text) {
                if (templateFragment != null) {
                    templateFragment.setWatermarkText(text);
                }
            }

            @Override
            public void onImageChanged(String path) {
                if (templateFragment != null) {
                    templateFragment.setWatermarkImagePath(path);
                }
            }

            @Override
            public void onBgChanged(int bgColor) {
                if (templateFragment != null) {
                    templateFragment.setWatermarkBgColor(bgColor);
                }
            }
        };
    }

    private void toggleWatermarkFragment(boolean animate) {
        if (watermarkFragment == null) {
            addWatermarkFragment();
        } else {
            this.hideFragment(watermarkFragment, animate);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("HdService", "HdService onServiceConnected");
        }

        // A lost service connection while saving ends the save as a failure: the progress dialog
        // is dismissed on the UI thread and a failure result is reported.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Log.e("HdService", "HdService onServiceDisconnected");
            CutpasteActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    CutpasteActivity.this.dismissDialog();
                    AnalyticsHelper.reportEvent(CutpasteActivity.this, "saved_share_result", "失败");
                }
            });
        }
    };

    /**
     * Handed to HdService with each save task. The handler is created with the field initialiser
     * on the thread that constructs the activity and uses that thread's Looper.
     */
    private final Messenger messenger = new Messenger(new ActivityHandler(this));

    /**
     * Holds the activity only through a WeakReference. A reply that arrives after the activity is
     * gone or finishing is dropped, and onSaveFinished is not called.
     */
    static final class ActivityHandler extends Handler {
        private final WeakReference<CutpasteActivity> activityRef;

        ActivityHandler(CutpasteActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            CutpasteActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                String path = msg.getData().getString("path");
                activity.onSaveFinished(path);
            }
        }
    }

    /**
     * Shows the progress dialog, reports the picture count with the template index, the image
     * quality, the background and the filter, then binds HdService before building the canvas for
     * the current mode.
     */
    private void saveImage() {
        super.showDialog();
        if (picList != null) {
            AnalyticsHelper.reportEvent(this, "edit_save_pic_template_used", picList.size() + "-" + templateIndex);
        }
        // A quality of 0 is reported with one label, and any other value with a second label.
        if (UserPrefs.getImageQuality(this) == 0) {
            AnalyticsHelper.reportEvent(this, "edit_save_pic_px_choose", "一般");
        } else {
            AnalyticsHelper.reportEvent(this, "edit_save_pic_px_choose", "高清");
        }
        if (pattern != null) {
            // A pattern with both a start and an end colour gets one label, and one with only a
            // start colour gets another. The background image name is reported separately whenever
            // it is non-empty.
            if (pattern.getStartColor() != null && !"".equals(pattern.getStartColor())
                    && pattern.getEndColor() != null && !"".equals(pattern.getEndColor())) {
                AnalyticsHelper.reportEvent(this, "edit_save_pic_bg_color_used", "渐变");
            } else if (pattern.getStartColor() != null && !"".equals(pattern.getStartColor())) {
                AnalyticsHelper.reportEvent(this, "edit_save_pic_bg_color_used", "纯色");
            }
            if (pattern.getBackgroundImg() != null && !"".equals(pattern.getBackgroundImg())) {
                AnalyticsHelper.reportEvent(this, "edit_save_pic_bg_used", pattern.getBackgroundImg());
            }
        }
        if (filterData != null) {
            AnalyticsHelper.reportEvent(this, "edit_save_pic_filter_used", filterData.getName());
        }
        // The service is bound again on each save, while onDestroy unbinds it once.
        HdService.bindHdService(this, serviceConnection);
        HdCanvas canvas = null;
        ViewGroup container = null;
        if (layoutType == 1) {
            canvas = longPicFragment.buildHdCanvas();
            container = longPicFragment.scrollView;
        } else if (layoutType == 0) {
            canvas = templateFragment.createHdCanvas();
            container = templateFragment.canvasRoot;
        } else if (layoutType == 2) {
            try {
                MobclickAgent.onEvent(this, "edit_save_post");
            } catch (Exception e) {
            }
            if (posterPath != null) {
                reportPosterId(posterPath);
            } else if (poster != null) {
                AnalyticsHelper.reportEvent(PinsApplication.instance, "304", poster.getId());
            }
            canvas = posterFragment.buildHdCanvas();
            container = posterFragment.container;
        }
        // No canvas was produced, so the dialog is closed and the save button re-enabled here,
        // because onSaveFinished will not run.
        if (canvas == null) {
            dismissDialog();
            this.saveButton.setEnabled(true);
            return;
        }
        // The copy is what the HD task receives. If cloning throws, filterCopy stays null and the
        // task still starts with a null filter.
        FilterData filterCopy = null;
        if (this.filterData != null) {
            try {
                filterCopy = this.filterData.copy();
            } catch (CloneNotSupportedException e) {
            }

            String uri = this.filterInfo.getLutImage();
            String path;
            if (!TextUtils.isEmpty(uri) && this.filterData.getLutImage() != null) {
                // The LUT path is built as "filters/files/" plus the MD5 of the LUT URI plus
                // ".wf". The copy drops its loaded LUT image and carries this relative path
                // instead.
                path = "filters/files/" + Md5Util2.md5(uri) + ".wf";
                if (filterCopy != null) {
                    filterCopy.setLutImage(null);
                    filterCopy.setLutImagePath(path);
                }
            }

            uri = this.filterInfo.getBlendImage();
            // The blend image is handled the same way: replaced by a path derived from the MD5 of
            // its URI, when both the URI and the loaded image are present.
            if (!TextUtils.isEmpty(uri) && this.filterData.getBlendImage() != null) {
                path = "filters/files/" + Md5Util2.md5(uri) + ".wf";
                if (filterCopy != null) {
                    filterCopy.setBlendImage(null);
                    filterCopy.setBlendImagePath(path);
                }
            }
        }

        HdService.startHdTask(this, this.messenger, canvas, filterCopy, "filter");
    }

    /**
     * Runs on the handler's thread once the HD task reports the saved file path. It clears the
     * poster cache in poster mode, registers the file with the media scanner, opens SaveActivity,
     * then dismisses the dialog and re-enables the save button.
     */
    private void onSaveFinished(String path) {
        if (layoutType == 2 && posterFragment != null) {
            posterFragment.clearPosterCache();
        }
        AnalyticsHelper.reportEvent(this, "saved_share_result", "成功");
        PhotoDirectoryLoader.scanFile(this, path);
        SaveActivity.start(this, path);
        dismissDialog();
        saveButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1011, a successful result syncs the stored ids and refreshes the panels
        // through onVerified, and any other result restarts verification asynchronously.
        if (requestCode == 1011) {
            if (resultCode == RESULT_OK) {
                PaymentValidator.syncStoredIds(this);
                this.onVerified();
            } else {
                requestPermission();
            }
        }
    }

    private void requestPermission() {
        try {
            // Passes this activity as the VerifyCallback, so a later success arrives in
            // onVerified. Any exception thrown while starting is swallowed.
            PaymentValidator.verifyAsync(this, this,
                    PinsStrings.titleText, PinsStrings.descriptionText);
        } catch (Exception e) {
        }

    }

    /**
     * Refreshes the locked and premium markers in the panels, then shows the binding dialog when
     * checkBinding says so and requests bind info. Any exception stops the remaining steps without
     * surfacing.
     */
    @Override
    public final void onVerified() {
        try {
            resetFragments();
            if (UserPrefs.checkBinding(this)) {
                UserPrefs.showBindingDialog(this);
            }

            UserPrefs.requestBindInfo();
        } catch (Exception e) {
        }

    }

    private void resetFragments() {
        // Only the panels of the current layout type exist
        if (templateListFragment != null) {
            templateListFragment.canvasAdapter.refreshUnlockState();
        }
        if (filterFragment != null) {
            filterFragment.filterAdapter.refreshVip();
        }
        if (backgroundFragment != null) {
            backgroundFragment.imageAdapter.refreshVip();
        }
        if (posterSelectFragment != null) {
            posterSelectFragment.adapter.refreshUnlocked();
        }
    }
}
