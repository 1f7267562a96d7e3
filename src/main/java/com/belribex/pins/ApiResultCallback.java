/*
 * Adds loading and error feedback on top of ApiResponseConverter. A supplied LoadingView shows its
 * loading indicator when the request starts and hides it in onFinish. Each parsed response is
 * treated as an ApiResult: a null result only shows a localized toast, a code of "0" goes to the
 * subclass's onDataLoaded, and any other code goes to onError. With a null LoadingView, no UI
 * feedback is shown.
 */
package com.belribex.pins;

import com.cameras.pintucam.R;
import com.belribex.pins.api.entity.ApiResult;

import java.lang.reflect.Type;

public abstract class ApiResultCallback<T> extends ApiResponseConverter<T> {

    private LoadingView loadingView = null;

    /**
     * @param loadingView 接口回调方法会自动处理LoadingDialog显示和关闭,
     *                    如果项目附带了BaseActivity和BaseFragment，
     *                    建议将参数{@code loadingView}分别设为BaseActivity或BaseFragment对象
     */
    public ApiResultCallback(Type type, LoadingView loadingView) {
        super(type);
        this.loadingView = loadingView;
    }

    @Override
    public void onRequestStart(BaseHttpRequest<T, ? extends BaseHttpRequest> request) {
        super.onRequestStart(request);
        if (this.loadingView != null) {
            this.loadingView.showLoading();
        }
    }

    @Override
    public final void onResponse(HttpResult<T> response) {
        T data = response.data;
        // The cast requires T to be ApiResult or a subtype of it; any other parsed type throws
        // ClassCastException here.
        ApiResult result = (ApiResult) data;
        if (result == null) {
            if (this.loadingView != null) {
                String message = PinsApplication.instance.getString(R.string.c8);
                this.loadingView.showToast(message);
            }

        } else if (!result.getCode().equals("0")) {
            this.onError(response);
        } else {
            this.onDataLoaded(data);
        }
    }

    /**
     * 根据ApiResult的Code来判断调用这个方法还是{@link #onDataLoaded(Object)}<br>
     * 如果ApiResult的Code不等于0，则会自动回调这个方法，并且在该方法中默认Toast错误信息
     */
    @Override
    public void onError(HttpResult<T> apiError) {
        super.onError(apiError);
        ApiResult apiResult;
        if (loadingView != null) {
            apiResult = (ApiResult) apiError.data;
            if (apiResult == null) {
                // With no parsed body, the toast falls back to the HttpResult's own message.
                loadingView.showToast(apiError.message());
            } else {
                loadingView.showToast(apiResult.getMsg());
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (this.loadingView != null) {
            this.loadingView.hideLoading();
        }
    }

    public abstract void onDataLoaded(T data);
}
