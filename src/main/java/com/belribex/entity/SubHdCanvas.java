/*
 * Holds the settings for one sub-layer placed inside a container canvas and carries them across a
 * Parcel: its position and padding, the image bounds, rotation and alpha, the mirror and
 * reflection flags, the image source as a path or as bytes, the tile, blend and gradient modes,
 * the SVG outline and its reference size, text entries and a mask color. The two static helpers
 * read an ImageView's image matrix to get the displayed rectangle and the rotation angle.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order. Each
 * enum travels as its ordinal, with -1 for null.
 */
package com.belribex.entity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import java.util.List;

/**
 * HD canvas's sub class. (Container's sub layer)
 * <p/>
 * 高清画布的子类, 即放入容器后的子画布.
 */
@SuppressWarnings("unused")
public class SubHdCanvas implements Parcelable {

    /**
     * 控件在容器中的相对位置.
     */
    private Rect canvasLTRB;
    /**
     * 子画布空余位置
     */
    private Rect canvasPaddings;

    /**
     * rect for image boundary
     */
    private RectF imageLTRB;

    /**
     * image rotation angle
     */
    private float imageAngle;

    /**
     * x, y for drawing rotation Matrix
     */
    private PointF rotationPoint;

    /**
     * alpha value of the child hdCanvas
     */
    private float imageAlpha;

    /**
     * 是否镜像显示
     */
    private boolean mirror;

    /**
     * 是否倒影显示
     */
    private boolean reflection;

    /**
     * 是否全屏显示
     */
    private boolean isFullHdCanvas;

    /**
     * image file path
     */
    private String imagePath;
    /**
     * Raw image data held as an alternative to imagePath; it is parceled with writeByteArray and
     * createByteArray, so a null array stays null after the round trip.
     */
    private byte[] imageByte;

    /**
     * tile mode for the image
     */
    private Shader.TileMode imageTileMode;

    /**
     * background color for image
     */
    private int[] imageBgColor;

    /**
     * 对图片的后期处理.
     */
    private int postProcess;

    /**
     * window corners
     * <p/>
     * canvas圆角
     */
    private float[] roundCorners;

    /**
     * shadow参数设置
     */
    private float[] shadowLayer;

    /**
     * 边框宽度
     */
    private float borderWidth;

    /**
     * 边框颜色
     */
    private int borderColor;

    /**
     * How the SVG content fills its area, FITXY or REPEAT; like the other enums it is parceled as
     * an ordinal, with -1 when unset.
     */
    private SvgTileMode svgTileMode;

    /**
     * 控件间的叠加效果
     */
    private PorterDuff.Mode porterDuffMode;

    /**
     * SVG字符串
     */
    private String svgString;

    /**
     * 线条方框
     */
    private RectF svgLTRB;

    /**
     * 线条方框对应的canvas的宽度
     */
    private float svgCanvasWidth;

    /**
     * 线条方框对应的canvas的高度
     */
    private float svgCanvasHeight;

    /**
     * 渐变模式
     */
    private GradientMode gradientMode;

    /**
     * 位置
     */
    private Orientation orientation;

    /**
     * 文字列表
     */
    private List<HdTextInfo> hdTextInfos;

    /**
     * 遮罩层颜色值
     */
    private int imageMaskColor;

    /**
     * Empty constructor for building an instance through the setters; instances rebuilt from a
     * Parcel go through the protected constructor instead.
     */
    public SubHdCanvas() {
    }

    public Rect getCanvasLTRB() {
        return canvasLTRB;
    }

    public void setCanvasLTRB(Rect canvasLTRB) {
        this.canvasLTRB = canvasLTRB;
    }

    public Rect getCanvasPaddings() {
        return canvasPaddings;
    }

    public void setCanvasPaddings(Rect canvasPaddings) {
        this.canvasPaddings = canvasPaddings;
    }

    public RectF getImageLTRB() {
        return imageLTRB;
    }

    public void setImageLTRB(RectF imageLTRB) {
        this.imageLTRB = imageLTRB;
    }

    public float getImageAngle() {
        return imageAngle;
    }

