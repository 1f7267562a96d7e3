// Stand-in for the umeng social SDK's image compressor, under the name the app's copy of UMImage uses (its
// `processor` field). UMImage only calls compressBitmap; the app never sets a processor.
package com.belribex.pins;

import android.graphics.Bitmap;

public interface BitmapProcessor {

    Bitmap compressBitmap(Bitmap bitmap);
}
