/*
 * Checks whether a URL and destination pair has a finished system download. It finds the download
 * id through SystemDownloader, queries that record, and tests its status.
 */
package com.belribex.pins;

import android.app.DownloadManager;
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

        // A missing record counts as not downloaded, and so does any status other than
        // STATUS_SUCCESSFUL, such as pending or running.
        if (record == null) {
            return false;
        }

        if (record.status == DownloadManager.STATUS_SUCCESSFUL) {
            return true;
        }

        return false;
    }
}
