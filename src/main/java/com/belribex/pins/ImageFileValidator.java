/*
 * Decides whether a path points to a usable image through three checks in order: the file exists
 * and is non-empty, its extension and leading bytes match a known image format, and its decoded
 * dimensions fit the size limits. The first failing check ends the run with false and, when asked,
 * shows its own short toast. A missing or empty file also triggers a media scan of the path.
 */
package com.belribex.pins;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import com.cameras.pintucam.R;

public final class ImageFileValidator {
  public static boolean checkAndToast(Context context, String filePath, boolean showToast) {
    Resources resources = null;

    if (!isFileNonEmpty(filePath)) {
      PhotoDirectoryLoader.scanFile(context, filePath);
      if (showToast) {
        resources = context.getResources();
        int messageRes = R.string.photoselect_invalid_file;
        Toast.makeText(context, resources.getString(messageRes), Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    File file = new File(filePath);
    if (!isValidImageFile(file)) {
      if (showToast) {
        Toast.makeText(context, R.string.photoselect_invalid_format, Toast.LENGTH_SHORT)
            .show();
      }
      return false;
    }

    if (!hasValidSize(filePath)) {
      if (showToast) {
        if (resources == null) {
          resources = context.getResources();
        }
        int messageRes = R.string.photoselect_invalid_size;
        Toast.makeText(context, resources.getString(messageRes), Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    return true;
  }

  private static boolean isFileNonEmpty(String filePath) {
    if (filePath != null && !filePath.equals("")) {
      File file = new File(filePath);
      return file.exists() && file.length() > 0;
    }
    return false;
  }

  private static boolean isValidImageFile(File file) {
    // Twelve bytes are required because the signature check below reads exactly that many; a
    // shorter file cannot match.
    if (!file.isFile() || !file.exists() || file.length() < 12) {
      return false;
    }

    String name = file.getName();
    String lowerCaseName = name.toLowerCase();
    // The name must end in one of six image extensions, compared case-insensitively, before any
    // bytes are read.
    if (!lowerCaseName.endsWith(".png") && !lowerCaseName.endsWith(".jpg")
        && !lowerCaseName.endsWith(".jpeg") && !lowerCaseName.endsWith(".webp")
        && !lowerCaseName.endsWith(".gif") && !lowerCaseName.endsWith(".bmp")
        ) {
      return false;
    }

    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      byte[] magicBytes = new byte[12];
      int bytesRead = fis.read(magicBytes, 0, 12);
      if (bytesRead < 12) {
        return false;
      }

      StringBuilder hexString = new StringBuilder(12);
      for (int i = 0; i < 12; i++) {
        // Masking with 255 turns negative bytes positive, and single-digit values get a leading 0,
        // so the 12 bytes always give 24 hex characters; byte 0x0A becomes "0a".
        String hex = Integer.toHexString(magicBytes[i] & 255);
        if (hex.length() < 2) {
          hexString.append(0);
        }
        hexString.append(hex);
      }

      String fileSignature = hexString.toString().toLowerCase();
      if (fileSignature.startsWith("89504e470d0a1a0a")) {
        return true;
      }
      if (fileSignature.startsWith("ffd8ff")) {
        return true;
      }
      // endsWith looks at the last four bytes, so this case needs a match at both the start and
      // bytes 8 to 11.
      if (fileSignature.startsWith("52494646") && fileSignature.endsWith("57454250")) {
        return true;
      }
      if (fileSignature.startsWith("474946")) {
        return true;
      }
      // Unlike the other signatures, this one also requires a .bmp name.
      return fileSignature.startsWith("424d") && lowerCaseName.endsWith(".bmp");

    } catch (Exception e) {
      return false;
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  private static boolean hasValidSize(String filePath) {
    try {
      List<Integer> bounds = decodeBounds(filePath);
      int width = bounds.get(0);
      int height = bounds.get(1);

      // BitmapFactory reports non-positive sizes when it cannot read the header, and those are
      // rejected.
      if (width <= 0 || height <= 0) {
        return false;
      }

      float aspectRatio = (float) width / height;
      // Each side must be at most 8192 and the width-to-height ratio between 0.25 and 4: 4000x1000
      // passes at 4.0, 8000x1000 fails at 8.0.
      return width <= 8192 && height <= 8192 && aspectRatio >= 0.25f && aspectRatio <= 4.0f;
    } catch (Exception e) {
      return true;
    }
  }

  private static List<Integer> decodeBounds(String filePath) {
    BitmapFactory.Options options = null;

    try {
      options = new BitmapFactory.Options();
    } catch (OutOfMemoryError | Exception ignored) {
    }

    if (options == null) {
      return null;
    }

    // inJustDecodeBounds fills outWidth and outHeight from the header without allocating pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);
    int outWidth = options.outWidth;
    int outHeight = options.outHeight;

    List<Integer> result = new ArrayList<>();
    result.add(outWidth);
    result.add(outHeight);
    return result;
  }
}
