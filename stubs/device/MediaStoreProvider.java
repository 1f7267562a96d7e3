/*
 * Stands in for the device's media store (the "media" content provider that MediaStore.Images.Media names):
 * Robolectric's device has none. It lists the image files under the device's external storage, one bucket per
 * folder, with the columns that MediaStore gives, and answers selections of the form "col=? or col=? ...".
 * As the device's media scanner does, it takes a file's mime type from its name, so a broken ".jpg" is listed too.
 * The start command and the tests register it for the authority "media".
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        if (sortOrder != null && sortOrder.startsWith("date_added")) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String mime = mimeType(file.getName().toLowerCase());
            if (selection != null && !matches(selection, selectionArgs, mime)) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = column(projection[c], i + 1, file, mime);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object column(String name, int id, File file, String mime) {
        switch (name) {
            case "_id": return id;
            case "_data": return file.getPath();
            case "bucket_id": return String.valueOf(file.getParentFile().getPath().hashCode());
            case "bucket_display_name": return file.getParentFile().getName();
            case "date_added": return file.lastModified() / 1000;
            case "mime_type": return mime;
            case "_size": return file.length();
            default: return null;
        }
    }

    private static String mimeType(String name) {
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        return name.endsWith(".webp") ? "image/webp" : "application/octet-stream";
    }

    /** "mime_type=? or mime_type=?": the only column a selection of the app names is the mime type. */
    private static boolean matches(String selection, String[] args, String mime) {
        return args != null && Arrays.asList(args).contains(mime);
    }

    private static void collect(File dir, List<File> into) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, into);
            } else {
                into.add(child);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
