/*
 * Wraps the platform DownloadManager to enqueue downloads, either into a given file or into the
 * public Downloads folder, to find an existing download by url and target file, and to read a
 * download's status. Each lookup opens a DownloadManager cursor, scans or reads it, and closes it
 * in a finally block, so an early return still releases it. The ids returned by download(String,
 * String, String) and find are what query takes.
 */
package com.belribex.commons.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class SystemDownloader {
    private final DownloadManager downloadManager;

    public SystemDownloader(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public long download(String url, String title, String destPath) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (title != null) {
            request.setTitle(title);
        }
        request.setDestinationUri(Uri.fromFile(new File(destPath)));
        return downloadManager.enqueue(request);
    }

    // false when the same url is already being downloaded
    public boolean download(String url) {
        // The status flags are OR-ed so any pending, running or paused download matches, while
        // finished or failed ones do not, so the same url can be enqueued again once its earlier
        // download has ended.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterByStatus(
                DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (url.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))) {
                        return false;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The saved name is the url's last path segment, e.g. a url ending in /files/app.apk saves
        // as Downloads/app.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
        downloadManager.enqueue(request);
        return true;
    }

    // the id of the download of url into destPath, -1 if there is none
    public long find(String url, String destPath) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (url.equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)))
                            && Uri.fromFile(new File(destPath)).toString().equals(
                                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))) {
                        return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

    public DownloadInfo query(long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return null;
        }
        try {
            // An id with no row gives null, the same as a null cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownloadInfo info = new DownloadInfo();
            info.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            return info;
        } finally {
            cursor.close();
        }
    }

    public static class DownloadInfo {
        public int status;
    }
}
