/*
 * A fragment that shows posters in a two-column staggered grid. Posters are fetched 50 per page
 * from getPoster.php and filtered by ppcId, layoutNum and the chosen aspect ratio. Ratio buttons
 * appear only for ratios listed in the arguments; picking one resets paging and reloads. A locked
 * poster opens PosterDialogActivity, and an OK result from it continues with the download.
 * Downloads run on downloadExecutor and report progress and outcome as messages to
 * DownloadHandler, which updates the shared posters list and the adapter. Each loaded page also
 * deletes stale cached .wf files for the posters it contains.
 */
package com.belribex.pins;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.pintucam.R;
import com.belribex.pins.api.entity.ApiResult;
import com.belribex.pins.api.entity.PinsPosterResult;
import com.belribex.pins.ui.activity.PosterDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import org.greenrobot.eventbus.EventBus;

public class PosterCategoryFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "axg";
    /**
     * The selected ratio, for example "3:4", sent as the scale parameter. It stays null until
     * selectScale runs.
     */
    private String scale;
    /**
     * The ratios allowed by the arguments. They decide which ratio buttons are visible and which
     * one is selected first.
     */
    private List<String> scales;
    /**
     * Assigned from outside; startDownload submits work only when this is non-null.
     */
    public ExecutorService downloadExecutor;
    /**
     * The poster id to scroll to once it appears in a loaded page. A pull-to-refresh clears it.
     */
    private String selectedId;
    private String ppcId;
    private int layoutNum = 0;
    private int type = 0;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Sized once to the span count and refilled on every scroll callback.
     */
    private int[] lastPositions;
    /**
     * The furthest visible adapter position across both columns, used by the load-more check.
     */
    private int lastItemPosition = 0;
    private int scrollState = 0;
    /**
     * The 1-based page index of the next request. It rises only after a non-empty page arrives.
     */
    private int page = 1;
    /**
     * Becomes false once a response holds fewer than 50 posters, which stops scroll-triggered
     * loading.
     */
    private boolean hasMore = true;
    /**
     * True while a request is in flight, so scrolling does not start a second load.
     */
    private boolean loading;
    private SwipeRefreshLayout refreshLayout;
    private List<PinsPosterResult.PosterBean> posters;
    private PosterGridAdapter adapter;
    private DownloadHandler handler;

    /**
     * The locked poster whose unlock dialog is open. onActivityResult downloads it on success.
     */
    private PinsPosterResult.PosterBean pendingPoster;
    private int lastSelectedIndex = -1;
    ImageView backButton;
    private RecyclerView recyclerView;
    ImageView ratio1x1Button;
    ImageView ratio3x4Button;
    ImageView ratio4x3Button;
    ImageView ratio9x16Button;
    /**
     * Receives posters chosen through the use action when they are free or unlocked.
     */
    public OnPosterSelectListener listener;

    /**
     * scale must be an ArrayList or null, because it is cast for putStringArrayList.
     */
    public static PosterCategoryFragment newInstance(String ppcId, String selectedId, int layoutNum, int type, List<String> scale) {
        PosterCategoryFragment fragment = new PosterCategoryFragment();
        Bundle args = new Bundle();
        args.putString("ppcId", ppcId);
        args.putString("selectedId", selectedId);
        args.putInt("layoutNum", layoutNum);
        args.putInt("type", type);
        args.putStringArrayList("scale", (ArrayList<String>) scale);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.b_, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(100);
        handler.removeMessages(200);
        handler.removeMessages(300);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new DownloadHandler(this);
        page = 1;
        hasMore = true;
        initViews(view);
        initData();
    }

    @Override
    protected final void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.hp);
        recyclerView = (RecyclerView) view.findViewById(R.id.g_);
        backButton = (ImageView) view.findViewById(R.id.d3);
        ratio1x1Button = (ImageView) view.findViewById(R.id.d6);
        ratio3x4Button = (ImageView) view.findViewById(R.id.d7);
        ratio4x3Button = (ImageView) view.findViewById(R.id.d8);
        ratio9x16Button = (ImageView) view.findViewById(R.id.d9);

        setupRatioImages();
        backButton.setOnClickListener(this);
        ratio1x1Button.setOnClickListener(this);
        ratio3x4Button.setOnClickListener(this);
        ratio4x3Button.setOnClickListener(this);
        ratio9x16Button.setOnClickListener(this);

        // The adapter gets this same list instance. handlePosterResult and DownloadHandler then
        // change it in place and notify the adapter.
        posters = new ArrayList<>();
        adapter = new PosterGridAdapter(getActivity(), posters);
        adapter.listener = new PosterGridAdapter.PosterListener() {
            @Override
            public final void onPosterUse(PinsPosterResult.PosterBean poster) {
                // The analytics tag joins the category and poster ids, for example "12-345".
                String tag = ppcId + "-" + poster.getId();
                AnalyticsHelper.reportEvent(getActivity(), "post_item_click", tag);

                adapter.refreshUnlockState();
                // A poster whose free value is "0" counts as locked while adapter.unlocked,
                // refreshed just above, is false. It is kept in pendingPoster and the dialog opens
                // instead of selecting it.
                if (poster.getFree().equals("0") && !adapter.unlocked) {
                    pendingPoster = poster;
                    PosterDialogActivity.start(PosterCategoryFragment.this, poster.getId(), type);
                    return;
                }
                if (listener != null) {
                    listener.onPosterSelected(poster);
                }
            }

            @Override
            public final void onPosterDownload(PinsPosterResult.PosterBean poster) {
                adapter.refreshUnlockState();
                if (poster.getFree().equals("0") && !adapter.unlocked) {
                    pendingPoster = poster;
                    PosterDialogActivity.start(PosterCategoryFragment.this, poster.getId(), type);
                    return;
                }
                // Fixed event id with the poster id. onActivityResult sends the same event before
                // its download.
                AnalyticsHelper.reportEvent(PinsApplication.instance, "303", poster.getId());
                startDownload(poster);
            }
        };

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the frequent notifyItemChanged calls from progress updates redraw
        // rows in place instead of animating them.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if (hasMore) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    int itemCount = lm.getChildCount();
                    // For example, with a total item count of 100, a load starts once the list is
                    // idle and lastItemPosition reaches 95. The itemCount > 0 check skips a list
                    // with nothing attached.
                    int totalCount = lm.getItemCount();
                    // Load the next page once the list has come to rest near its end
                    if (itemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastItemPosition >= totalCount - 5 && !loading) {
                        loadPosters(ppcId, layoutNum, scale, false);
                    }
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (lastPositions == null) {
                    lastPositions = new int[gridLayoutManager.getSpanCount()];
                }
                gridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // Staggered columns end at different positions, so the maximum is taken; for
                // example {17, 18} gives 18.
                lastItemPosition = maxOf(lastPositions);
            }
        });
        // Wraps the grid adapter so that a blank 98dp footer follows the last poster.
        HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(adapter);
        View footerView = new View(getActivity());
        footerView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getActivity(), 98.0f)));
        headerFooterAdapter.setFooterView(footerView);
        recyclerView.setAdapter(headerFooterAdapter);
        refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.bz));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Pull-to-refresh resets paging and scroll tracking and clears selectedId so that
                // no earlier selection is scrolled to. refresh=true makes the response replace the
                // list.
                page = 1;
                lastItemPosition = 0;
                scrollState = 0;
                hasMore = true;
                selectedId = null;
                loadPosters(ppcId, layoutNum, scale, true);
            }
        });
    }

    @Override
    protected final void initData() {
        if (getArguments() != null) {
            selectedId = getArguments().getString("selectedId");
            ppcId = getArguments().getString("ppcId");
            layoutNum = getArguments().getInt("layoutNum", 0);
            type = getArguments().getInt("type", 0);
            scales = getArguments().getStringArrayList("scale");

            // A null ppcId becomes "" because it is sent as a parameter and joined into analytics
            // tags.
            if (ppcId == null) {
                ppcId = "";
            }

            if (scales != null && scales.size() > 0) {
                updateRatioVisibility();
                // 9:16 is preferred when a poster id was preselected and that ratio is offered;
                // otherwise the first listed ratio is used. selectScale then makes the first
                // request.
                if (selectedId != null && scales.contains("9:16")) {
                    selectScale("9:16");
                } else {
                    selectScale(scales.get(0));
                }
            } else {
                // Without ratio arguments, the buttons stay hidden and the first page loads with a
                // null scale.
                loadPosters(ppcId, layoutNum, scale, false);
            }
        }
    }

    /**
     * Gives each ratio button a state-list drawable built from two images. All four start hidden
     * until updateRatioVisibility shows the allowed ones.
     */
    private void setupRatioImages() {
        DrawableFactory.StateListDrawableBuilder builder1x1 = DrawableFactory.stateListBuilder();
        builder1x1.defaultDrawable = getResources().getDrawable(R.drawable.cx);
        builder1x1.addState(getResources().getDrawable(R.drawable.cy)).applyTo(ratio1x1Button);

        DrawableFactory.StateListDrawableBuilder builder3x4 = DrawableFactory.stateListBuilder();
        builder3x4.defaultDrawable = getResources().getDrawable(R.drawable.cz);
        builder3x4.addState(getResources().getDrawable(R.drawable.d0)).applyTo(ratio3x4Button);

        DrawableFactory.StateListDrawableBuilder builder4x3 = DrawableFactory.stateListBuilder();
        builder4x3.defaultDrawable = getResources().getDrawable(R.drawable.d1);
        builder4x3.addState(getResources().getDrawable(R.drawable.d2)).applyTo(ratio4x3Button);

        DrawableFactory.StateListDrawableBuilder builder9x16 = DrawableFactory.stateListBuilder();
        builder9x16.defaultDrawable = getResources().getDrawable(R.drawable.d3);
        builder9x16.addState(getResources().getDrawable(R.drawable.d4)).applyTo(ratio9x16Button);

        ratio1x1Button.setVisibility(View.GONE);
        ratio3x4Button.setVisibility(View.GONE);
        ratio4x3Button.setVisibility(View.GONE);
        ratio9x16Button.setVisibility(View.GONE);
    }

    private void updateRatioVisibility() {
        ratio1x1Button.setVisibility(scales.contains("1:1") ? View.VISIBLE : View.GONE);
        ratio3x4Button.setVisibility(scales.contains("3:4") ? View.VISIBLE : View.GONE);
        ratio4x3Button.setVisibility(scales.contains("4:3") ? View.VISIBLE : View.GONE);
        ratio9x16Button.setVisibility(scales.contains("9:16") ? View.VISIBLE : View.GONE);
    }

    private void selectScale(String newScale) {
        // Picking the ratio that is already active does nothing, so tapping a selected button does
        // not reload.
        if (newScale.equals(scale)) {
            return;
        }
        scale = newScale;
        ratio1x1Button.setSelected(false);
        ratio3x4Button.setSelected(false);
        ratio4x3Button.setSelected(false);
        ratio9x16Button.setSelected(false);
        // An unrecognised ratio leaves every button unselected but still triggers the reload
        // below.
        switch (newScale) {
            case "1:1":
                ratio1x1Button.setSelected(true);
                break;
            case "3:4":
                ratio3x4Button.setSelected(true);
                break;
            case "4:3":
                ratio4x3Button.setSelected(true);
                break;
            case "9:16":
                ratio9x16Button.setSelected(true);
                break;
        }
        page = 1;
        hasMore = true;
        // refresh=true clears the old posters only when the new page arrives, so the previous grid
        // stays visible until then.
        loadPosters(ppcId, layoutNum, scale, true);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only for request code 100 with RESULT_OK (-1) while a locked poster is
        // pending.
        if (resultCode != -1 || requestCode != 100 || pendingPoster == null) {
            return;
        }
        int position = posters.indexOf(pendingPoster);
        // The pending poster may be gone if the list was reloaded while the dialog was open. In
        // that case a status toast appears instead of a download.
        if (position < 0 || position >= posters.size()) {
            ToastHelper.showStatusToast(getActivity());
            return;
        }
        layoutManager.scrollToPosition(position);
        AnalyticsHelper.reportEvent(PinsApplication.instance, "303", pendingPoster.getId());
        startDownload(pendingPoster);
    }

    /**
     * Requests page number `page` with 50 items. That count matches the 50 in handlePosterResult's
     * end-of-data check. loading stays true until onFinish, whatever the outcome.
     */
    private void loadPosters(String ppcId, int layoutNum, String scale, boolean refresh) {
        Map<String, String> params = new HashMap<>();
        params.put("ppcId", ppcId);
        params.put("layoutNum", String.valueOf(layoutNum));
        params.put("index", String.valueOf(page));
        params.put("count", "50");
        params.put("scale", scale);
        loading = true;

        CameraApi.getBaseUrlRequest(getActivity(), "getPoster.php")
                .params(params)
                .tag(this)
                .execute(new ApiResultCallback<ApiResult<PinsPosterResult>>(ApiResult.class, this) {
                    @Override
                    public final void onDataLoaded(ApiResult o) {
                        handleResult(o);
                    }

                    @Override
                    public final void onRequestStart(BaseHttpRequest request) {
                    }

                    @Override
                    public final void onFinish() {
                        super.onFinish();
                        loading = false;
                        // Stops the refresh spinner for refresh requests even when the request
                        // failed and handlePosterResult never ran.
                        if (refresh) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    // A response without data leaves the list and the page counter unchanged.
                    private void handleResult(ApiResult<PinsPosterResult> result) {
                        PinsPosterResult data = result.getData();
                        if (data != null) {
                            handlePosterResult(data, refresh);
                        }
                    }
                });
    }

    /**
     * Appends one page of posters, or replaces the list when refresh is set. It advances the page
     * counter, records the last position that matches selectedId, prunes stale cache files, then
     * redraws and scrolls to the match.
     */
    private void handlePosterResult(PinsPosterResult result, boolean refresh) {
        if (result != null) {
            if (refresh) {
                posters.clear();
            }

            List<PinsPosterResult.PosterBean> list = result.getList();
            int foundIndex = -1;

            if (list != null && list.size() > 0) {
                page++;
                // The poster directory is listed once per page and shared by every
                // deleteStaleFiles call below.
                List<String> wfFiles = findWfFiles();

                for (int i = 0; i < list.size(); i++) {
                    PinsPosterResult.PosterBean poster = list.get(i);
                    if (poster != null) {
                        posters.add(poster);
                        if (selectedId != null) {
                            String pid = poster.getId();
                            if (pid != null && pid.equals(selectedId)) {
                                // A duplicate id keeps the last match, because later posters
                                // overwrite foundIndex.
                                foundIndex = posters.size() - 1;
                            }
                        }
                        deleteStaleFiles(poster, wfFiles);
                    }
                }
            }

            // For example, a page of 37 posters, or a null list, marks the end of the data.
            // Exactly 50 leaves hasMore true, so one more request may return an empty page.
            if (list == null || list.size() < 50) {
                hasMore = false;
            }

            adapter.notifyDataSetChanged();

            if (foundIndex >= 0 && foundIndex < adapter.getItemCount()) {
                recyclerView.smoothScrollToPosition(foundIndex);
            }
        }

        if (refresh) {
            refreshLayout.setRefreshing(false);
        }
    }

    // Deletes cached .wf files of this poster whose md5 no longer matches the poster's md5
    private static void deleteStaleFiles(PinsPosterResult.PosterBean poster, List<String> fileList) {
        if (fileList == null || fileList.size() <= 0) {
            return;
        }
        String url = poster.getUrl();
        String remoteId = poster.getId();
        String md5 = poster.getMd5();
        if (url == null || remoteId == null || md5 == null) {
            return;
        }
        // The layout number is the single character right after the URL's last slash; for example
        // ".../3x.png" gives 3. A non-digit or zero leaves 0, and the method returns without
        // deleting anything.
        int slashPos = url.lastIndexOf("/");
        int layoutNum = 0;
        if (slashPos > 0 && slashPos < url.length() - 2) {
            String numStr = url.substring(slashPos + 1, slashPos + 2);
            try {
                layoutNum = Integer.parseInt(numStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (layoutNum <= 0) {
            return;
        }
        // For example, layout 3 and poster 77 give the prefix "3_77".
        String prefix = layoutNum + "_" + remoteId;
        for (String filePath : fileList) {
            if (filePath == null) {
                continue;
            }
            int lastSlash = filePath.lastIndexOf("/");
            if (lastSlash < 0 || lastSlash >= filePath.length() - 1) {
                continue;
            }
            // The file name is split at its last underscore. "3_77_ab12.wf" gives the prefix
            // "3_77" and the md5 part "ab12", which is the text before the first dot after that
            // underscore.
            String fileName = filePath.substring(lastSlash + 1, filePath.length());
            int lastUnderscore = fileName.lastIndexOf("_");
            if (lastUnderscore < 0 || lastUnderscore >= fileName.length()) {
                continue;
            }
            String namePrefix = fileName.substring(0, lastUnderscore);
            String infoPart = fileName.substring(lastUnderscore + 1, fileName.length());
            int dotPos = infoPart.indexOf(".");
            if (dotPos < 0 || dotPos >= fileName.length()) {
                continue;
            }
            String fileMd5 = infoPart.substring(0, dotPos);
            // Only files of this poster and layout whose md5 part differs from the poster's
            // current md5 are deleted. A matching md5 keeps the file.
            if (namePrefix.equals(prefix) && !fileMd5.equals(md5)) {
                File f = new File(filePath);
                if (f.exists()) {
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the full paths of the .wf files in the poster directory. It returns null when the
     * directory is missing, empty or holds none, and deleteStaleFiles treats null as nothing to
     * do.
     */
    private List<String> findWfFiles() {
        String dirPath = AppDirs.getPosterDir(getActivity()).getAbsolutePath();
        File dir = new File(dirPath);
        List<String> result = null;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    String filePath = file.getPath();
                    if (filePath.endsWith(".wf")) {
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(filePath);
                    }
                }
            }
        }
        return result;
    }

    private void startDownload(PinsPosterResult.PosterBean poster) {
        final String downloadUrl = poster.getUrl();
        if (downloadUrl == null) {
            return;
        }
        // The index is taken now and carried by every message. DownloadHandler looks the poster up
        // by this index, and an index of -1 is ignored there.
        final int position = posters.indexOf(poster);
        final String destDir = AppDirs.getPosterDir(getActivity()).getAbsolutePath();
        // The saved file takes the last path segment of the URL and overwrites any file of that
        // name in the poster directory.
        final String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        poster.setDownloading(true);
        poster.setProgress(0);

        // Marks the row as downloading at 0% at once, before any network work starts.
        if (position >= 0 && position < posters.size()) {
            posters.set(position, poster);
            adapter.notifyItemChanged(position);
        }

        if (downloadExecutor != null) {
            downloadExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    downloadFile(position, downloadUrl, destDir, fileName);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.d3) {
            // The back button hands control to the activity's back handling; the other ids pick a
            // ratio.
            getActivity().onBackPressed();
        } else {
            switch (id) {
                case R.id.d6:
                    selectScale("1:1");
                    break;
                case R.id.d7:
                    selectScale("3:4");
                    break;
                case R.id.d8:
                    selectScale("4:3");
                    break;
                case R.id.d9:
                    selectScale("9:16");
                    break;
            }
        }
    }

    /**
     * Runs on an executor thread and reports only through handler messages, never touching views
     * directly. Any exception ends up as a failure message.
     */
    private void downloadFile(int position, String urlStr, String destDir, String fileName) {
        InputStream inputStream;
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            conn.connect();
            inputStream = conn.getInputStream();
            int contentLength = conn.getContentLength();
            // A length of 0 or less, including an unknown length of -1, is reported as a failure,
            // because progress needs a known total.
            if (contentLength <= 0) {
                notifyDownloadFinished(position, false);
                return;
            }
            if (inputStream == null) {
                throw new RuntimeException("stream is null");
            }
            FileOutputStream fos = new FileOutputStream(destDir + "/" + fileName);
            byte[] buf = new byte[1024];
            int totalRead = 0;
            while (true) {
                int len = inputStream.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
                totalRead += len;
                // For example, 512 of 2048 bytes read gives (512/2048)*100 = 25. A progress
                // message is sent after every read of up to 1024 bytes.
                int progress = (int) (((float) totalRead / contentLength) * 100.0f);
                notifyProgress(position, progress);
            }
            fos.close();
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
            notifyDownloadFinished(position, true);
        } catch (Exception e) {
            e.printStackTrace();
            notifyDownloadFinished(position, false);
        }
    }

    private void notifyProgress(int position, int progress) {
        // Code 100 carries the row index and a 0 to 100 percentage to the handler's thread.
        Message msg = new Message();
        msg.what = 100;
        Bundle data = new Bundle();
        data.putInt("index", position);
        data.putInt("progress", progress);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private void notifyDownloadFinished(int position, boolean success) {
        Message msg = new Message();
        Bundle data = new Bundle();
        msg.setData(data);
        data.putInt("index", position);
        // Code 200 means the file was fully written; code 300 means the download failed.
        msg.what = success ? 200 : 300;
        handler.sendMessage(msg);
    }

    /**
     * Returns the largest value and expects at least one element, because it starts from
     * values[0].
     */
    private static int maxOf(int[] values) {
        int max = values[0];
        for (int v : values) {
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    /**
     * Created on the main thread in onViewCreated, so download messages are handled there. The
     * weak reference lets queued messages drop silently once the fragment has been collected.
     */
    static final class DownloadHandler extends Handler {
        WeakReference<PosterCategoryFragment> fragmentRef;

        DownloadHandler(PosterCategoryFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        // 100: progress update, 200: download finished, 300: download failed
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    handleProgress(msg);
                    break;
                case 200:
                    handleDownloadDone(msg);
                    break;
                case 300:
                    handleDownloadFailed(msg);
                    break;
            }
        }

        private void handleProgress(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            PosterCategoryFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            int position = data.getInt("index", 0);
            // Each handler method checks the index against the current list, because the list may
            // have been cleared or shortened since the download started.
            if (fragment.posters == null || fragment.posters.size() <= position || position < 0) {
                return;
            }
            PinsPosterResult.PosterBean poster = fragment.posters.get(position);
            if (poster == null) {
                return;
            }
            int progress = data.getInt("progress", 0);
            poster.setDownloading(true);
            poster.setProgress(progress);
            fragment.posters.set(position, poster);
            fragment.adapter.notifyItemChanged(position);
        }

        private void handleDownloadFailed(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            PosterCategoryFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            int position = data.getInt("index", 0);
            if (fragment.posters == null || fragment.posters.size() <= position || position < 0) {
                return;
            }
            PinsPosterResult.PosterBean poster = fragment.posters.get(position);
            if (poster == null) {
                return;
            }
            poster.setDownloading(false);
            fragment.posters.set(position, poster);
            fragment.adapter.notifyItemChanged(position);
            // Once the downloading flag is cleared so the row leaves its progress state, a status
            // toast is shown when the fragment is still attached to an activity.
            if (fragment.getActivity() != null) {
                ToastHelper.showStatusToast(fragment.getActivity());
            }
        }

        private void handleDownloadDone(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            PosterCategoryFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            int position = data.getInt("index", 0);
            if (fragment.posters == null || fragment.posters.size() <= position || position < 0) {
                return;
            }
            PinsPosterResult.PosterBean poster = fragment.posters.get(position);
            if (poster == null) {
                return;
            }
            poster.setDownloading(false);
            fragment.posters.set(position, poster);
            fragment.adapter.notifyItemChanged(position);
            // Posts a PosterDownloadedEvent on the default EventBus for subscribers elsewhere.
            // Progress is left at its last value.
            EventBus.getDefault().post(new PosterDownloadedEvent());
        }
    }

    /**
     * Implemented by the host and called from the use action only, never after a download.
     */
    public interface OnPosterSelectListener {
        void onPosterSelected(PinsPosterResult.PosterBean poster);
    }
}
