/*
 * Runs file downloads as queued intents on the IntentService worker thread, one at a time. start
 * packs url, md5, the update flag, the ad flag, position type and ad id into extras.
 * onHandleIntent reads them back, downloads into the app-specific external Downloads directory,
 * checks an update's md5, reports an ad download and opens an .apk with the installer. download
 * streams the HTTP body into the file through HttpHelper's parse callback.
 */
package com.belribex.pins;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a file (an ad's app, a bottom tag's .apk, the app update) into the app's download folder. An update's md5
 * must match; a downloaded .apk goes to the package installer. An ad download (isStatAd 1) reports its stat.
 */
public class DownLoadService extends IntentService {

    /**
     * Extra keys used by both start and onHandleIntent, so the two sides always agree.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_IS_UPDATE = "isUpdate";
    private static final String KEY_IS_STAT_AD = "isStatAd";
    private static final String KEY_POS_TYPE = "posType";
    private static final String KEY_AD_ID = "adId";

    public DownLoadService() {
        super("DownLoadService");
    }

    public static void start(Context context, String url, String md5, boolean isUpdate, int isStatAd, int posType, String adId) {
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_MD5, md5);
        intent.putExtra(KEY_IS_UPDATE, isUpdate);
        intent.putExtra(KEY_IS_STAT_AD, isStatAd);
        intent.putExtra(KEY_POS_TYPE, posType);
        intent.putExtra(KEY_AD_ID, adId);
        context.startService(intent);
    }

    public static void startUpdate(Context context, String url, String md5) {
        // An update passes isStatAd 0, so no ad stat is reported, and an empty ad id.
        start(context, url, md5, true, 0, 0, "");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra(KEY_URL);
        String md5 = intent.getStringExtra(KEY_MD5);
        boolean isUpdate = intent.getBooleanExtra(KEY_IS_UPDATE, false);
        // The defaults match startUpdate: a missing extra means no ad stat and position 0.
        int isStatAd = intent.getIntExtra(KEY_IS_STAT_AD, 0);
        int posType = intent.getIntExtra(KEY_POS_TYPE, 0);
        String adId = intent.getStringExtra(KEY_AD_ID);

        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // getLastPathSegment drops any query, and getName drops any separator left in the decoded
        // segment, so a url ending in /v2/app.apk?x=1 saves as app.apk and replaces an earlier
        // file of that name.
        File file = new File(dir, new File(Uri.parse(url).getLastPathSegment()).getName());
        // A failed or non-200 download ends the intent with no md5 check, stat or install.
        if (!download(url, file)) {
            return;
        }
        // The md5 is compared with the file's digest ignoring case, so an upper-case or lower-case
        // hex string both match.
        if (isUpdate && !md5.equalsIgnoreCase(CryptoHelper.md5(file))) {
            file.delete();
            return;
        }
        if (isStatAd == 1) {
            StatsReporter.reportAdDownloadFinished(posType, adId, DeviceIds.getDid(this, "com.belribex"));
        }
        // Any .apk is handed to the installer, whether it is an update or an ad's app;
        // FLAG_ACTIVITY_NEW_TASK is needed because a service starts the activity outside any task.
        if (file.getName().endsWith(".apk")) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
    }

    private boolean download(String url, final File file) {
        // A one-element array lets the anonymous callback set the result; it stays false unless
        // onSuccess sees code 200 and a saved file.
        final boolean[] done = new boolean[1];
        HttpHelper.get(url, null, new HttpHelper.ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(int responseCode, Boolean saved) {
                done[0] = responseCode == 200 && saved;
            }

            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public Boolean parse(InputStream inputStream) {
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int len;
                    // Copies the body in 8 KB chunks until read returns -1 at the end of the
                    // stream.
                    while ((len = inputStream.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    inputStream.close();
                    return true;
                } catch (IOException e) {
                    // A read or write error gives false, which onSuccess turns into a failed
                    // download.
                    return false;
                }
            }
        });
        return done[0];
    }
}
