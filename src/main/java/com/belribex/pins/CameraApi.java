/*
 * Builds signed GET and POST requests for the app's HTTP endpoints. URLs come either from the
 * host_camera_app string resource plus a "cameraSeries/" or "lolicam/" segment, or from a base URL
 * read from resources when the class loads. Several public methods are aliases of
 * getBaseUrlRequest. Every built request passes through signRequest, which adds app parameters, an
 * id, a timestamp and a signature.
 */
package com.belribex.pins;

import android.content.Context;

import com.cameras.pintucam.R;

import java.util.HashMap;

public final class CameraApi {

    /**
     * Resolved when the class is first used, so PinsApplication.instance must already be set by
     * then.
     */
    private static final String baseUrl = PinsApplication.instance.getResources().getString(R.string.ag);

    public static <T> HttpRequest getCameraSeries(Context context, String path) {
        String url = context.getString(R.string.host_camera_app) + "cameraSeries/" + path;
        HttpRequest http = HttpClient.get(url);
        signRequest(context, http.getParams());
        return http;
    }

    public static <T> HttpPostRequest postCameraSeries(Context context, String path) {
        String url = context.getString(R.string.host_camera_app) + "cameraSeries/" + path;
        HttpPostRequest post = HttpClient.post(url);
        signRequest(context, post.getParams());
        return post;
    }

    public static <T> HttpRequest getLolicam(Context context, String path) {
        String url = context.getString(R.string.host_camera_app) + "lolicam/" + path;
        HttpRequest request = HttpClient.get(url);
        signRequest(context, request.getParams());
        return request;
    }

    public static <T> HttpRequest getBaseUrlRequest(Context context, String url) {
        HttpRequest request = HttpClient.get(baseUrl + url);
        signRequest(context, request.getParams());
        return request;
    }

    public static <T> HttpRequest getAdRequest(Context context, String url) {
        return getBaseUrlRequest(context, url);
    }

    public static <T> HttpRequest getAdApi(Context context, String url) {
        return getBaseUrlRequest(context, url);
    }

    public static <T> HttpRequest request(Context context, String url) {
        return getBaseUrlRequest(context, url);
    }

    public static ApiService create(Context context, String url) {
        return new ApiService(getBaseUrlRequest(context, url));
    }

    private static void signRequest(Context context, RequestParams requestParam) {
        HashMap<String, String> paramMap = new HashMap<>();
        PaymentValidator.fillAppParams(context, paramMap);
        String appId = PinsStrings.titleText;
        String timestamp = AppUtils.currentTimeSeconds();
        // The signature covers appId, the timestamp and a second constant, joined in that order.
        // The ts value sent with the request is therefore the exact timestamp that was signed.
        String sign = AppUtils.encodeString(appId + timestamp + PinsStrings.descriptionText);
        paramMap.put("appId", appId);
        paramMap.put("ts", timestamp);
        paramMap.put("sign", sign);
        requestParam.put(paramMap, false);
    }
}
