/*
 * Queries the media store for images and groups them into per-bucket photo directories plus one
 * directory listing every image. loadPhotoDirectories registers DirectoryLoaderCallbacks with the
 * host's loader controller; these create a PhotoCursorLoader, and when its cursor arrives
 * buildDirectories turns the rows into PhotoDirectory objects and hands the list to the
 * DirectoryCallback. scanFile asks the media scanner to index a file so later queries can see it.
 */
package com.belribex.pins;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import com.belribex.commons.entity.PhotoDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PhotoDirectoryLoader {
  public static boolean debug = false;

  public static String[] PROJECTION = {"_id", "_data", "bucket_id", "bucket_display_name", "date_added"};

  public static void loadPhotoDirectories(final FragmentHost fragmentHost, final DirectoryCallback callback) {
    LoaderController loaderManager = fragmentHost.getLoaderManager();
    DirectoryLoaderCallbacks loaderCallbacks = new DirectoryLoaderCallbacks(fragmentHost, callback);
    loaderManager.initLoader(loaderCallbacks);
  }

  /**
   * Newest first by date_added, limited to JPEG, PNG and WebP rows; the three placeholders bind to
   * the three MIME types in order.
   */
  private static QueryArgs createQueryArgs() {
    String sortOrder = "date_added DESC";
    String selection = "mime_type=? or mime_type=? or mime_type=?";
    String[] selectionArgs = new String[]{"image/jpeg", "image/png", "image/webp"};
    return new QueryArgs(PROJECTION, sortOrder, selection, selectionArgs);
  }

  public static void scanFile(Context context, File file) {
    // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI asks the system scanner to add
    // or refresh that file's media store entry.
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri fileUri = Uri.fromFile(file);
    mediaScanIntent.setData(fileUri);
    context.sendBroadcast(mediaScanIntent);
  }

  public static void scanFile(Context context, String path) {
    // A null path is ignored; any other string, even one for a missing file, is broadcast.
    if (path == null) {
      return;
    }
    scanFile(context, new File(path));
  }

  public interface DirectoryCallback {
    void onDirectoriesLoaded(List<PhotoDirectory> directories);
  }

  public static final class QueryArgs {
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;

    public QueryArgs() {
    }

    public QueryArgs(String[] projection, String sortOrder, String selection, String[] selectionArgs) {
      this.projection = projection;
      this.selection = selection;
      this.selectionArgs = selectionArgs;
      this.sortOrder = sortOrder;
    }
  }

  final static class PhotoCursorLoader extends ContentQueryLoader {
    public PhotoCursorLoader(Context context, QueryArgs queryArgs) {
      super(context);
      // A null argument falls back to the default query; DirectoryLoaderCallbacks passes its
      // queryArgs field, which its constructor leaves null.
      if (queryArgs == null) {
        queryArgs = createQueryArgs();
      }
      uri = Media.EXTERNAL_CONTENT_URI;
      projection = queryArgs.projection;
      sortOrder = queryArgs.sortOrder;
      selection = queryArgs.selection;
      selectionArgs = queryArgs.selectionArgs;
    }
  }

  final static class DirectoryLoaderCallbacks implements LoaderController.Callbacks {
    QueryArgs queryArgs;
    Context context;
    DirectoryCallback callback;

    public DirectoryLoaderCallbacks(Context context, DirectoryCallback callback) {
      this.context = context;
      this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Loader<Cursor> onCreateLoader() {
      return new PhotoCursorLoader(context, queryArgs);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
      buildDirectories(loader, (Cursor) data);
    }

    private void buildDirectories(Loader<Cursor> loader, Cursor cursor) {
      // A null cursor ends the load without calling the callback.
      if (cursor == null) {
        return;
      }

      List<PhotoDirectory> directories = new ArrayList<>();
      PhotoDirectory containAllImageDirectory = new PhotoDirectory();
      containAllImageDirectory.setName("All Image");
      containAllImageDirectory.setId("ALL");

      // Rows arrive newest first, so the first row of a bucket sets its cover path and date added,
      // and later rows only add photos to it.
      while (cursor.moveToNext()) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
        String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(Media
            .BUCKET_ID));
        String name = cursor.getString(cursor.getColumnIndexOrThrow(Media
            .BUCKET_DISPLAY_NAME));
        String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));

        PhotoDirectory directory = new PhotoDirectory();
        directory.setId(bucketId);
        directory.setName(name);

        // contains and indexOf rely on PhotoDirectory equality. Example: rows (bucket A, photo 3),
        // (B, 2), (A, 1) give A with 3 and 1, B with 2, and the combined directory with 3, 2, 1.
        if (!directories.contains(directory)) {
          directory.setCoverPath(path);
          directory.addPhoto(id, path);
          directory.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(Media.DATE_ADDED)));

          directories.add(directory);
        } else {
          directories.get(directories.indexOf(directory)).addPhoto(id, path);
        }

        containAllImageDirectory.addPhoto(id, path);

      }

      if (containAllImageDirectory.getPhotoPaths().size() > 0) {
        // The combined directory's cover is the first entry of its path list.
        containAllImageDirectory.setCoverPath(containAllImageDirectory.getPhotoPaths().get(0));
      }
      // Inserted at index 0 so the combined directory heads the list.
      directories.add(0, containAllImageDirectory);

      // Empty image path check
      List<PhotoDirectory> delLists = new ArrayList<>();
      // Removals are collected first and applied after the loop, because removing during a
      // for-each would throw ConcurrentModificationException.
      for (PhotoDirectory directory : directories) {
        if (directory.getPhotoPaths() == null || directory.getPhotoPaths().isEmpty()) {
          delLists.add(directory);
        } else if (TextUtils.isEmpty(directory.getName())) {
          delLists.add(directory);
        } else if (TextUtils.isEmpty(directory.getId())) {
          // A bucket with a name but no id gets the decimal hash code of its name as its id.
          directory.setId("" + directory.getName().hashCode());
        }
      }
      // "All Image" stays, empty or not: the picker opens on it
      delLists.remove(containAllImageDirectory);
      directories.removeAll(delLists);

      if (callback != null) {
        callback.onDirectoriesLoaded(directories);
      }
    }
  }
}
