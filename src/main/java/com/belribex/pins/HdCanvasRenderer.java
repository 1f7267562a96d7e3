/*
 * Renders a layered image description into one scaled bitmap and writes it out as a JPEG file.
 * render() first sizes the output bitmap so that its longer side equals the description's maximum
 * dimension. It then walks the sub canvases in list order. For each one it decodes only the needed
 * pixels of its image, optionally runs it through ImageFilter, and draws it with shadow, border,
 * SVG-shaped clipping, gradient fills, masks, text and rounded corners. Geometry comes in canvas
 * units and is multiplied by the shared scale field on the way to output pixels. The bitmap,
 * canvas, paint and scale are created by setUpCanvas and read by every later step, so render is
 * the only valid entry point.
 */
package com.belribex.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.Log;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each instance renders a single HdCanvas. The drawing fields below stay null until render() calls
 * setUpCanvas, so no private drawing helper may run before that.
 */
public class HdCanvasRenderer {
    private Context context;
    private HdCanvas hdCanvas;
    /**
     * Output pixels per canvas unit. It stays 1 until setUpCanvas, and every helper multiplies
     * canvas-unit geometry by it; drawTiledBitmap also branches on whether it is exactly 1.
     */
    private float scale = 1f;
    private FilterData filterData;
    private AdjustmentData adjustmentData;
    private String filterTag;
    /**
     * The output image that every sub canvas is drawn into and that saveJpeg writes;
     * fillGradientPath and the text scaling also read its size.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * A paint shared across all sub canvases; drawImageWithEffects changes its alpha and shader
     * and puts the shader, color and full alpha back at the end.
     */
    private Paint paint;

    private final String tag = HdCanvasRenderer.class.getSimpleName();
    private final boolean enabled = false;

    /**
     * Only stores the inputs; no decoding or drawing happens until render() is called.
     */
    public HdCanvasRenderer(Context context, HdCanvas hdCanvas, FilterData filterData, AdjustmentData adjustmentData,
                            String filterTag) {
        this.hdCanvas = hdCanvas;
        this.context = context;
        this.filterData = filterData;
        this.adjustmentData = adjustmentData;
        this.filterTag = filterTag;
    }

    /**
     * The order is required: setUpCanvas creates the bitmap, paint and scale that drawSubCanvases
     * uses, and saveJpeg writes the finished bitmap. The save result is ignored here, and a failed
     * save is visible only through the listener not being called.
     */
    public final void render() {
        setUpCanvas();
        drawSubCanvases();

        saveJpeg(bitmap,
                hdCanvas.getOutputPath());
    }

