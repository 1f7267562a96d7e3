package com.belribex.entity;

/**
 * Filter entry of the filter list (filters/files/filters.wf, read by Gson).
 * <p/>
 * 滤镜列表项.
 */
public class FilterInfo {

    private int id;

    /**
     * 排序位置, 缩略图 filters/thumbnail/filter_&lt;index&gt;.png
     */
    private int index;
    private String name;

    /**
     * false: 仅限付费用户
     */
    private boolean free;

    /**
     * LUT 图片名 (转换为 .wf 文件名)
     */
    private String lutImage;

    /**
     * LUT 强度 0-1
     */
    private float lutIntensity;

    /**
     * 叠加图片名 (转换为 .wf 文件名)
     */
    private String blendImage;
    private float blendIntensity;
    private String blendMode;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isFree() {
        return free;
    }

    public String getLutImage() {
        return lutImage;
    }

    public float getLutIntensity() {
        return lutIntensity;
    }

    public void setLutIntensity(float lutIntensity) {
        this.lutIntensity = lutIntensity;
    }

    public String getBlendImage() {
        return blendImage;
    }

    public float getBlendIntensity() {
        return blendIntensity;
    }

    public String getBlendMode() {
        return blendMode;
    }
}
