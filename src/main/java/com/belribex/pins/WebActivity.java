/*
 * Hosts an in-app browser in which a WebViewFragment supplies the WebView and this activity
 * receives its callbacks. Those callbacks drive a progress bar, set the title and decide which
 * URLs the activity handles itself. onCreate reads the url and ad extras and attaches the fragment
 * with an empty JS bridge. It then runs initViews and initData before loading the page, so the
 * views and the scheme list exist before any callback fires. URLs that handleExternalScheme
 * accepts and .apk links are kept out of the WebView; everything else loads normally.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.pintucam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览器界面
 */

public class WebActivity extends BaseActivity implements WebViewFragment.WebViewListener {

    private WebViewFragment webHelper;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private String adId;
    private int isStatAd;
    /**
     * Last progress value below 100, used to choose how the bar finishes.
     */
    private int progress;

    /**
     * Scheme strings passed to handleExternalScheme; filled in initData before the first load.
     */
    private List<String> allowedSchemes;

    @Override
    protected void initViews() {
        setTransition(true, 1);

        progressBar = (ProgressBar) findViewById(R.id.je);
        findViewById(R.id.cs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.hz);
    }

    @Override
    protected void initData() {
        // safely handled scheme
        allowedSchemes = new ArrayList<>();
        allowedSchemes.add("taobao://");
        allowedSchemes.add("tmall://");
        allowedSchemes.add("openapp.jdmobile://");

        allowedSchemes.add("intent://go/ju");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        adId = intent.getStringExtra("adId");
        isStatAd = intent.getIntExtra("isStatAd", 0);
        webHelper = WebViewFragment.newInstance(WebView.class.getName());
        // The fragment is attached before getWebView is called below.
        webHelper.attachTo(this, "BrowserFragment");
        webHelper.addJsInterface(new AppBridge(), "wecutapp");
        webHelper.listener = this;
        webView = webHelper.getWebView();

        initViews();
        initData();
        // Loading starts last, after initViews has found the progressBar and titleView that
        // onProgress and updateTitle use.
        webView.loadUrl(url);
    }

    @Override
    public void onProgress(int progress) {
        // At 100 the bar finishes quickly. If it had already passed 65, it jumps to 100 and hides
        // after 50 ms. Otherwise it steps to 65, then to 90 after 50 ms, then to 100 and hides
        // another 50 ms later, so a fast load still shows movement.
        if (progress >= 100) {
            if (this.progress > 65) {
                progressBar.setProgress(100);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 50);
            } else {
                progressBar.setProgress(65);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(90);
                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(100);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 50);
                    }
                }, 50);
            }
        } else {
            // Below 100 the bar shows the raw value and is made visible again, which re-shows it
            // when a new page starts loading.
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
            this.progress = progress;
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        updateTitle(title);
    }

    private void updateTitle(String title) {
        // Checks the activity's starting url, not the current page. Whenever that url contains one
        // of these host fragments, every page gets the same fixed title.
        if (url != null && (url.contains(".taobao.com") || url.contains(".jd.com") || url.contains(".tmall.com"))) {
            titleView.setText("商品详情");
        } else {
            titleView.setText(title);
        }
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        // Returning true keeps the WebView from loading the URL itself.
        if (webHelper.handleExternalScheme(url, allowedSchemes)) {
            return true;
        } else if (url.endsWith(".apk")) {
            // If download returns false, a toast says a download is in progress. The .apk URL is
            // consumed either way.
            if (!PinsApplication.apkDownloader.download(url)) {
                Toast.makeText(this, "正在下载中...", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view) {
        // Applies the title again once loading finishes, using the WebView's current title.
        updateTitle(view.getTitle());
    }

    // 注入网页的 JS 接口对象
    final class AppBridge {
    }


    /**
     * The extras use the same keys that onCreate reads. slideVertical is called after
     * startActivity for the entry transition.
     */
    public static void startWithAd(Activity activity, String url, String adId, int isStatAd) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("adId", adId);
        intent.putExtra("isStatAd", isStatAd);
        activity.startActivity(intent);
        slideVertical(activity, true);
    }

    public static void start(Activity activity, String url) {
        // A plain start passes an empty ad id and stat flag 0.
        startWithAd(activity, url, "", 0);
    }
}
