/*
 * Fragment that builds and owns one WebView, returns it as its view, and reports page progress,
 * titles, completion and navigation decisions to an optional WebViewListener. The WebView is
 * created in onAttach, as a subclass named in the arguments if one is given, then configured and
 * given its chrome and page clients; methods that touch webView therefore need the fragment
 * attached first. File inputs in pages go through FileChooserHelper, which starts a picker
 * activity and gets the result back through onActivityResult under a fixed request code. On
 * destroy the cache, form data and history are wiped.
 */
package com.belribex.pins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cameras.pintucam.R;

import java.lang.reflect.Constructor;
import java.util.List;

public final class WebViewFragment extends AppFragment {
    private WebView webView;
    /**
     * Public and checked on every callback, so it can be set or cleared at any time; while it is
     * null, events are not reported.
     */
    public WebViewListener listener;
    private FileChooserHelper fileChooser;
    private String acceptType;

    public interface WebViewListener {
        void onProgress(int progress);
        void onPageFinished(WebView view);
        void onReceivedTitle(String title);
        /**
         * Returning true consumes the navigation before the scheme filter in
         * shouldOverrideUrlLoading runs.
         */
        boolean shouldOverrideUrl(String url);
    }

    /**
     * The class name is stored in the arguments so setupWebView can read it on attach. Null, empty
     * or the plain WebView class name gives a standard WebView.
     */
    public static WebViewFragment newInstance(String webviewClassName) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("extra_webview_classname", webviewClassName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setupWebView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Nothing is inflated; the instance built in onAttach is returned, the same object on
        // every call.
        return webView;
    }

