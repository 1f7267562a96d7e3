/*
 * Holds one loaded filter for rendering and passes it between components as a Parcelable. Each
 * image comes either as bytes or as a path, with its own intensity and a blend mode. An optional
 * list of RainbowData stickers travels inside the same parcel. copy() duplicates the object
 * through Object.clone.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A loaded filter: LUT and blend images (decrypted bytes, or asset paths of their .wf files
 * when handed to the HD service) with their intensities.
 * <p/>
 * 滤镜数据.
 */
public class FilterData implements Parcelable, Cloneable {

    /**
     * 1: 原图
     */
    private int id;
    private int index;
    private String name;
    private boolean free;

    /**
     * LUT 图片 (PNG 数据)
     */
    private byte[] lutImage;
    private float lutIntensity;

    /**
     * LUT 图片路径, lutImage 为空时读取
     */
    private String lutImagePath;

    /**
     * 叠加图片 (PNG 数据)
     */
    private byte[] blendImage;
    private float blendIntensity;
    private String blendMode;

    /**
     * 叠加图片路径, blendImage 为空时读取
     */
    private String blendImagePath;

    /**
     * 彩虹贴图
     */
    private List<RainbowData> rainbow;

    public FilterData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public byte[] getLutImage() {
        return lutImage;
    }

    public void setLutImage(byte[] lutImage) {
        this.lutImage = lutImage;
    }

    public float getLutIntensity() {
        return lutIntensity;
    }

    public void setLutIntensity(float lutIntensity) {
        this.lutIntensity = lutIntensity;
    }

    public String getLutImagePath() {
        return lutImagePath;
    }

    public void setLutImagePath(String lutImagePath) {
        this.lutImagePath = lutImagePath;
    }

    public byte[] getBlendImage() {
        return blendImage;
    }

    public void setBlendImage(byte[] blendImage) {
        this.blendImage = blendImage;
    }

    public float getBlendIntensity() {
        return blendIntensity;
    }

    public void setBlendIntensity(float blendIntensity) {
        this.blendIntensity = blendIntensity;
    }

    public String getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public String getBlendImagePath() {
        return blendImagePath;
    }

    public void setBlendImagePath(String blendImagePath) {
        this.blendImagePath = blendImagePath;
    }

    public List<RainbowData> getRainbow() {
        return rainbow;
    }

    /**
     * Object.clone copies field values only. The copy shares the lutImage and blendImage arrays
     * and the rainbow list with the original, so changing their contents shows in both;
     * reassigning a field on the copy does not.
     */
    public FilterData copy() throws CloneNotSupportedException {
        return (FilterData) clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, since values are read back
        // by position.
        dest.writeInt(this.id);
        dest.writeInt(this.index);
        dest.writeString(this.name);
        // free goes out as byte 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
        // A null array is written as a marker that createByteArray turns back into null, so a
        // filter that has only paths survives the trip.
        dest.writeByteArray(this.lutImage);
        dest.writeFloat(this.lutIntensity);
        dest.writeString(this.lutImagePath);
        dest.writeByteArray(this.blendImage);
        dest.writeFloat(this.blendIntensity);
        dest.writeString(this.blendMode);
        dest.writeString(this.blendImagePath);
        // Each RainbowData is written with its own writeToParcel; a null list comes back null.
        dest.writeTypedList(this.rainbow);
    }

    protected FilterData(Parcel in) {
        this.id = in.readInt();
        this.index = in.readInt();
        this.name = in.readString();
        this.free = in.readByte() != 0;
        this.lutImage = in.createByteArray();
        this.lutIntensity = in.readFloat();
        this.lutImagePath = in.readString();
        this.blendImage = in.createByteArray();
        this.blendIntensity = in.readFloat();
        this.blendMode = in.readString();
        this.blendImagePath = in.readString();
        // Uses RainbowData.CREATOR to rebuild each element.
        this.rainbow = in.createTypedArrayList(RainbowData.CREATOR);
    }

    public static final Parcelable.Creator<FilterData> CREATOR = new Parcelable.Creator<FilterData>() {
        @Override
        public FilterData createFromParcel(Parcel source) {
            return new FilterData(source);
        }

        @Override
        public FilterData[] newArray(int size) {
            return new FilterData[size];
        }
    };
}