    /**
     * scale according to maxDimension
     *
     */
    private void setUpCanvas() {
        // The longer side is fitted to maxDimension. For example, 3000 x 2000 with maxDimension
        // 1500 gives 1500 / 3000 = 0.5. A square canvas takes the height branch, and a
        // maxDimension larger than the canvas scales it up.
        float scale = 1f;
        if (hdCanvas.getWidth() > hdCanvas.getHeight()) {
            scale = hdCanvas.getMaxDimension() / (float) hdCanvas.getWidth();
        } else {
            scale = hdCanvas.getMaxDimension() / (float) hdCanvas.getHeight();
        }

        this.scale = scale;
        // The scaled sizes are truncated, so 3000 x 2000 at 0.5 becomes a 1500 x 1000 ARGB_8888
        // bitmap.
        bitmap = Bitmap
                .createBitmap((int) (hdCanvas.getWidth() * scale), (int) (hdCanvas.getHeight() * scale), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint();

        // Anti-aliasing and bitmap filtering smooth the edges and resampling of images drawn at
        // non-integer scales.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
	}

	private void drawSubCanvases() {
		// With no sub canvas list nothing is drawn, but render still saves the empty bitmap.
		if (hdCanvas.getSubHdList() == null) {
			return;
		}
        for (int i = 0; i < hdCanvas.getSubHdList().size(); i++) {
            SubHdCanvas subHdCanvas = hdCanvas.getSubHdList().get(i);

            // convert to subhdcanvas coordinate system
            RectF imgLTRB = subHdCanvas.getImageLTRB();
            // This turns the image rectangle into coordinates relative to the content area inside
            // the paddings, which collectSizes, loadCanvasBitmap and drawSubCanvas all assume. For
            // example, padding left 20 and image left 50 give 30.
            if (imgLTRB != null) {
                imgLTRB.left -= subHdCanvas.getCanvasPaddings().left;
                imgLTRB.top -= subHdCanvas.getCanvasPaddings().top;
                imgLTRB.right -= subHdCanvas.getCanvasPaddings().left;
                imgLTRB.bottom -= subHdCanvas.getCanvasPaddings().top;
                subHdCanvas.setImageLTRB(imgLTRB);
            }

            Bitmap sub = null;
            // Without a path or bytes, sub stays null and drawSubCanvas still draws the
            // background, border, mask and text for this entry.
            if (subHdCanvas.getImagePath() != null || subHdCanvas
                    .getImageByte() != null) {

                // Tiled images (tiled SVG shapes or an image tile mode) are decoded whole at full
                // resolution with no crop, because every tile repeats the complete bitmap.
                if ((subHdCanvas.getSvgString() != null && subHdCanvas
                        .getSvgTileMode() != null) || subHdCanvas
                        .getImageTileMode() != null) {

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 1;

                    sub = decodeSource(subHdCanvas.getImagePath(), subHdCanvas
                            .getImageByte(), null, opt);

                } else {
                    String imgPath = subHdCanvas.getImagePath();
                    boolean isLocalPic =
                            imgPath != null ? imgPath.startsWith("file://") || imgPath
                                    .startsWith("/") : false;
                    if (isLocalPic) {
                        if (!fileExists(subHdCanvas.getImagePath()) || !hasSize(imgLTRB)) {
                            continue;
                        }
                    }

                    // Decodes only the visible part of the image, subsampled to roughly the output
                    // resolution.
                    sub = loadCanvasBitmap(subHdCanvas);
                }
            }

            Bitmap filter = sub;
            // A non-zero postProcess runs the filter; a null result falls back to the unfiltered
            // bitmap so the image is still drawn.
            if (subHdCanvas.getPostProcess() != 0) {
                filter = applyFilter(sub);
                if (filter == null) {
                    filter = sub;
                }
            }

            drawSubCanvas(subHdCanvas, filter);

            // The bitmap is needed only for this sub canvas's draw call, so it is recycled at once
            // to free memory before the next decode; failures to recycle are ignored.
            if (filter != null) {
                try {
                    filter.recycle();
                } catch (Exception ex) {

                }
            }

        }
    }

    /**
     * Derives the BitmapFactory sample size as source pixels per output pixel. Both branches
     * reduce to bw / (iw * scale) or bh / (ih * scale). For example, bw 4000, iw 1000 canvas
     * units, cw 800 and scale 0.5 give 4000 * 0.8 / 400 = 8. The caller must ensure the sub canvas
     * has an image source, because collectSizes returns null otherwise.
     */
    private int computeScale(SubHdCanvas h) {
        List<Integer> k = collectSizes(h);
        int bw = k.get(0);// origin imageWidth
        int bh = k.get(1);// origin imageHeight
        int cw = k.get(2);// subCanvasWidth
        int ch = k.get(3);// subCanvasHeight
        int iw = k.get(4);// scaled ImageWidth
        int ih = k.get(5);// scaled ImageHeight

        float sampleSize = 1f;
        // The image width is used when the content area is not wider than it is tall, and the
        // height otherwise.
        if (cw <= ch) {
            sampleSize = bw * (cw / (float) iw) / (cw * scale);
        } else {
            sampleSize = bh * (ch / (float) ih) / (ch * scale);
        }

        // Rounds to the nearest integer, so 2.6 becomes 3. Results of 0 or 1 make BitmapFactory
        // decode at full size.
        return Math.round(sampleSize);
    }

    /**
     * get sampled image(the pixel area)
     *
     * @param h        sub canvas
     */
    private Bitmap loadCanvasBitmap(SubHdCanvas h) {
        // The method assumes an image path or bytes are present, which drawSubCanvases checks
        // before calling it, so the size list is non-null.
        List<Integer> k = collectSizes(h);
        int bw = k.get(0);// origin imageWidth
        int bh = k.get(1);// origin imageHeight
        int cw = k.get(2);// subCanvasWidth
        int ch = k.get(3);// subCanvasHeight
        int iw = k.get(4);// scaled imageWidth
        int ih = k.get(5);// scaled imageHeight
        int gap = k.get(6);// max rotated dimension, sqrt(cw^2 + ch^2)

        // These ratios convert canvas units on the image into source pixels. For example, a 2000
        // pixel wide source shown 1000 units wide gives ratioX 2.
        float ratioX = bw / (float) iw;
        float ratioY = bh / (float) ih;// compute the origin image size ratio
                                        // to the scaled image

        if (ratioX < 0) ratioX = 1;
        if (ratioY < 0) ratioY = 1;

        // The visible region, in image-local canvas units, runs from -left to cw - left. For an
        // image at (-100, -50, 900, 650) in a 600 x 400 area, this gives 100, 50, 700, 450.
        float imgLeft = h.getImageLTRB().left;
        float imgTop = h.getImageLTRB().top;
        float imgRight = -imgLeft + cw;
        float imgBottom = -imgTop + ch;

        imgLeft = -imgLeft;
        imgTop = -imgTop;

        imgLeft = (int) imgLeft;
        imgTop = (int) imgTop;
        imgRight = (int) imgRight;
        imgBottom = (int) imgBottom;


        // When the image starts inside the area, its visible part begins at its own left or top
        // edge.
        if (imgLeft < 0) imgLeft = 0;
        if (imgTop < 0) imgTop = 0;

        // When the image ends inside the area, the region is pulled in by the uncovered strip.
        // Image right 500 with cw 600 takes 100 off.
        if (h.getImageLTRB().right < cw) {// at the right side of the subcanvas
            imgRight = imgRight - Math.abs(cw - h.getImageLTRB().right);
        }
        if (h.getImageLTRB().bottom < ch) {
            imgBottom = imgBottom - Math.abs(ch - h.getImageLTRB().bottom);
        }


        // For a rotated image, the region is widened because rotation can swing parts lying
        // outside the unrotated content area into view.
        if (h.getImageAngle() != 0) {

            // Part of the image lies left of the area, so reading restarts at its left edge.
            if (h.getImageLTRB().left < 0) {

                imgLeft = 0;
            }

            // On right overflow, the region extends past the content edge by at most gap (the
            // area's diagonal). A smaller overflow, or an image starting beyond the content width,
            // reads the image's full width.
            if (h.getImageLTRB().right > cw) {
                if (h.getImageLTRB().right - cw > gap) {

                    if (h.getImageLTRB().left > cw) {
                        imgRight = h.getImageLTRB().right - h.getImageLTRB().left;
                    } else {
                        imgRight = (float) (cw - h.getImageLTRB().left) + gap;
                    }

                } else {

                    imgRight = h.getImageLTRB().right - h.getImageLTRB().left;
                }
            }

            // An image sticking out above the area is read from its top row.
            if (h.getImageLTRB().top < 0) {

                if (Math.abs(h.getImageLTRB().top) <= gap) {

                } else {
                    float diffY = h.getImageLTRB().top;
                    if (h.getImageAngle() >= 90) {
                        diffY = 0;
                    } else {
                        diffY = (float) (Math.cos(90 - h.getImageAngle()) * diffY);
                    }

                }

                imgTop = 0;

            }

            // On bottom overflow, the region reaches the image's full height.
            if (h.getImageLTRB().bottom > ch) {

                imgBottom = h.getImageLTRB().bottom - h.getImageLTRB().top;
            }
        }

        // Converts to source pixels, rounding to the nearest pixel. With ratio 2, the example
        // region (100, 50, 700, 450) becomes (200, 100, 1400, 900).
        Rect rect = new Rect((int) (imgLeft * ratioX + 0.5f),
                (int) (imgTop * ratioY + 0.5f),
                (int) (imgRight * ratioX + 0.5f),
                (int) (imgBottom * ratioY + 0.5f));

        BitmapFactory.Options opt = new BitmapFactory.Options();
	    // The crop rect stays in full-resolution source pixels; decodeSource and cropSampled
	    // account for the sample size.
	    opt.inSampleSize = computeScale(h);

        // decodeSource tries a region decode and otherwise falls back to a full sampled decode
        // followed by a crop.
        return decodeSource(h.getImagePath(), h.getImageByte(), rect, opt);
	}

	/**
	 * draw image on the canvas
	 *
	 * @param h        sub canvas
	 * @param bmp      image to draw, may be null
	 */
    private boolean drawSubCanvas(SubHdCanvas h, Bitmap bmp) {
        // The size list is null when the sub canvas has no image, and the zeros then make the
        // right and bottom adjustments below depend only on the image rectangle.
        List<Integer> k = collectSizes(h);
        int bw = 0;
        int bh = 0;
        int cw = 0;
        int ch = 0;
        int iw = 0;
        int ih = 0;
        int gap = 0;
        if (k != null) {
            bw = k.get(0);// before scale imageWidth
            bh = k.get(1);// before scale imageHeight
            cw = k.get(2);// fullcanvasWidth
            ch = k.get(3);// fullcanvasHeight
            iw = k.get(4);// imageWidth
            ih = k.get(5);// imageHeight
            gap = k.get(6);// max rotated dimension

        }

        Rect margins = hdCanvas.getMargins();

        // A full-canvas sub canvas ignores the canvas margins and is placed from the canvas
        // origin.
        if (h.isFullHdCanvas()) {
            margins = new Rect(0, 0, 0, 0);
        }

        // This is the content box in canvas units: the sub canvas rect inset by its paddings, with
        // the left and top edges adding margins.left and margins.top and the right and bottom
        // edges adding margins.right and margins.bottom.
        float imgleft = h.getCanvasLTRB().left + h.getCanvasPaddings().left
                + margins.left;
        float imgtop = h.getCanvasLTRB().top + h.getCanvasPaddings().top
                + margins.top;
        float imgright = h.getCanvasLTRB().right - h.getCanvasPaddings().right
                + margins.right;
        float imgbottom = h.getCanvasLTRB().bottom
                - h.getCanvasPaddings().bottom + margins.bottom;

        Rect cRect = new Rect((int) (imgleft * scale),
                (int) (imgtop * scale),
                (int) (imgright * scale),
                (int) (imgbottom * scale));

        // Unrotated, the destination is the content box cut down to the image rectangle. With the
        // origin at 40, image (30, 20, 500, 380), cw 600 and ch 400, it becomes (70, 60, 540,
        // 420). This matches the region loadCanvasBitmap decoded.
        if (h.getImageLTRB().left > 0) {
            imgleft = imgleft + h.getImageLTRB().left;
        }

        if (h.getImageLTRB().top > 0) {
            imgtop = imgtop + h.getImageLTRB().top;
        }

        if (h.getImageLTRB().right < cw) {
            imgright = imgright + (-Math.abs(cw - h.getImageLTRB().right));
        }

        if (h.getImageLTRB().bottom < ch) {
            imgbottom = imgbottom + (-Math.abs(ch - h.getImageLTRB().bottom));
        }


        // Rotated, the destination is widened to match the widened decode region. For image (-100,
        // -50, 900, 650) with the origin at 40, cw 600, ch 400 and gap 1000, the overflow of 300
        // is within gap. xWidth becomes 1000 + (-100) = 900, so the destination is (-60, -10, 940,
        // 690), which is exactly the image rectangle.
        if (h.getImageAngle() != 0) {

            float xWidth = Math.abs(imgright - imgleft);
            if (h.getImageLTRB().right > cw) {
                if (h.getImageLTRB().right - cw > gap) {
                    if (h.getImageLTRB().left > cw) {
                        xWidth = h.getImageLTRB().right - h.getImageLTRB().left;
                    } else {
                        xWidth = (float) (cw - h.getImageLTRB().left) + gap;
                    }
                } else {
                    xWidth = h.getImageLTRB().right - h.getImageLTRB().left;
                }

                if(h.getImageLTRB().left<0){
                    xWidth = xWidth + h.getImageLTRB().left ;
                }
            }

            imgright = xWidth + imgleft;

            // A negative image left moves the destination out to the image's own left edge,
            // keeping the right edge computed from xWidth.
            float diffX = h.getImageLTRB().left < 0 ? -h.getImageLTRB().left : 0;
            imgleft = imgleft - diffX;

            if (h.getImageLTRB().top < 0) {
                imgtop = imgtop - (- h.getImageLTRB().top) ;
            }

            float yHeight = 0;
            // Bottom overflow extends the destination by the amount past ch, which is 250 in the
            // example above.
            if (h.getImageLTRB().bottom > ch) {
                yHeight = h.getImageLTRB().bottom - ch;
            }

            imgbottom += yHeight;
        }

        // cropRect holds the destination in output pixels; it is the rect every later drawing step
        // uses.
        Rect cropRect = new Rect(
                (int) (imgleft * scale),
                (int) (imgtop * scale),
                (int) (imgright * scale),
                (int) (imgbottom * scale));

        // The full image rectangle in output pixels; only its top-left corner is used, as the
        // default rotation pivot.
        Rect fullSrc = new Rect(
                (int) ((h.getCanvasLTRB().left + h.getCanvasPaddings().left + margins.left + h.getImageLTRB().left) * scale),
                (int) ((h.getCanvasLTRB().top + h.getCanvasPaddings().top + margins.top + h.getImageLTRB().top) * scale),
                (int) (h.getImageLTRB().right * scale),
                (int) (h.getImageLTRB().bottom * scale));
        Log.e("Matrix", "imgFullRect: " + fullSrc);

        // A rotation point, when set, is taken relative to the content box origin and scaled to
        // output pixels.
        PointF pRotate = new PointF(fullSrc.left, fullSrc.top);
        if (h.getRotationPoint() != null) {
            pRotate = new PointF((h.getCanvasLTRB().left + h.getCanvasPaddings().left + margins.left + h
                    .getRotationPoint().x) * scale,
                    (h.getCanvasLTRB().top + h.getCanvasPaddings().top + margins.top + h.getRotationPoint().y) * scale);
        }

        // A fresh Canvas over the same bitmap is used for each sub canvas, so the rotate and
        // mirror transforms applied inside do not carry over to the next sub canvas.
        drawImageWithEffects(new Canvas(bitmap), paint, bmp, cropRect,
                pRotate, h);

        return true;
    }

    /**
     * Draws one layer in a fixed order: transform, then shadow, border, background fill, an
     * optional rounded-corner layer, the image, mask and text, and finally the corner cut. Each
     * step paints over the previous one, so reordering changes what stays visible.
     */
    private void drawImageWithEffects(Canvas canvas, Paint paint,
                                      Bitmap bmp, Rect rect, PointF rotationPoint, SubHdCanvas h) {
        // rotate
        canvas.rotate(h.getImageAngle(), rotationPoint.x, rotationPoint.y);
        // mirror
        if (h.isMirror()) {
            // The mirror flips horizontally about the center of the destination rect, after the
            // rotation.
            canvas.scale(-1, 1, (rect.left + rect.right) / 2,
                    (rect.top + rect.bottom) / 2);
        }
        // image alpha
        paint.setAlpha((int) (255 * h.getImageAlpha()));

        // keep the paint state to restore it at the end
        Shader shader = paint.getShader();
        // The shared paint's shader and color are captured so that the gradient fills below can be
        // undone at the end.
        int color = paint.getColor();

        float[] shadowLayer = h.getShadowLayer();
        // The shadow is drawn first so that the border and image cover all of it except the offset
        // part.
        if (shadowLayer != null) {
            drawShadow(canvas, shadowLayer, rect, h.getBorderWidth(),
                    h.getRoundCorners());
        }

        float borderWidth = h.getBorderWidth();
        // The border goes under the image: a filled rect grown by the border width, whose middle
        // is then painted over.
        if (borderWidth != 0) {
            drawBorder(canvas, rect, h.getBorderColor(), borderWidth);
        }

        RectF svgRect = h.getSvgLTRB();

        if (svgRect != null) {
            // SVG bounds arrive in canvas units and are converted to output pixels here.
            svgRect.left *= scale;
            svgRect.top *= scale;
            svgRect.right *= scale;
            svgRect.bottom *= scale;
        }

        String svgString = h.getSvgString();
        float svgCanvasWidth = h.getSvgCanvasWidth();
        float svgCanvasHeight = h.getSvgCanvasHeight();
        PorterDuff.Mode porterDuffMode = h.getPorterDuffMode();
        Path path = null;
        // The SVG path is fitted to svgRect when one is given, and otherwise to the image
        // destination.
        if (svgString != null) {
            if (svgRect != null) {
                path = buildSvgPath(svgString, svgCanvasWidth, svgCanvasHeight,
                        new Rect((int) svgRect.left, (int) svgRect.top, (int) svgRect.right,
                                (int) svgRect.bottom), porterDuffMode);

            } else {
                path = buildSvgPath(svgString, svgCanvasWidth, svgCanvasHeight,
                        rect, porterDuffMode);
            }
        }

        // background
        int[] ints = h.getImageBgColor();
        SubHdCanvas.GradientMode gradientMode = h.getGradientMode();
        SubHdCanvas.Orientation orientation =
                h.getOrientation();

        // The background uses a single color or a gradient, filled inside or around the SVG shape
        // when there is one, and otherwise over the destination rect.
        if (ints != null && ints.length != 0) {
            if (path != null) {
                fillGradientPath(canvas, porterDuffMode, ints, path,
                        gradientMode, orientation);
            } else {
                fillGradientRect(canvas, paint, ints, rect, gradientMode,
                        orientation);
            }
        }

        RectF vRf = null;
        int result = 0;
        float[] floats = h.getRoundCorners();
        // roundcorner
        if (floats != null) {
            // An offscreen layer the size of the destination is opened so that clipRoundRect can
            // later erase its corners. Everything drawn until then, including the image, mask and
            // text, is clipped.
            vRf = new RectF();
            vRf.left = rect.left;
            vRf.top = rect.top;
            vRf.right = rect.right;
            vRf.bottom = rect.bottom;
            Paint vPaint = new Paint();
            vPaint.setXfermode(null);
            result = canvas.saveLayer(vRf, vPaint, Canvas.ALL_SAVE_FLAG);
        }

        // image
        if (bmp != null) {
            // Image branches are tried in order: a tiled SVG shape, then a plain tile mode, then a
            // stretched SVG shape, and finally a plain stretch into the destination rect.
            SubHdCanvas.SvgTileMode svgTileMode = h.getSvgTileMode();
            Shader.TileMode tileMode = h.getImageTileMode();

            if (path != null && svgRect != null && svgTileMode != null) {
                drawSvgBitmap(canvas, porterDuffMode, svgTileMode, bmp, path, svgRect,
                        svgRect);
            } else if (tileMode != null) {
                drawTiledBitmap(canvas, bmp, rect, null, paint);
            } else if (path != null && svgRect != null) {
                drawSvgBitmap(canvas, porterDuffMode, SubHdCanvas.SvgTileMode.FITXY, bmp, path,
                        new RectF(rect.left, rect.top, rect.right, rect.bottom), svgRect);
            } else {
                canvas.drawBitmap(bmp, null, rect, paint);
            }
        }

        // image mask
        int maskColor = h.getImageMaskColor();
        // A non-zero mask color is a flat overlay above the image, limited by the same SVG shape
        // rules as the background.
        if (maskColor != 0) {
            if (path != null) {
                fillGradientPath(canvas, porterDuffMode,
                        new int[]{maskColor}, path,
                        SubHdCanvas.GradientMode.LINEAR_GRADIENT,
                        SubHdCanvas.Orientation.LEFT_RIGHT);
            } else {
                fillGradientRect(canvas, paint,
                        new int[]{maskColor}, rect,
                        SubHdCanvas.GradientMode.LINEAR_GRADIENT,
                        SubHdCanvas.Orientation.LEFT_RIGHT);
            }
        }

        // draw text

        if (h.getHdTextInfos() != null) {
            // Text sizes are scaled by output width over the canvas right edge. For example, a
            // 1500 pixel wide bitmap for a canvas whose right edge is 3000 gives 0.5.
            HdTextDrawer.drawTexts(context, canvas, h.getHdTextInfos(),
                    (float) bitmap.getWidth() / h.getCanvasLTRB().right);
        }

        // clip roundcorner
        if (floats != null) {
            // Erases the corners from the layer opened above and composites the layer, which must
            // happen after everything it should clip.
            clipRoundRect(canvas, vRf, floats, result);
        }

        // Resets the shared paint so that the next sub canvas does not inherit this one's shader,
        // color or alpha.
        paint.setShader(shader);
        paint.setColor(color);
        paint.setAlpha(255);
    }

    /**
     * parses the svg content and fits the path to the size of rect
     *
     * @param content        svg content
     * @param rect           target area
     * @param porterDuffMode blend mode
     */
    private static Path buildSvgPath(String content, float canvasWidth,
                                     float canvasHeight, Rect rect, PorterDuff.Mode porterDuffMode) {
        // SvgPathUtils parses the path and scales it from the SVG canvas size to the rect's width
        // and height; the last argument is false only for DST_OUT.
        Path path = SvgPathUtils.parsePath(content);
        return SvgPathUtils.fitPath(path, canvasWidth, canvasHeight,
                Math.abs(rect.right - rect.left),
                Math.abs(rect.bottom - rect.top),
                porterDuffMode != PorterDuff.Mode.DST_OUT);
    }

    /**
     * color or gradient fill of a rect
     *
     * @param canvas     目标画布
     * @param paint      画板
     * @param colorArray 渐变色
     * @param rect       位置
     */
    private static void fillGradientRect(Canvas canvas, Paint paint,
                                         int[] colorArray, Rect rect,
                                         SubHdCanvas.GradientMode gradientMode,
                                         SubHdCanvas.Orientation orientation) {
        // Sets a color or shader spanning the rect on the shared paint and fills the rect with it.
        // The shader stays on the paint until drawImageWithEffects restores it.
        applyGradient(colorArray, gradientMode, orientation, new RectF(
                        rect.left, rect.top, rect.right, rect.bottom), null,
                paint);
        canvas.drawRect(rect, paint);
    }

    /**
     * color or gradient fill of a path
     *
     * @param canvas        目标画布
     * @param porterDuffMode 混合模式
     * @param intArray    渐变色
     * @param path          内容
     */
    private void fillGradientPath(Canvas canvas, PorterDuff.Mode porterDuffMode,
                                  int[] intArray, Path path, SubHdCanvas.GradientMode gradientMode,
                                  SubHdCanvas.Orientation orientation) {
        // DST_IN fills the inside of the path. Any other mode, including null, fills everything
        // outside the path.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (porterDuffMode == PorterDuff.Mode.DST_IN) {
            applyGradient(intArray, gradientMode, orientation, null, path,
                    paint);
            canvas.drawPath(path, paint);
            return;
        }

        // The outside fill covers the whole output bitmap in a layer and then erases the path
        // shape with DST_OUT. Restoring the layer leaves the gradient only around the shape.
        RectF rf = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = canvas.saveLayer(rf, new Paint(), Canvas.ALL_SAVE_FLAG);
        Shader shader = paint.getShader();
        applyGradient(intArray, gradientMode, orientation, null, path,
                paint);
        canvas.drawRect(rf, paint);

        // The shader is put back to the fresh paint's original before erasing, so the DST_OUT pass
        // draws the path plainly.
        paint.setShader(shader);

        Xfermode Xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint.setXfermode(Xfermode);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(count);
        paint.setXfermode(null);
    }