    private void setupWebView() {
        String webviewClassName = null;
        if (getArguments() != null) {
            webviewClassName = getArguments().getString("extra_webview_classname");
        }
        // A custom class must be a WebView subclass with a public constructor taking a Context. A
        // missing class, a missing constructor or a failed cast all fall back to a plain WebView.
        if (!TextUtils.isEmpty(webviewClassName) && !WebView.class.getName().equals(webviewClassName)) {
            try {
                Class<?> clazz = Class.forName(webviewClassName);
                Constructor<?> constructor = clazz.getConstructor(Context.class);
                webView = (WebView)constructor.newInstance(getContext());
            } catch (Exception e) {
                webView = new WebView(getContext());
            }
        } else {
            webView = new WebView(getContext());
        }
        configureSettings(webView);
        setupClients(webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pause and resume are forwarded so the WebView suspends and restarts its own work
        // together with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy. clearCache(true) also deletes cached files on disk, so the
        // next instance starts empty.
        clearCache();
        webView.clearFormData();
        webView.clearHistory();
        super.onDestroy();
    }

    private void clearCache() {
        webView.clearCache(true);
    }

    /**
     * Settings are gated by SDK level: some are applied only from a level upward, others only
     * below one. Wide viewport with overview mode lays pages out zoomed out to the screen width.
     */
    private static void configureSettings(WebView webView) {
        final int SDK_VER = Build.VERSION.SDK_INT;
        Context appContext = webView.getContext();
        WebSettings s = webView.getSettings();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(false);
        if (SDK_VER >= Build.VERSION_CODES.HONEYCOMB) {
            s.setDisplayZoomControls(false);
        }
        // The app cache lives in the app's cache directory; its size cap is set only below Jelly
        // Bean MR2.
        s.setAppCacheEnabled(true);
        s.setAppCachePath(appContext.getCacheDir().toString());
        if (SDK_VER < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            s.setAppCacheMaxSize(Long.MAX_VALUE);
        }
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        if (SDK_VER < Build.VERSION_CODES.KITKAT) {
            s.setDatabasePath(appContext.getCacheDir() + "/databases");
        }
        // File and content URLs may load, but from Jelly Bean on, pages loaded from file URLs
        // cannot read other files or other origins.
        s.setAllowFileAccess(true);
        if (SDK_VER >= Build.VERSION_CODES.HONEYCOMB) {
            s.setAllowContentAccess(true);
        }
        if (SDK_VER >= Build.VERSION_CODES.HONEYCOMB) {
            s.enableSmoothTransition();
            s.setEnableSmoothTransition(true);
        }
        if (SDK_VER >= Build.VERSION_CODES.JELLY_BEAN) {
            s.setAllowFileAccessFromFileURLs(false);
            s.setAllowUniversalAccessFromFileURLs(false);
        }
        if (SDK_VER >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            s.setMediaPlaybackRequiresUserGesture(true);
        }
        if (SDK_VER < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            s.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        if (SDK_VER >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, secure pages may load some insecure content in compatibility mode,
            // and this WebView accepts third-party cookies.
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        s.setBlockNetworkImage(false);
        s.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    private void setupClients(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }

            // These openFileChooser overloads are not overrides of the public WebChromeClient API.
            // Each one routes to the single-URI chooser and ignores acceptType and capture.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openSingleFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                openSingleFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openSingleFileChooser(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadCallback, FileChooserParams fileChooserParams) {
                openFileChooserWithParams(uploadCallback);
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null && listener.shouldOverrideUrl(url)) {
                    return true;
                }
                // Swallow custom schemes the WebView cannot load itself
                if (!url.startsWith("http://") && !url.startsWith("https://")
                        && !url.startsWith("file://") && !url.startsWith("ftp://") && !url.startsWith("javascript:")
                        && !url.startsWith("about:") && !url.startsWith("folder://") && url.contains("://")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Network images are blocked while a page loads and unblocked in onPageFinished,
                // so text and layout come first and images load afterwards.
                // loadsImagesAutomatically is forced on so that unblocking actually fetches them.
                if(!view.getSettings().getBlockNetworkImage()) {
                    if(!view.getSettings().getLoadsImagesAutomatically()) {
                        view.getSettings().setLoadsImagesAutomatically(true);
                    }
                    view.getSettings().setBlockNetworkImage(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(view.getSettings().getBlockNetworkImage()) {
                    if(!view.getSettings().getLoadsImagesAutomatically()) {
                        view.getSettings().setLoadsImagesAutomatically(true);
                    }
                    view.getSettings().setBlockNetworkImage(false);
                }
                // The listener hears of completion only after images have been unblocked.
                if (listener != null) {
                    listener.onPageFinished(view);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only for the helper's own request code and only once a chooser has
        // been opened; other codes are left to the superclass.
        if (requestCode == FileChooserHelper.REQUEST_CODE && fileChooser != null) {
            fileChooser.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * The helper is created on the first file request and kept for the fragment's lifetime,
     * together with its pending callbacks.
     */
    private void ensureChooser() {
        if (fileChooser == null) {
            fileChooser = new FileChooserHelper();
        }
        if (acceptType == null) {
            acceptType = "*/*";
        }
    }

    private void openSingleFileChooser(ValueCallback<Uri> uploadMsg) {
        ensureChooser();
        fileChooser.startSingleChooser(this, acceptType, uploadMsg);
    }

    private void openFileChooserWithParams(ValueCallback<Uri[]> uploadCallback) {
        ensureChooser();
        fileChooser.startMultiChooser(this, acceptType, uploadCallback);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Turns JavaScript on for the whole WebView and lets scripts open windows. webView must
     * already exist, so the fragment must be attached before this is called.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(Object object, String name) {
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(object, name);
    }

    /**
     * Adds this fragment into the R.id.c2 container under tag, records the tag, commits, then asks
     * the manager to execute pending transactions right away.
     */
    public void attachTo(FragmentHost host, String tag) {
        FragmentTxnManager fm = host.getTxnManager();
        FragmentTxn ft = fm.beginTransaction();
        ft.add(R.id.c2, this, tag);
        ft.setFragmentTag(this, tag);
        ft.commit();
        fm.executePendingTransactions();
    }

    private static boolean canHandleIntent(Context context, Intent intent) {
        final PackageManager manager = context.getPackageManager();
        // resolveActivity looks for a default handler; the query is a second check that accepts
        // any matching activity.
        if (manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return true;
        }
        List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    public boolean handleExternalScheme(String url, List<String> schemes) {
        // The first scheme the URL starts with decides the result; if no activity can view the
        // URL, false is returned without trying later schemes. Example: with schemes ["tel:",
        // "sms:"], "tel:123" starts an ACTION_VIEW intent when an activity resolves for it.
        for (String scheme : schemes) {
            if (url.startsWith(scheme)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (canHandleIntent(getContext(), intent)) {
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;   // 不需要特殊处理
    }

    /**
     * Opens a content picker and hands the picked URIs back to the WebView callback.
     */
    static final class FileChooserHelper {
        /**
         * Both chooser kinds use this same code, and onActivityResult uses it to route results
         * here.
         */
        static final int REQUEST_CODE = 7890;

        private ValueCallback<Uri> singleCallback;
        private ValueCallback<Uri[]> multiCallback;
        /**
         * Stays -1 until a chooser starts, so handleResult ignores any result that arrives before
         * that.
         */
        private int requestCode = -1;

        private static Intent createIntent(String acceptType) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(acceptType);
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits picks to content that can be opened
            // as a stream, offered in a system chooser with no title.
            return Intent.createChooser(intent, null);
        }

        /**
         * Both start methods store a callback and launch the same intent; which callback is set
         * decides how handleResult answers.
         */
        public final void startSingleChooser(AppFragment fragment, String acceptType, ValueCallback<Uri> callback) {
            requestCode = REQUEST_CODE;
            singleCallback = callback;
            fragment.startActivityForResult(createIntent(acceptType), requestCode);
        }

        public final void startMultiChooser(AppFragment fragment, String acceptType, ValueCallback<Uri[]> callback) {
            requestCode = REQUEST_CODE;
            multiCallback = callback;
            fragment.startActivityForResult(createIntent(acceptType), requestCode);
        }

        public final void handleResult(int requestCode, int resultCode, Intent intent) {
            if (requestCode != this.requestCode) return;
            // The single callback goes first when it is set. It receives null when the user
            // cancels or no intent comes back, and is then cleared so it is answered only once.
            if (singleCallback != null) {
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                singleCallback.onReceiveValue(result);
                singleCallback = null;
            } else if (multiCallback != null) {
                Uri[] results = null;
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        clipData = intent.getClipData();
                    } else {
                        clipData = null;
                    }
                    // Example: picking three files gives three clip items and a three-element
                    // array; if the intent also has a data string, that single URI replaces the
                    // array. resultCode is not checked on this path, so a pick that returns no
                    // intent yields null.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                multiCallback.onReceiveValue(results);
                // Cleared so a later result cannot reach a callback that was already answered.
                multiCallback = null;
            }
        }
    }

}
