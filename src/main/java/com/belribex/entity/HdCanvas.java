/*
 * Describes the full picture to render and save, passed as a Parcelable: the container's screen
 * size, the longest output side, margins, output path and the SubHdCanvas list. Setters fill it
 * before parceling. The Parcel constructor restores the fields in the order writeToParcel wrote
 * them, with the margins Rect and each SubHdCanvas nested inside the one parcel.
 */
package com.belribex.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * HD canvas: the whole picture to render and save (container). Holds the sub canvases.
 * <p/>
 * 高清画布, 即容器.
 */
public class HdCanvas implements Parcelable {

    /**
     * 容器在屏幕上的宽度
     */
    private int width;

    /**
     * 容器在屏幕上的高度
     */
    private int height;

    /**
     * 输出图片的最长边
     */
    private int maxDimension;

    /**
     * 容器边距
     */
    private Rect margins;

    /**
     * 输出文件路径
     */
    private String outputPath;

    /**
     * 子画布列表
     */
    private List<SubHdCanvas> subHdList;

    public HdCanvas() {
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMaxDimension() {
        return maxDimension;
    }

    public void setMaxDimension(int maxDimension) {
        this.maxDimension = maxDimension;
    }

    public Rect getMargins() {
        return margins;
    }

    public void setMargins(Rect margins) {
        this.margins = margins;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public List<SubHdCanvas> getSubHdList() {
        return subHdList;
    }

    /**
     * Stores the caller's list itself, so changes made to it before parceling are included.
     */
    public void setSubHdList(List<SubHdCanvas> subHdList) {
        this.subHdList = subHdList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.maxDimension);
        // Rect is itself Parcelable; writeParcelable also records its class name, and null margins
        // are written as null.
        dest.writeParcelable(this.margins, flags);
        dest.writeString(this.outputPath);
        // Uses SubHdCanvas's own writeToParcel for each entry, matching createTypedArrayList in
        // the constructor below.
        dest.writeTypedList(this.subHdList);
    }

    protected HdCanvas(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.maxDimension = in.readInt();
        // The class loader lets the parcel rebuild the recorded Rect class.
        this.margins = in.readParcelable(Rect.class.getClassLoader());
        this.outputPath = in.readString();
        this.subHdList = in.createTypedArrayList(SubHdCanvas.CREATOR);
    }

    public static final Parcelable.Creator<HdCanvas> CREATOR = new Parcelable.Creator<HdCanvas>() {
        @Override
        public HdCanvas createFromParcel(Parcel source) {
            return new HdCanvas(source);
        }

        @Override
        public HdCanvas[] newArray(int size) {
            return new HdCanvas[size];
        }
    };
}
