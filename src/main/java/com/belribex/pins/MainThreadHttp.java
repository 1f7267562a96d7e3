/*
 * Wraps a caller's ResponseCallback so the request runs through HttpHelper.postAsync on a worker
 * thread, while onSuccess and onFailure are reposted to a Handler on the main looper. parse is
 * forwarded directly and so still runs on the worker thread.
 */
package com.belribex.pins;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class MainThreadHttp {
  private static volatile Handler mainHandler;

  private MainThreadHttp() {
  }

  /**
   * Double-checked locking on the volatile field lazily creates one Handler shared by all calls.
   */
  private static Handler getMainHandler() {
    if (mainHandler == null) {
      synchronized (MainThreadHttp.class) {
        if (mainHandler == null) {
          mainHandler = new Handler(Looper.getMainLooper());
        }
      }
    }
    return mainHandler;
  }

  public static void getOnMainThread(String url, Map<String, String> params, final HttpHelper
          .ResponseCallback callback) {

    HttpHelper.ResponseCallback newCallback = new HttpHelper.ResponseCallback() {
      @Override
      public void onSuccess(final int responseCode, final Object result) {
        getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            callback.onSuccess(responseCode, result);
          }
        });
      }

      @Override
      public void onFailure(final IOException e) {
        getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            callback.onFailure(e);
          }
        });
      }

      @Override
      public Object parse(InputStream inputStream) {
        return callback.parse(inputStream);
      }
    };
    HttpHelper.postAsync(url, params, newCallback);
  }
}