    /**
     * apply gradients
     *
     * @param intArray    渐变色
     * @param gradientMode 渐变模式
     * @param orientation   渐变方向
     * @param rect          渐变区域
     * @param paint         画板
     */
    private static void applyGradient(int[] intArray,
                                      SubHdCanvas.GradientMode gradientMode,
                                      SubHdCanvas.Orientation orientation,
                                      RectF rect, Path p, Paint paint) {
        // One color sets a flat paint color. Two or more colors build a gradient shader over the
        // rect, or over the path bounds when the rect is null.
        if (intArray.length == 1) {
            paint.setColor(intArray[0]);
        } else {
            paint.setShader(createGradientShader(intArray, gradientMode,
                    orientation, rect, p));
        }
    }

    private static Shader createGradientShader(int[] intArray,
                                               SubHdCanvas.GradientMode mode, SubHdCanvas.Orientation orientation,
                                               RectF rect, Path p) {
        // Without a rect, the path's bounds are used. With neither, the result is null, which
        // clears any shader on the paint.
        Shader shader = new Shader();
        RectF rf = new RectF();
        if (rect != null) {
        } else if (p != null) {
            p.computeBounds(rf, true);
            rect = rf;
        } else {
            return null;
        }

        // The eight orientations run from one edge or corner of the bounds to the opposite one.
        // CLAMP repeats the end colors beyond them.
        if (mode == SubHdCanvas.GradientMode.LINEAR_GRADIENT) {
            if (orientation == SubHdCanvas.Orientation.LEFT_RIGHT) {
                shader = new LinearGradient(rect.left, rect.top, rect.right,
                        rect.top, intArray, null, Shader.TileMode.CLAMP);
            } else if (orientation == SubHdCanvas.Orientation.RIGHT_LEFT) {
                shader = new LinearGradient(rect.right, rect.top, rect.left,
                        rect.top, intArray, null, Shader.TileMode.CLAMP);
            } else if (orientation == SubHdCanvas.Orientation.TOP_BOTTOM) {
                shader = new LinearGradient(rect.left, rect.top, rect.left,
                        rect.bottom, intArray, null, Shader.TileMode.CLAMP);
            } else if (orientation == SubHdCanvas.Orientation.BOTTOM_TOP) {
                shader = new LinearGradient(rect.left, rect.bottom, rect.left,
                        rect.top, intArray, null, Shader.TileMode.CLAMP);
            } else if (orientation == SubHdCanvas.Orientation.TL_BR) {
                shader = new LinearGradient(rect.left, rect.top, rect.right,
                        rect.bottom, intArray, null, Shader.TileMode.CLAMP);
            } else if (orientation == SubHdCanvas.Orientation.TR_BL) {
                shader = new LinearGradient(rect.right, rect.top, rect.left,
                        rect.bottom, intArray, null, Shader.TileMode.CLAMP);
            } else if (orientation == SubHdCanvas.Orientation.BL_TR) {
                shader = new LinearGradient(rect.left, rect.bottom, rect.right,
                        rect.top, intArray, null, Shader.TileMode.CLAMP);
            } else if (orientation == SubHdCanvas.Orientation.BR_TL) {
                shader = new LinearGradient(rect.right, rect.bottom, rect.left,
                        rect.top, intArray, null, Shader.TileMode.CLAMP);
            }
        } else if (mode == SubHdCanvas.GradientMode.RADIAL_GRADIENT) {
            // A radial gradient is centered on the bounds and its radius is the larger half-side.
            // For bounds (0, 0, 200, 100) this gives center (100, 50) and radius 100.
            float cX = (rect.right + rect.left) / 2;
            float cY = (rect.bottom + rect.top) / 2;
            float rX = Math.abs((rect.right - rect.left) / 2);
            float rY = Math.abs((rect.bottom - rect.top) / 2);
            float grgRadius = 0;
            if (rX >= rY) {
                grgRadius = rX;
            } else {
                grgRadius = rY;
            }
            shader = new RadialGradient(cX, cY, grgRadius, intArray, null,
                    Shader.TileMode.CLAMP);
        }

        return shader;
    }