    public void setImageAngle(float imageAngle) {
        this.imageAngle = imageAngle;
    }

    public PointF getRotationPoint() {
        return rotationPoint;
    }

    public void setRotationPoint(PointF rotationPoint) {
        this.rotationPoint = rotationPoint;
    }

    public float getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(float imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isReflection() {
        return reflection;
    }

    public void setReflection(boolean reflection) {
        this.reflection = reflection;
    }

    public boolean isFullHdCanvas() {
        return isFullHdCanvas;
    }

    public void setFullHdCanvas(boolean fullHdCanvas) {
        isFullHdCanvas = fullHdCanvas;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes the caller makes to it also
     * change this object; the same holds for the other array getters.
     */
    public byte[] getImageByte() {
        return imageByte;
    }

    public void setImageByte(byte[] imageByte) {
        this.imageByte = imageByte;
    }

    public Shader.TileMode getImageTileMode() {
        return imageTileMode;
    }

    public void setImageTileMode(Shader.TileMode imageTileMode) {
        this.imageTileMode = imageTileMode;
    }

    public int[] getImageBgColor() {
        return imageBgColor;
    }

    public void setImageBgColor(int[] imageBgColor) {
        this.imageBgColor = imageBgColor;
    }

    public int getPostProcess() {
        return postProcess;
    }

    public void setPostProcess(int postProcess) {
        this.postProcess = postProcess;
    }

    public float[] getRoundCorners() {
        return roundCorners;
    }

    public void setRoundCorners(float[] roundCorners) {
        this.roundCorners = roundCorners;
    }

    public float[] getShadowLayer() {
        return shadowLayer;
    }

    public void setShadowLayer(float[] shadowLayer) {
        this.shadowLayer = shadowLayer;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public SvgTileMode getSvgTileMode() {
        return svgTileMode;
    }

    public void setSvgTileMode(SvgTileMode svgTileMode) {
        this.svgTileMode = svgTileMode;
    }

    public PorterDuff.Mode getPorterDuffMode() {
        return porterDuffMode;
    }

    public void setPorterDuffMode(PorterDuff.Mode porterDuffMode) {
        this.porterDuffMode = porterDuffMode;
    }

    public String getSvgString() {
        return svgString;
    }

    public void setSvgString(String svgString) {
        this.svgString = svgString;
    }

    public RectF getSvgLTRB() {
        return svgLTRB;
    }

    public void setSvgLTRB(RectF svgLTRB) {
        this.svgLTRB = svgLTRB;
    }

    public float getSvgCanvasWidth() {
        return svgCanvasWidth;
    }

    public void setSvgCanvasWidth(float svgCanvasWidth) {
        this.svgCanvasWidth = svgCanvasWidth;
    }

    public float getSvgCanvasHeight() {
        return svgCanvasHeight;
    }

    public void setSvgCanvasHeight(float svgCanvasHeight) {
        this.svgCanvasHeight = svgCanvasHeight;
    }

    public GradientMode getGradientMode() {
        return gradientMode;
    }

    public void setGradientMode(GradientMode gradientMode) {
        this.gradientMode = gradientMode;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public List<HdTextInfo> getHdTextInfos() {
        return hdTextInfos;
    }

    public void setHdTextInfos(List<HdTextInfo> hdTextInfos) {
        this.hdTextInfos = hdTextInfos;
    }

    public int getImageMaskColor() {
        return imageMaskColor;
    }

    public void setImageMaskColor(int imageMaskColor) {
        this.imageMaskColor = imageMaskColor;
    }

    /**
     * 获取控件在Image上的位置
     */
    public static RectF getImageDisplayRect(ImageView containerView) {
        // The view must hold a drawable, since the bounds of getDrawable() are read with no check;
        // the bounds give the image's unscaled width and height.
        Matrix matrix = containerView.getImageMatrix();
        Rect rect = containerView.getDrawable().getBounds();

        float[] values = new float[9];
        // getValues fills the 3x3 matrix in row-major order, so the Matrix.M* constants index
        // straight into this array.
        matrix.getValues(values);

        float scale = 1.0f;
        // Scale stays 1 only when MSCALE_X is 1 and equal to MSCALE_Y; otherwise it is the length
        // of the first column (MSCALE_X, MSKEW_Y), which keeps the uniform scale even under
        // rotation, e.g. a 90° turn at scale 2 gives MSCALE_X 0 and MSKEW_Y 2, so scale is 2.
        if (values[Matrix.MSCALE_X] != 1 || values[Matrix.MSCALE_X] != values[Matrix.MSCALE_Y]) {
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSKEW_Y];
            scale = (float) Math.sqrt(scaleX * scaleX + scaleY * scaleY);
        }

        // The translation is taken as the top-left corner and the scaled drawable size is added to
        // it, e.g. translation (10, 20), bounds 100x50 and scale 2 give (10, 20, 210, 120);
        // rotation does not change the rectangle's shape.
        float left = values[Matrix.MTRANS_X];
        float top = values[Matrix.MTRANS_Y];
        float right = left + (scale * rect.width());
        float bottom = top + (scale * rect.height());

        return new RectF(left, top, right, bottom);
    }

    /**
     * 获取在容器中控件所旋转的角度
     */
    public static float getImageRotationAngle(ImageView containerView) {
        Matrix matrix = containerView.getImageMatrix();

        final float[] values = new float[9];
        matrix.getValues(values);

        // values[1] is MSKEW_X and values[0] is MSCALE_X; for a rotation of θ these hold -sinθ and
        // cosθ, so atan2 yields -θ and the negation restores θ in degrees, e.g. 90° gives
        // atan2(-1, 0) = -90, returned as 90; the result lies between -180 and 180.
        float angle = -(float) (Math.atan2(values[1], values[0]) * (180 / Math.PI));
        // For an unrotated matrix, negating atan2's 0 gives -0.0; the == test is also true for +0,
        // so any zero comes back as positive zero.
        if (angle == -0f) {
            angle = 0f;
        }
        return angle;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written in declaration order; the Parcel constructor must read them in
        // this same sequence, so a new field goes into the same position in both methods.
        dest.writeParcelable(this.canvasLTRB, flags);
        dest.writeParcelable(this.canvasPaddings, flags);
        dest.writeParcelable(this.imageLTRB, flags);
        dest.writeFloat(this.imageAngle);
        dest.writeParcelable(this.rotationPoint, flags);
        dest.writeFloat(this.imageAlpha);
        // Each boolean takes one byte, 1 for true and 0 for false, and is read back as "not zero".
        dest.writeByte(this.mirror ? (byte) 1 : (byte) 0);
        dest.writeByte(this.reflection ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFullHdCanvas ? (byte) 1 : (byte) 0);
        dest.writeString(this.imagePath);
        dest.writeByteArray(this.imageByte);
        // Enums are written as ordinal(), and -1 marks null; the reader indexes values() with the
        // same number, so both ends must use the same constant order.
        dest.writeInt(this.imageTileMode == null ? -1 : this.imageTileMode.ordinal());
        dest.writeIntArray(this.imageBgColor);
        dest.writeInt(this.postProcess);
        dest.writeFloatArray(this.roundCorners);
        dest.writeFloatArray(this.shadowLayer);
        dest.writeFloat(this.borderWidth);
        dest.writeInt(this.borderColor);
        dest.writeInt(this.svgTileMode == null ? -1 : this.svgTileMode.ordinal());
        dest.writeInt(this.porterDuffMode == null ? -1 : this.porterDuffMode.ordinal());
        dest.writeString(this.svgString);
        dest.writeParcelable(this.svgLTRB, flags);
        dest.writeFloat(this.svgCanvasWidth);
        dest.writeFloat(this.svgCanvasHeight);
        dest.writeInt(this.gradientMode == null ? -1 : this.gradientMode.ordinal());
        dest.writeInt(this.orientation == null ? -1 : this.orientation.ordinal());
        // The HdTextInfo list is written element by element with its own writeToParcel and rebuilt
        // through HdTextInfo.CREATOR.
        dest.writeTypedList(this.hdTextInfos);
        dest.writeInt(this.imageMaskColor);
    }

    /**
     * Rebuilds an instance for CREATOR by reading the fields in the order writeToParcel wrote
     * them; a mismatch would shift every later read.
     */
    protected SubHdCanvas(Parcel in) {
        // Rect, RectF and PointF are framework classes, so their own class loaders are passed to
        // readParcelable.
        this.canvasLTRB = in.readParcelable(Rect.class.getClassLoader());
        this.canvasPaddings = in.readParcelable(Rect.class.getClassLoader());
        this.imageLTRB = in.readParcelable(RectF.class.getClassLoader());
        this.imageAngle = in.readFloat();
        this.rotationPoint = in.readParcelable(PointF.class.getClassLoader());
        this.imageAlpha = in.readFloat();
        this.mirror = in.readByte() != 0;
        this.reflection = in.readByte() != 0;
        this.isFullHdCanvas = in.readByte() != 0;
        this.imagePath = in.readString();
        this.imageByte = in.createByteArray();
        int tmpImageTileMode = in.readInt();
        // -1 becomes null; any other value is an index into values(), which gives back the
        // constant whose ordinal was written.
        this.imageTileMode = tmpImageTileMode == -1 ? null : Shader.TileMode.values()[tmpImageTileMode];
        this.imageBgColor = in.createIntArray();
        this.postProcess = in.readInt();
        this.roundCorners = in.createFloatArray();
        this.shadowLayer = in.createFloatArray();
        this.borderWidth = in.readFloat();
        this.borderColor = in.readInt();
        int tmpSvgTileMode = in.readInt();
        this.svgTileMode = tmpSvgTileMode == -1 ? null : SvgTileMode.values()[tmpSvgTileMode];
        int tmpPorterDuffMode = in.readInt();
        this.porterDuffMode = tmpPorterDuffMode == -1 ? null : PorterDuff.Mode.values()[tmpPorterDuffMode];
        this.svgString = in.readString();
        this.svgLTRB = in.readParcelable(RectF.class.getClassLoader());
        this.svgCanvasWidth = in.readFloat();
        this.svgCanvasHeight = in.readFloat();
        int tmpGradientMode = in.readInt();
        this.gradientMode = tmpGradientMode == -1 ? null : GradientMode.values()[tmpGradientMode];
        int tmpOrientation = in.readInt();
        this.orientation = tmpOrientation == -1 ? null : Orientation.values()[tmpOrientation];
        // createTypedArrayList returns a new ArrayList built with HdTextInfo.CREATOR, matching
        // writeTypedList above.
        this.hdTextInfos = in.createTypedArrayList(HdTextInfo.CREATOR);
        this.imageMaskColor = in.readInt();
    }

    /**
     * The static CREATOR field is what the Parcelable contract uses to rebuild instances and typed
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<SubHdCanvas> CREATOR = new Parcelable.Creator<SubHdCanvas>() {
        @Override
        public SubHdCanvas createFromParcel(Parcel source) {
            return new SubHdCanvas(source);
        }

        @Override
        public SubHdCanvas[] newArray(int size) {
            return new SubHdCanvas[size];
        }
    };

    /**
     * nativeInt matches ordinal() for both constants (FITXY 0, REPEAT 1), but the parcel code
     * writes ordinal(), so the declaration order is what decides the value that gets sent.
     */
    public enum SvgTileMode {
        FITXY(0), REPEAT(1);
        final int nativeInt;

        SvgTileMode(int ni) {
            nativeInt = ni;
        }
    }

    /**
     * As with SvgTileMode, nativeInt equals the ordinal, and the ordinal is the value that gets
     * parceled.
     */
    public enum GradientMode {
        LINEAR_GRADIENT(0), RADIAL_GRADIENT(1);
        final int nativeInt;

        GradientMode(int ni) {
            nativeInt = ni;
        }
    }

    /**
     * Parceled by ordinal, so the declaration order fixes the values sent, from TOP_BOTTOM as 0 up
     * to TL_BR as 7; reordering the constants changes what a sent value means.
     */
    public enum Orientation {
        TOP_BOTTOM, TR_BL, RIGHT_LEFT, BR_TL, BOTTOM_TOP, BL_TR, LEFT_RIGHT, TL_BR
    }
}
