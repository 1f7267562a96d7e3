/*
 * Base for activities that records the screen size at creation and stops the process when the
 * signature check fails. It implements LoadingView with a lazily created LoadingDialog and short
 * toasts. It also swallows two exception types during touch dispatch, cancels HTTP requests tagged
 * with the activity on destroy, and reports pause and resume to Umeng analytics. BaseFragment and
 * ApiResultCallback drive its dialog through showLoading and hideLoading.
 */
package com.belribex.pins;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类，重写了和生命周期相关的函数
 */
public abstract class BaseActivity extends BaseTransitionActivity implements LoadingView {

    private int screenWidth;
    private int screenHeight;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureScreen();
        SignatureUtils.killIfDebuggable(this);

        // The value passed to the signature check depends on the package name, so each of the two
        // package variants is compared against its own constant.
        String extra = getPackageName().equals("com.belribex.commons")
                ? "beeccab92296a7a549cd452de92e177e"
                : "2c661ccdff5361ae32e4416a6a8dd422";

        if (!SignatureUtils.checkSignature(this, getPackageName(), extra)) {
            // Ends the process at once, so any code a subclass places after super.onCreate never
            // runs when the check fails.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 子类需要重写此方法
     */
    protected abstract void initViews();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * 子类需要重写此方法
     */
    protected abstract void initData();

    private void measureScreen() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        try {
            // If reading the default display throws, the display metrics from the resources supply
            // the size instead.
            this.screenWidth = windowManager.getDefaultDisplay().getWidth();
            this.screenHeight = windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            this.screenWidth = metrics.widthPixels;
            this.screenHeight = metrics.heightPixels;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Either caught exception is logged and the method returns true, so the event counts
            // as consumed instead of crashing the activity.
            return super.dispatchTouchEvent(ev);
        } catch (NullPointerException e) {
            Log.e("dispatchTouchEvent", "BaseActivity ate NullPointerException.", e);
            return true;
        } catch (IndexOutOfBoundsException e) {
            Log.e("dispatchTouchEvent", "BaseActivity ate IndexOutOfBoundsException.", e);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // This runs after super.onDestroy. A RuntimeException whose message mentions
            // AdapterDataSetObserver is swallowed, which also skips cancelTag; any other
            // RuntimeException is rethrown.
            HttpClient.getInstance().cancelTag(this);
        } catch (RuntimeException e) {
            String msg = e.getLocalizedMessage();
            if (msg == null || !msg.contains("AdapterDataSetObserver")) {
                throw e;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void createDialog() {
        if (loadingDialog != null) {
            return;
        }
        // The dialog is created once and reused; showDialog makes it cancelable each time before
        // showing it.
        loadingDialog = new LoadingDialog(this);
    }

    protected final void showDialog() {
        if (loadingDialog == null) {
            createDialog();
        }
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    protected final void dismissDialog() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }

    /**
     * Reads a float resource value; passing true resolves references to other resources.
     */
    public static float getResourceFloat(Context context, int resId) {
        TypedValue outValue = new TypedValue();
        Resources resources = context.getResources();
        resources.getValue(resId, outValue, true);
        return outValue.getFloat();
    }


    //---- Implements LoadingView ----

    @Override
    public final void showToast(String text) {
        if (text != null) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void hideLoading() {
        dismissDialog();
    }

    @Override
    public final void showLoading() {
        showDialog();
    }
}
