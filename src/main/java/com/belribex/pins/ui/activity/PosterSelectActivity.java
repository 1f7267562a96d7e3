/*
 * Lets the user pick a poster from category tabs loaded from the server, in a mode set by
 * whichever start method launched it. onCreate reads the intent extras and builds a small download
 * pool in initData. loadPosterConfig then fills configList, which drives both the tab indicator
 * and one PosterCategoryFragment per category in the ViewPager. In mode 0, choosing a poster shows
 * a PhotoPickerFragment over the pages, and back hides that first. In any other mode, the poster
 * is posted on EventBus and CutpasteActivity opens with the image paths. All category fragments
 * share the executor, which onDestroy shuts down.
 */
package com.belribex.pins.ui.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.pins.AppFragment;
import com.belribex.pins.ApiResultCallback;
import com.belribex.pins.BaseActivity;
import com.belribex.pins.CameraApi;
import com.belribex.pins.ColorTitleView;
import com.belribex.pins.CutpasteActivity;
import com.belribex.pins.DensityUtil;
import com.belribex.pins.DrawableFactory;
import org.greenrobot.eventbus.EventBus;
import com.belribex.pins.FragmentListAdapter;
import com.belribex.pins.FragmentTxn;
import com.belribex.pins.FragmentTxnManager;
import com.belribex.pins.IndicatorBinder;
import com.belribex.pins.IndicatorLine;
import com.belribex.pins.IndicatorTitle;
import com.belribex.pins.LineIndicator;
import com.belribex.pins.NavigatorAdapter;
import com.belribex.pins.PhotoPickerFragment;
import com.belribex.pins.PosterCategoryFragment;
import com.belribex.pins.PosterHolder;
import com.belribex.pins.PosterNavigator;
import com.belribex.pins.TitleView;
import com.belribex.pins.api.entity.ApiResult;
import com.belribex.pins.api.entity.PinsPosterConfigResult;
import com.belribex.pins.api.entity.PinsPosterResult;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class PosterSelectActivity extends BaseActivity {

    private static final String TAG = "PosterSelectActivity";
    /**
     * Holds only entries with a non-null id and name, in server order. A position in this list
     * matches both the tab index and the page index in fragmentList.
     */
    private List<PinsPosterConfigResult.ConfigBean> configList;

    private List<AppFragment> fragmentList;
    private FragmentTxnManager fragmentManager;
    private FragmentListAdapter pagerAdapter;
    private NavigatorAdapter indicatorAdapter;
    private ExecutorService executor;

    private String ppcId = null;
    private String ppId = null;
    /**
     * These keep their defaults when an extra is missing; start leaves layoutNum at 0 and
     * imagePaths null.
     */
    private int layoutNum = 0;
    private int type = 0;
    private List<String> imagePaths;

    private int screenWidth;

    /**
     * True while the picker fragment is visible; onBackPressed uses it to decide between hiding
     * the picker and leaving.
     */
    private boolean isPosterShown;
    private PhotoPickerFragment posterFragment;

    View titleBar;
    MagicIndicator indicator;
    ViewPager viewPager;
    ImageView backButton;

    /**
     * Mode 0: passes the category and poster ids, then applies slideVertical with true after
     * starting.
     */
    public static void start(final Activity activity, final String configId, final String posterId) {
        final Intent it = new Intent(activity, PosterSelectActivity.class);
        it.putExtra("ppc_id", configId);
        it.putExtra("pp_id", posterId);
        it.putExtra("type", 0);
        activity.startActivity(it);
        slideVertical(activity, true);
    }

    /**
     * Mode 1: imagePaths are later handed to CutpasteActivity when a poster is chosen.
     */
    public static void startWithImages(final Activity activity, final int layoutNum, final ArrayList<String> imagePaths) {
        final Intent it = new Intent(activity, PosterSelectActivity.class);
        it.putExtra("layout_num", layoutNum);
        it.putExtra("img_list", imagePaths);
        it.putExtra("type", 1);
        activity.startActivity(it);
        slideVertical(activity, true);
    }

    /**
     * Overriding finish means every way of closing, including the default back handling, gets the
     * same slideVertical call with false.
     */
    @Override
    public void finish() {
        super.finish();
        slideVertical(this, false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        fragmentManager = getTxnManager();
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        initViews();
        initData();
        // Must run after initViews and initData, because the reply uses the indicator, the
        // adapters, ppcId, type and the executor.
        loadPosterConfig();
    }

    @Override
    protected final void initViews() {
        titleBar = findViewById(R.id.cu);
        indicator = (MagicIndicator) findViewById(R.id.ct);
        viewPager = (ViewPager) findViewById(R.id.jd);
        backButton = (ImageView) findViewById(R.id.d3);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                onBackPressed();
            }
        });

        configList = new ArrayList<>();
        DrawableFactory.gradientBuilder()
                .setGradient(GradientDrawable.Orientation.TOP_BOTTOM, "#fff7fb", "#ffffff")
                .applyTo(titleBar);
        final PosterNavigator navigator = new PosterNavigator(this);
        // Reads configList live, so adding entries and calling notifyDataSetChanged is enough to
        // rebuild the tabs. Tapping a tab moves the pager to the same index.
        indicatorAdapter = new NavigatorAdapter() {

            @Override
            public final int getCount() {
                return configList == null ? 0 : configList.size();
            }

            @Override
            public final IndicatorTitle getTitleView(final Context context, final int index) {
                final TitleView title = new ColorTitleView(context);
                title.setText(configList.get(index).getName());
                title.setTextSize(13f);
                title.setNormalColor(getResources().getColor(R.color.c1));
                title.setSelectedColor(getResources().getColor(R.color.c2));
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return title;
            }

            @Override
            public final IndicatorLine getIndicator(final Context context) {
                final LineIndicator indicator = new LineIndicator(context);
                indicator.setColors(getResources().getColor(R.color.c0));
                return indicator;
            }
        };
        navigator.setAdapter(indicatorAdapter);
        indicator.setNavigator(navigator);

        fragmentList = new ArrayList<>();
        pagerAdapter = new FragmentListAdapter(getTxnManager(), fragmentList);

        // Keeps up to four pages on each side of the current one alive, so nearby categories are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        IndicatorBinder.bind(indicator, viewPager);
    }

    @Override
    protected final void initData() {
        final Intent it = getIntent();
        if (it != null) {
            ppcId = it.getStringExtra("ppc_id");
            ppId = it.getStringExtra("pp_id");
            layoutNum = it.getIntExtra("layout_num", 0);
            imagePaths = it.getStringArrayListExtra("img_list");
            type = it.getIntExtra("type", 0);
        }

        // The pool is sized by CPU count, capped at 4, so 8 cores give 4 threads and 2 cores give
        // 2. Core size equals max size and the queue is unbounded, so extra tasks wait. Idle
        // threads still exit after 60 seconds.
        int maxPoolSize = getCpuCount();
        if (maxPoolSize > 4) {
            maxPoolSize = 4;
        }
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                maxPoolSize, maxPoolSize, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        this.executor = executor;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts running downloads and drops queued ones. The executor always exists here,
        // because initData creates it during onCreate.
        executor.shutdownNow();
    }

    private void loadPosterConfig() {
        CameraApi.getBaseUrlRequest(this, "getPosterConfig.php")
                .tag(this)
                .execute(new ApiResultCallback<ApiResult<PinsPosterConfigResult>>(ApiResult.class, this) {
            @Override
            public final void onDataLoaded(final ApiResult response) {
                handleResult(response);
            }

            private void handleResult(final ApiResult<PinsPosterConfigResult> result) {
                final PinsPosterConfigResult resultData = result.getData();
                if (resultData != null) {
                    showConfigs(resultData);
                }
            }
        });
    }

    /**
     * Estimates the tab strip width as name length times the text size plus a gap per tab. At a
     * density of 2 the text size is 26px and the gap is 40px, so five four-character names give 5
     * × (4 × 26 + 40) = 720px. On a 1080px screen that is below 1040, so adjust mode is turned on.
     */
    private void showConfigs(final PinsPosterConfigResult resultData) {
        final List<PinsPosterConfigResult.ConfigBean> list = resultData.getList();
        if (list != null && list.size() > 0) {
            final float textSize = DensityUtil.dpToPx(this, 13.f);
            final float diffSize = DensityUtil.dpToPx(this, 20.f);
            float sumWidth = 0f;
            for (final PinsPosterConfigResult.ConfigBean bean : list) {
                if (bean != null) {
                    final String configId = bean.getPpcId();
                    final String configName = bean.getName();
                    if (configId != null && configName != null) {
                        configList.add(bean);
                        sumWidth += (configName.length() * textSize + diffSize);
                    }
                }
            }
            if (configList.size() > 0) {
                if (sumWidth > screenWidth - diffSize) {
                    ((PosterNavigator) indicator.getNavigator()).setAdjustMode(false);
                } else {
                    ((PosterNavigator) indicator.getNavigator()).setAdjustMode(true);
                }
                // Tabs and pages are created only when at least one entry passed the filter;
                // otherwise both stay empty.
                indicatorAdapter.notifyDataSetChanged();
                createPosterPages();
            }
        }
    }

    /**
     * Creates one fragment per configList entry. Each fragment shares the executor and gets a
     * listener that branches on type. focusIndex records the entry whose id matches ppcId; the
     * last match wins, and with no match the pager stays on the first page.
     */
    private void createPosterPages() {
        int focusIndex = -1;
        for (int i = 0; i < configList.size(); i++) {
            final PinsPosterConfigResult.ConfigBean bean = configList.get(i);
            final String configId = bean.getPpcId();
            final List<String> scaleList = bean.getScale();
            if (ppcId != null && configId != null && ppcId.equals(configId)) {
                focusIndex = i;
            }

            final PosterCategoryFragment fragment = PosterCategoryFragment.newInstance(configId, ppId, layoutNum, type, scaleList);
            fragment.downloadExecutor = executor;
            fragment.listener = new PosterCategoryFragment.OnPosterSelectListener() {
                @Override
                public final void onPosterSelected(final PinsPosterResult.PosterBean bean) {
                    if (type == 0) {
                        showPosterFragment(bean);
                    } else {
                        EventBus.getDefault().post(new PosterHolder(bean));
                        // imagePaths came from getStringArrayListExtra, so the cast holds when it
                        // is non-null.
                        CutpasteActivity.startPoster(PosterSelectActivity.this, (ArrayList<String>) imagePaths, bean);
                    }
                }
            };
            fragmentList.add(fragment);
        }

        pagerAdapter.notifyDataSetChanged();
        if (ppcId != null && focusIndex >= 0) {
            if (fragmentList.size() > focusIndex) {
                viewPager.setCurrentItem(focusIndex, false);
            }
        }
    }

    /**
     * Counts entries named cpu followed by a single digit, so cpu0 to cpu7 gives 8. Any exception
     * returns 1, including the NullPointerException raised when listFiles returns null.
     */
    private int getCpuCount() {
        try {
            final class CpuFileFilter implements FileFilter {
                @Override
                public final boolean accept(final File pathname) {
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }
            return new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter()).length;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * The picker is created once and added to the container, then reused through show.
     * executePendingTransactions applies the commit at once, so the fragment is attached before
     * setPoster runs.
     */
    private void showPosterFragment(final PinsPosterResult.PosterBean bean) {
        isPosterShown = true;
        final FragmentTxn t = fragmentManager.beginTransaction();
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (posterFragment == null) {
            posterFragment = new PhotoPickerFragment();
            posterFragment.mode = 2;
            t.add(R.id.e9, posterFragment);
        }
        t.show(posterFragment);
        t.commit();
        fragmentManager.executePendingTransactions();
        posterFragment.setPoster(bean);
    }

    /**
     * Clears the selection before hiding. The fragment stays in the manager for the next show.
     * This is only reached while isPosterShown is true, so posterFragment has already been
     * created.
     */
    private void hidePosterFragment() {
        posterFragment.clearSelection();
        final FragmentTxn t = fragmentManager.beginTransaction();
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        t.hide(posterFragment);
        t.commit();
        isPosterShown = false;
    }

    @Override
    public void onBackPressed() {
        if (isPosterShown) {
            hidePosterFragment();
        } else {
            super.onBackPressed();
        }
    }
}