    /**
     * cuts everything outside the round rect out of the layer and restores it
     *
     * @param canvas
     * @param vRf
     * @param floats
     */
    private static void clipRoundRect(Canvas canvas, RectF vRf, float[] floats,
                                      int result) {
        // Under EVEN_ODD, the rect plus the rounded rect covers only the four corner pieces
        // outside the rounding. DST_OUT erases them, and restoreToCount then composites the layer
        // opened with the given save count.
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        path.addRect(vRf, Path.Direction.CW);
        path.addRoundRect(vRf, floats, Path.Direction.CW);
        Paint vPaint = new Paint();
        vPaint.setAntiAlias(true);
        vPaint.setStyle(Paint.Style.FILL);
        Xfermode vXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        vPaint.setXfermode(vXfermode);
        canvas.drawPath(path, vPaint);
        canvas.restoreToCount(result);
    }

    /**
     * draws the bitmap clipped to the svg path
     *
     * @param canvas
     * @param porterDuffMode PorterDuff.Mode形状
     * @param svgTileMode
     * @param rect           area the bitmap is drawn into
     * @param srcRf          layer and clip area
     */
    private void drawSvgBitmap(Canvas canvas, PorterDuff.Mode porterDuffMode,
                               SubHdCanvas.SvgTileMode svgTileMode, Bitmap bitmap, Path path, RectF rect,
                               RectF srcRf) {
        // DST_IN keeps the bitmap inside the path. Any other mode draws the bitmap and then
        // punches the path shape out of it.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (porterDuffMode == PorterDuff.Mode.DST_IN) {
            if (svgTileMode == SubHdCanvas.SvgTileMode.REPEAT) {
                // With REPEAT, the tiles are drawn straight into the path, so no layer is needed.
                drawTiledBitmap(canvas, bitmap, null, path, paint);
            } else if (svgTileMode == SubHdCanvas.SvgTileMode.FITXY) {
                // With FITXY, the bitmap is stretched into rect inside a layer bounded by srcRf.
                // The copied path plus srcRf under EVEN_ODD is everything outside the shape, and
                // DST_OUT erases it.
                int count = canvas.saveLayer(srcRf, new Paint(), Canvas.ALL_SAVE_FLAG);
                canvas.drawBitmap(bitmap, null, rect, paint);

                Xfermode xfermode = new PorterDuffXfermode(
                        PorterDuff.Mode.DST_OUT);
                paint.setXfermode(xfermode);
                path = new Path(path); // a copy: the mask drawn after the image needs the shape itself
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addRect(srcRf, Path.Direction.CW);
                canvas.drawPath(path, paint);
                canvas.restoreToCount(count);
                paint.setXfermode(null);
            }

        } else {
            // The layer keeps the DST_OUT erase of the path from affecting what is already on the
            // bitmap outside this image.
            int count = canvas.saveLayer(srcRf, new Paint(), Canvas.ALL_SAVE_FLAG);
            if (svgTileMode == SubHdCanvas.SvgTileMode.REPEAT) {
                drawTiledBitmap(canvas, bitmap, new Rect((int) srcRf.left,
                        (int) srcRf.top, (int) srcRf.right, (int) srcRf.bottom),
                        null, paint);
            } else if (svgTileMode == SubHdCanvas.SvgTileMode.FITXY) {
                canvas.drawBitmap(bitmap, null, rect, paint);
            }

            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            paint.setXfermode(xfermode);
            canvas.drawPath(path, paint);
            canvas.restoreToCount(count);
            paint.setXfermode(null);
        }
    }

    /**
     * 投影
     *
     * @param canvas
     * @param layers
     * @param rect
     * @param bwidth
     * @param radii
     */
    private void drawShadow(Canvas canvas, float[] layers, Rect rect,
                            float bwidth, float[] radii) {
        // The layers array holds the radius, dx, dy and color; the first three are scaled to
        // output pixels. A transparent fill with a shadow layer paints only the shadow.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = layers[0] * scale;
        float dx = layers[1] * scale;
        float dy = layers[2] * scale;
        int color = (int) layers[3];
        paint.setColor(Color.TRANSPARENT);
        paint.setShadowLayer(radius, dx, dy, color);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        RectF rect2 = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        // The shadow shape grows by the border width so that the shadow falls outside the border
        // rather than under it.
        if (bwidth != 0) {
            rect2.left -= bwidth * scale;
            rect2.top -= bwidth * scale;
            rect2.right += bwidth * scale;
            rect2.bottom += bwidth * scale;
        }

        // Missing corner radii are replaced by zeros, which gives square corners.
        if (radii == null) {
            radii = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
        }
        path.addRoundRect(rect2, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    /**
     * draw border
     *
     * @param canvas
     * @param rect
     * @param color
     * @param bwidth
     */
    private void drawBorder(Canvas canvas, Rect rect, int color, float bwidth) {
        // The border width is in canvas units. With width 4 at scale 0.5, the rect grows by 2
        // pixels on each side.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        float scaledWidth = bwidth * scale;
        RectF rectF = new RectF(rect.left - scaledWidth, rect.top - scaledWidth,
                rect.right + scaledWidth, rect.bottom + scaledWidth);
        canvas.drawRect(rectF, paint);
    }

    /**
     * tileMode
     */
    private void drawTiledBitmap(Canvas canvas, Bitmap bitmap, Rect rect,
                                 Path path, Paint paint) {
        // At scale 1, a repeating BitmapShader tiles at the bitmap's own size. Otherwise tiles are
        // drawn one by one at the bitmap size times scale, so the tiles shrink with the output.
        if (scale == 1) {
            Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            paint.setShader(shader);
            if (rect != null) {
                canvas.drawRect(rect, paint);

            } else if (path != null) {
                canvas.drawPath(path, paint);
            }
        } else {
            if (rect != null) {
                drawTiledBitmapWithMask(canvas, bitmap, rect, null, paint);
            } else if (path != null) {
                drawTiledBitmapWithMask(canvas, bitmap, null, path, paint);
            }
        }

    }

    /**
     * tiles the bitmap scaled by the canvas scale; with a path only the
     * area inside the path is kept
     *
     * @param canvas
     * @param bitmap
     * @param mrect
     * @param path
     * @param paint
     */
    private void drawTiledBitmapWithMask(Canvas canvas, Bitmap bitmap,
                                         Rect mrect, Path path, Paint paint) {
        // With only a path, the path bounds become the tiling area and a layer is opened for the
        // mask erase below.
        int count = 0;
        RectF rectF = null;
        if (mrect == null && path != null) {
            rectF = new RectF();
            path.computeBounds(rectF, true);
            mrect = new Rect();
            mrect.left = (int) rectF.left;
            mrect.top = (int) rectF.top;
            mrect.right = (int) rectF.right;
            mrect.bottom = (int) rectF.bottom;
            count = canvas.saveLayer(rectF, new Paint(), Canvas.ALL_SAVE_FLAG);
        }

        tileBitmap(canvas, bitmap, mrect, paint);

        // The path plus its bounds under EVEN_ODD is the area outside the shape. Erasing it with
        // DST_OUT leaves tiles only inside the path.
        if (path != null) {
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            paint.setXfermode(xfermode);
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(rectF, Path.Direction.CW);
            canvas.drawPath(path, paint);
            canvas.restoreToCount(count);
            paint.setXfermode(null);
        }
    }

    /**
     * The tile count per axis is a ceiling division. For example, a 250 pixel area with 100 pixel
     * tiles at scale 0.5 gives 50 pixel tiles and divideX 5. The loops start at the rect's
     * top-left corner, and the bitmap or layer bounds cut off whatever spills past the edge.
     */
    private void tileBitmap(Canvas canvas, Bitmap bitmap, Rect rect, Paint paint) {
        int btwidth = (int) ((bitmap.getWidth()) * scale);
        int btheght = (int) ((bitmap.getHeight()) * scale);
        int rtwidth = Math.abs(rect.right - rect.left);
        int rtheight = Math.abs(rect.bottom - rect.top);
        int divideX = rtwidth / btwidth;
        if (rtwidth % btwidth != 0) {
            divideX += 1;
        }

        int divideY = rtheight / btheght;
        if (rtheight % btheght != 0) {
            divideY += 1;
        }

        for (int i = 0; i <= divideY; i++) {
            for (int j = 0; j <= divideX; j++) {
                Rect srcRect = new Rect();
                srcRect.left = rect.left + j * btwidth;
                srcRect.top = rect.top + i * btheght;
                srcRect.right = srcRect.left + btwidth;
                srcRect.bottom = srcRect.top + btheght;
                canvas.drawBitmap(bitmap, null, srcRect, paint);
            }
        }
    }

    /**
     * Writes the image at JPEG quality 95. The listener fires only after compress and close
     * succeed, and any failure returns false without calling it.
     */
    private boolean saveJpeg(Bitmap bitmap, String filename) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filename);
        } catch (Exception e) {
            return false;
        }

        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.close();
            if(listener != null) {
                listener.onSaved();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An optional callback set by the caller; it is notified once the file is written.
     */
    public OnSaveListener listener;

    public static interface OnSaveListener {
        public void onSaved();
    }

    /**
     * distance to (0,0)
     *
     * @param x
     * @param y
     * @return
     */
    private static float distance(float x, float y) {
        // Returns the Euclidean distance of (x, y) from the origin.
        float tx = 0;
        float ty = 0;
        float xTx = x - tx;
        float yTy = y - ty;
        return (float) Math.sqrt(xTx * xTx + yTy * yTy);// 两点之间的距离的公式
    }

    // return [bitmapWidth, bitmapHeight, superCanvasWidth, superCanvasHeight,
    // imgcanvasWidth, imgcanvasHeight, gap]
    private List<Integer> collectSizes(SubHdCanvas h) {
        // Returns null when there is no image source. Otherwise it reads only the image header for
        // the source size, so no pixels are decoded.
        if (h.getImagePath() == null && h.getImageByte() == null) {
            return null;
        }
        List<Integer> sizeList = new ArrayList<>();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        decodeSource(h.getImagePath(), h.getImageByte(), null, opt);
        int bWidth = opt.outWidth;
        int bHeight = opt.outHeight;
        // The content size is the sub canvas rect minus its paddings, in canvas units.
        int superCanvasWidth = h.getCanvasLTRB().right - h.getCanvasLTRB().left
                - h.getCanvasPaddings().left - h.getCanvasPaddings().right;
        int superCanvasHeight = h.getCanvasLTRB().bottom - h.getCanvasLTRB().top
                - h.getCanvasPaddings().top - h.getCanvasPaddings().bottom;
        float imageW = h.getImageLTRB().right - h.getImageLTRB().left;
        float imageH = h.getImageLTRB().bottom - h.getImageLTRB().top;

        sizeList.add(bWidth);
        sizeList.add(bHeight);
        sizeList.add(superCanvasWidth);
        sizeList.add(superCanvasHeight);
        sizeList.add((int) imageW);
        sizeList.add((int) imageH);
        // For non-negative sizes the maximum is always the diagonal. For example, 600 x 800 gives
        // gap 1000.
        float gap1 = distance(superCanvasWidth, 0);
        float gap2 = distance(0, superCanvasHeight);
        float gap3 = distance(superCanvasWidth, superCanvasHeight);
        List<Float> floats = new ArrayList<>();
        floats.add(gap1);
        floats.add(gap2);
        floats.add(gap3);
        float gap = Collections.max(floats);

        sizeList.add((int) gap);

        return sizeList;
    }

    private static Bitmap decodeBitmapFromPath(Context c, String path,
                                               BitmapFactory.Options fallback) {
        boolean localPath = path.startsWith("file://")
                || path.startsWith("/");
        if (!localPath) {
            if (c == null) {
                return null;
            }
            InputStream stream;
            try {
                stream = c.getResources().getAssets().open(path);
            } catch (IOException e) {
                return null;
            }
            return BitmapFactory.decodeStream(stream, null,
                    fallback != null ? fallback : new BitmapFactory.Options());
        }
        return BitmapFactory.decodeFile(path.replaceFirst("^file://", ""), fallback);
    }

    private static InputStream openStream(Context c, String path) {
        // Uses the same local-versus-asset rule as decodeBitmapFromPath and returns null when the
        // file or asset cannot be opened.
        boolean localPath = path.startsWith("file://") || path.startsWith("/");
        if (localPath) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(new File(path.replaceFirst("^file://", "")));
            } catch (FileNotFoundException e) {
                return null;
            }
            return fis;
        } else {
            InputStream stream;
            try {
                stream = c.getAssets().open(path);
            } catch (IOException e) {
                return null;
            }
            return stream;
        }
    }

    private Bitmap decodeSource(String path, byte[] data, Rect crop,
                                BitmapFactory.Options opt) {
        // A bounds-only request is answered straight from the path or the bytes; the caller reads
        // outWidth and outHeight from opt.
        if (opt.inJustDecodeBounds) {
            if (path != null) {
                return decodeBitmapFromPath(context, path, opt);
            }
            if (data != null) {
                return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            }
        }
        InputStream stream = null;
        byte[] bmpData = null;
        // A path takes precedence over the byte array. If reading it fails, the bytes are null and
        // the method returns null.
        if (path != null) {
            stream = openStream(context, path);
            bmpData = readAllBytes(stream);
        } else if (data != null) {
            bmpData = data;
        }

        if (bmpData == null) {
            return null;
        }

        Bitmap region = null;

        // A region decode is attempted only with a crop and when canDecodeRegion accepts the
        // header. An IOException leaves region null and falls through to the full decode.
        if (crop != null && canDecodeRegion(bmpData)) {
            try {
                region = BitmapRegionDecoder
                        .newInstance(bmpData, 0, bmpData.length, false)
                        .decodeRegion(crop, opt);
            } catch (IOException e) {
            }
        }
        // The fallback decodes the whole image with opt's sample size, and cropSampled then cuts
        // out the crop.
        if (region == null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(bmpData, 0,
                    bmpData.length, opt);
            return cropSampled(opt, bmp, crop, path, data);
        }

        return region;
    }

    private Bitmap cropSampled(BitmapFactory.Options opt, Bitmap bmp,
                               Rect crop, String path, byte[] data) {
        // Without sampling or a crop, the decoded bitmap is returned as is. In every call shown, a
        // non-trivial sample size comes with a crop.
        int scale = opt.inSampleSize;
        if (scale == 1 && (crop == null)) {
            return bmp;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The header is decoded again to get the full-resolution size, because crop is in
        // full-resolution pixels.
        decodeSource(path, data, null, o);

        int imgw = o.outWidth, imgh = o.outHeight;
        // A crop covering the whole unsampled image needs no copy.
        if (scale == 1
                && (crop.left <= 0 && crop.top <= 0 && crop.right >= imgw && crop.bottom >= imgh))
            return bmp;
        // The crop is divided by the actual shrink factor. For example, a 4000 pixel source
        // decoded to 1000 gives 4, so a crop left of 400 becomes 100.
        if (scale != 1) {
            float currentScale = imgw / (float) bmp.getWidth();
            crop = new Rect((int) (crop.left / currentScale),
                    (int) (crop.top / currentScale),
                    (int) (crop.right / currentScale),
                    (int) (crop.bottom / currentScale));
        }
        int x = crop.left, y = crop.top, w = crop.right - crop.left, h = crop.bottom
                - crop.top;
        // Width and height are clipped so the cut stays inside the decoded bitmap.
        if (x + w > bmp.getWidth())
            w = bmp.getWidth() - x;
        if (y + h > bmp.getHeight())
            h = bmp.getHeight() - y;

        return Bitmap.createBitmap(bmp, x, y, w, h);
    }

    private static boolean canDecodeRegion(byte[] src) {
        // If the first four bytes match the signature tested here, bytes 24 and 25 are passed on
        // as bit depth and color type for the platform check. Any other header allows region
        // decoding.
        if ((src[0] & 0xFF) == 0x89 && (src[1] & 0xFF) == 0x50
                && (src[2] & 0xFF) == 0x4E && (src[3] & 0xFF) == 0x47) {
            return isSdkCompatible(src[24], src[25]);
        }

        return true;
    }

    private static boolean isSdkCompatible(int depth, int clr) {
        // 5.0 - 6.0
        final int sdkVersion = Build.VERSION.SDK_INT;
        // Only API levels LOLLIPOP to M are restricted; every other level returns true.
        boolean lp = Build.VERSION_CODES.LOLLIPOP <= sdkVersion
                && sdkVersion <= Build.VERSION_CODES.M;

        if (lp) {
            // 5.0 and 5.1: no region decoding below bit depth 8
            if (sdkVersion == Build.VERSION_CODES.LOLLIPOP
                    || sdkVersion == Build.VERSION_CODES.LOLLIPOP_MR1) {
                return depth >= 8;
            }

            // 6.0: no region decoding for palette pngs
            return clr != 3;
        }

        return true;
    }

    private static byte[] readAllBytes(InputStream in) {
        // Copies the stream in 8 KB chunks and closes it in every case. Any read failure returns
        // null, including a null stream from openStream, which fails on its first read.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            if (!(in instanceof BufferedInputStream)) {
                in = new BufferedInputStream(in);
            }
            byte[] buffer = new byte[8192];
            int size;
            while ((size = in.read(buffer)) != -1) {
                stream.write(buffer, 0, size);
            }

            return stream.toByteArray();
        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                }
            }
        }

        return null;
    }

    private static boolean fileExists(String path) {
        if (path != null && !path.equals("")) {
            File f = new File(path.replaceFirst("^file://", ""));
            if (f.exists() && f.length() > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSize(RectF lrtb) {
        if (lrtb == null) {
            return false;
        }
        // Both sides must exceed 1 canvas unit; a null rectangle counts as no size.
        float imgw = Math.abs(lrtb.right - lrtb.left);
        float imgh = Math.abs(lrtb.bottom - lrtb.top);
        if (imgw <= 1 || imgh <= 1) {
            return false;
        }

        return true;
    }

    private Bitmap applyFilter(Bitmap p) {
        if (p == null) {
            return null;
        }
        // Wraps the bitmap with the filter tag and returns the result of applying the stored
        // filter and adjustment data. A null input returns null, and the caller then keeps the
        // original bitmap.
        ImageFilter filter = new ImageFilter(context, p, filterTag);
        filter.pause();
        Bitmap fbmp = filter.applyFilter(filterData, adjustmentData);
        filter.resume();
        filter.release();

        return fbmp;
    }
}
