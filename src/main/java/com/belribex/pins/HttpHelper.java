/*
 * Sends form-style HTTP GET and POST requests over HttpURLConnection and hands the outcome to a
 * ResponseCallback. The async variants start a new thread per call and run the blocking get or
 * post on it, so parse and both callbacks run on that worker thread. Each request goes through
 * buildQuery for URL-encoded parameters, openConnection for shared headers, and getResponseStream
 * for optional gzip unwrapping. The callback's parse then turns the body into the value passed to
 * onSuccess, while IOExceptions from connecting, writing or reading the status go to onFailure.
 */
package com.belribex.pins;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public final class HttpHelper {
  /**
   * Returns at once; a new unpooled thread performs the request, and nothing moves the callbacks
   * back to the caller's thread.
   */
  public static void getAsync(final String url, final Map<String, String> params,
                              final ResponseCallback responseCallback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        get(url, params, responseCallback);
      }
    }).start();
  }

  public static void get(String url, Map<String, String> params, ResponseCallback callback) {
    HttpURLConnection conn = null;
    int responseCode;
    InputStream responseStream = null;

    try {
      String queryStr = buildQuery(params);
      String getUrl = url;
      // A null or empty map yields an empty query, so no bare '?' is appended; for {a=1} the URL
      // becomes url?a=1.
      if (queryStr.length() != 0) {
        getUrl = url + "?" + queryStr;
      }
      conn = openConnection(getUrl);
      conn.setRequestMethod("GET");
      conn.setUseCaches(false);
      conn.setInstanceFollowRedirects(true);
      conn.setDoInput(true);
      conn.setDoOutput(false);
      conn.setConnectTimeout(10 * 1000);
      conn.setReadTimeout(10 * 1000);
      conn.connect();
      responseCode = conn.getResponseCode();
      // For error status codes HttpURLConnection's getInputStream throws, so those responses take
      // the onFailure path rather than onSuccess.
      responseStream = getResponseStream(conn);
    } catch (IOException e) {
      if (callback != null)
        callback.onFailure(e);
      return;
    }

    // Runs after the try: parse reads the body on this thread, and an exception from parse or
    // onSuccess propagates to the caller.
    if (callback != null)
      callback.onSuccess(responseCode, callback.parse(responseStream));
  }

  public static void postAsync(String url, Map<String, String> params, ResponseCallback callback) {
    String paramsStr = buildQuery(params);
    startPostThread(url, paramsStr, callback);
  }

  private static void startPostThread(final String url, final String paramsStr, final ResponseCallback
      callback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        post(url, paramsStr, callback);
      }
    }).start();
  }

  public static void post(String url, String postContent, ResponseCallback callback) {
    HttpURLConnection conn = null;
    int responseCode;
    InputStream responseStream = null;
    DataOutputStream out = null;

    try {
      conn = openConnection(url);
      conn.setRequestMethod("POST");
      conn.setUseCaches(false);
      conn.setInstanceFollowRedirects(true);
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setConnectTimeout(10 * 1000);
      conn.setReadTimeout(10 * 1000);

      // Content-Length counts UTF-8 bytes, not characters: a body of "é=1" has 3 characters but is
      // 4 bytes long.
      byte[] buffer = postContent.getBytes("UTF-8");

      conn.setRequestProperty("Content-Length", String.valueOf(buffer.length));
      conn.connect();
      out = new DataOutputStream(conn.getOutputStream());
      out.write(buffer);
      out.flush();

      responseCode = conn.getResponseCode();
      responseStream = getResponseStream(conn);
    } catch (IOException e) {
      if (callback != null)
        callback.onFailure(e);
      return;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (Exception ignored) {
        }
      }
    }
    if (callback != null)
      callback.onSuccess(responseCode, callback.parse(responseStream));
  }

  /**
   * Since openConnection asks for gzip explicitly, a gzip Content-Encoding is unwrapped here; any
   * other encoding returns the raw stream.
   */
  private static InputStream getResponseStream(HttpURLConnection conn) throws IOException {
    return conn != null && "gzip".equalsIgnoreCase(conn.getContentEncoding()) ? new
        GZIPInputStream(conn
        .getInputStream
            ()) : conn.getInputStream();
  }

  private static HttpURLConnection openConnection(String url) throws IOException {
    HttpURLConnection conn;
    URL urlObj = new URL(url);
    String protocol = urlObj.getProtocol().toLowerCase(Locale.US);

    if (protocol.equals("https")) {
      conn = (HttpsURLConnection) urlObj.openConnection();
    } else {
      conn = (HttpURLConnection) urlObj.openConnection();
    }

    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    conn.setRequestProperty("Accept", "*/*");
    conn.setRequestProperty("Connection", "keep-alive");
    conn.setRequestProperty("Pragma", "no-cache");
    conn.setRequestProperty("Cache-Control", "no-cache");
    conn.addRequestProperty("Accept-Encoding", "gzip");

    return conn;
  }

  private static String buildQuery(Map<String, String> params) {
    StringBuilder result = new StringBuilder();

    // Each entry becomes key=value with both sides passed through Uri.encode, joined by '&' in the
    // map's iteration order, and the trailing '&' is removed, so {a=1, b=x y} gives a=1&b=x%20y.
    if (params != null && params.size() != 0) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        result.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue())).append("&");
      }

      if (result.length() > 0)
        result.deleteCharAt(result.length() - 1);

      return result.toString();
    } else {
      return "";
    }
  }

  /**
   * parse is called first, on the request thread, and its return value becomes the result given to
   * onSuccess.
   */
  public static interface ResponseCallback<T> {
    void onSuccess(int responseCode, T result);

    void onFailure(IOException e);
    public T parse(InputStream inputStream);
  }

  /**
   * Reads the whole body as a UTF-8 string; if reading fails, parse returns null and onSuccess
   * still receives it.
   */
  public static abstract class StringResponseHandler implements ResponseCallback {

    @Override
    public final Object parse(InputStream inputStream) {
      return readText(inputStream);
    }

    private static String readText(InputStream inputStream) {
      String text = null;
      try {
        text = readString(inputStream);
      } catch (Exception ignored) {
      }
      return text;
    }
  }


  static String readString(InputStream is) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    copyStream(is, out);
    return new String(out.toByteArray(), "UTF-8");
  }

  /**
   * Copies in 8192-byte chunks until read returns -1, then closes both streams; closing the
   * buffered output flushes it, which readString needs before calling toByteArray.
   */
  private static int copyStream(InputStream is, OutputStream os) throws Exception {
    BufferedInputStream in = is instanceof BufferedInputStream ? (BufferedInputStream) is
        : new
        BufferedInputStream(is);
    BufferedOutputStream out = os instanceof BufferedOutputStream ? (BufferedOutputStream) os
        : new BufferedOutputStream(os);
    int bytesCopied = 0;
    byte[] buffer = new byte[8192];

    int bytesRead;
    while ((bytesRead = in.read(buffer)) != -1) {
      out.write(buffer, 0, bytesRead);
      bytesCopied += bytesRead;
    }

    try {
      in.close();
    } catch (Exception ignored) {
    }

    try {
      out.close();
    } catch (Exception ignored) {
    }

    return bytesCopied;
  }
}
