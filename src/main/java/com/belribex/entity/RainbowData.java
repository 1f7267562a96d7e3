/*
 * Parcelable description of one overlay sticker: file path, target area, the canvas size that area
 * refers to, strength and blend mode. Its only constructor reads a Parcel and the fields have no
 * setters, so within this code instances come from unparceling, for example inside FilterData's
 * rainbow list.
 */
package com.belribex.entity;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rainbow (light leak) sticker of a filter, overlaid on an area of the canvas.
 * <p/>
 * 彩虹贴图.
 */
public class RainbowData implements Parcelable {

    /**
     * 贴图文件路径
     */
    private String sticker;

    /**
     * 贴图在画布上的位置
     */
    private RectF area;

    /**
     * area 所对应画布的宽 (x) 高 (y)
     */
    private PointF canvasDimension;

    /**
     * 强度
     */
    private float intensity;

    /**
     * 叠加模式
     */
    private int blendMode;

    public String getSticker() {
        return sticker;
    }

    public RectF getArea() {
        return area;
    }

    public PointF getCanvasDimension() {
        return canvasDimension;
    }

    public float getIntensity() {
        return intensity;
    }

    public int getBlendMode() {
        return blendMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sticker);
        // RectF and PointF are written as nested parcelables with their class names; null values
        // come back as null.
        dest.writeParcelable(this.area, flags);
        dest.writeParcelable(this.canvasDimension, flags);
        dest.writeFloat(this.intensity);
        dest.writeInt(this.blendMode);
    }

    /**
     * Reads in the exact order writeToParcel writes; a mismatch would shift every following value.
     */
    protected RainbowData(Parcel in) {
        this.sticker = in.readString();
        this.area = in.readParcelable(RectF.class.getClassLoader());
        this.canvasDimension = in.readParcelable(PointF.class.getClassLoader());
        this.intensity = in.readFloat();
        this.blendMode = in.readInt();
    }

    public static final Parcelable.Creator<RainbowData> CREATOR = new Parcelable.Creator<RainbowData>() {
        @Override
        public RainbowData createFromParcel(Parcel source) {
            return new RainbowData(source);
        }

        @Override
        public RainbowData[] newArray(int size) {
            return new RainbowData[size];
        }
    };
}
