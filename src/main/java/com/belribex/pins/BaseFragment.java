/*
 * Base for fragments that implements LoadingView by sending the loading dialog to the hosting
 * BaseActivity and showing toasts against that activity. It also cancels HTTP requests tagged with
 * the fragment on destroy.
 */
package com.belribex.pins;

import android.view.View;
import android.widget.Toast;

/**
 * 所有Fragment的基类
 */
public abstract class BaseFragment extends LocaleAwareFragment implements LoadingView {

    /**
     * 子类需要重写此方法
     */
    protected abstract void initViews(View view);

    /**
     * 子类需要重写此方法
     */
    protected abstract void initData();

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpClient.getInstance().cancelTag(this);
    }

    protected final void showParentDialog() {
        // The host must be a BaseActivity, or the cast throws ClassCastException; if
        // getHostActivity returns null, the next call throws NullPointerException.
        BaseActivity parent = (BaseActivity) getHostActivity();
        parent.showDialog();
    }

    protected final void dismissParentDialog() {
        BaseActivity parent = (BaseActivity) getHostActivity();
        parent.dismissDialog();
    }

    @Override
    public final void showToast(String text) {
        if (text != null) {
            Toast.makeText(getHostActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void showLoading() {
        showParentDialog();
    }

    @Override
    public final void hideLoading() {
        dismissParentDialog();
    }
}
