package com.belribex.pins;

import android.content.Context;

import com.belribex.commons.util.SystemDownloader;

public final class DownloadChecker {
    private SystemDownloader downloader;

    public DownloadChecker(Context context) {
        downloader = new SystemDownloader(context);
    }

    public final boolean isDownloaded(String url, String destPath) {
        long downloadId = downloader.find(url, destPath);
        SystemDownloader.DownloadInfo record = downloader.query(downloadId);

        if (record == null) {
            return false;
        }

        // 8: download finished successfully
        if (record.status == 8) {
            return true;
        }

        return false;
    }
}
