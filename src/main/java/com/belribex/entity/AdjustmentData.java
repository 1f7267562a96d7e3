/*
 * Carries image adjustment strengths between components as a Parcelable. Only the Parcel
 * constructor assigns fields, so a default-constructed instance has every strength at 0, meaning
 * no change. The getters expose the values read from a parcel.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image adjustments (slider values, -100..100; beautify 0..100). 0 means unchanged.
 * <p/>
 * 图片调整参数.
 */
public class AdjustmentData implements Parcelable {

    private float brightnessIntensity;
    private float contrastIntensity;
    private float saturationIntensity;
    private float sharpenIntensity;
    private float shadowIntensity;
    private float aberrationIntensity;
    private float vignetteIntensity;
    private float beatifyIntensity;
    private float temperatureIntensity;
    private float blurIntensity;

    public AdjustmentData() {
    }

    public float getBrightnessIntensity() {
        return brightnessIntensity;
    }

    public float getContrastIntensity() {
        return contrastIntensity;
    }

    public float getSaturationIntensity() {
        return saturationIntensity;
    }

    public float getSharpenIntensity() {
        return sharpenIntensity;
    }

    public float getShadowIntensity() {
        return shadowIntensity;
    }

    public float getAberrationIntensity() {
        return aberrationIntensity;
    }

    public float getVignetteIntensity() {
        return vignetteIntensity;
    }

    public float getBeatifyIntensity() {
        return beatifyIntensity;
    }

    public float getTemperatureIntensity() {
        return temperatureIntensity;
    }

    public float getBlurIntensity() {
        return blurIntensity;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the answer is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten floats are written in a fixed order, and the Parcel constructor reads them back in
        // exactly this order. A field added, removed or moved here must change there at the same
        // position, or every later value is shifted.
        dest.writeFloat(this.brightnessIntensity);
        dest.writeFloat(this.contrastIntensity);
        dest.writeFloat(this.saturationIntensity);
        dest.writeFloat(this.sharpenIntensity);
        dest.writeFloat(this.shadowIntensity);
        dest.writeFloat(this.aberrationIntensity);
        dest.writeFloat(this.vignetteIntensity);
        dest.writeFloat(this.beatifyIntensity);
        dest.writeFloat(this.temperatureIntensity);
        dest.writeFloat(this.blurIntensity);
    }

    /**
     * Reads the floats by position to match writeToParcel; Parcel stores no field names.
     */
    protected AdjustmentData(Parcel in) {
        this.brightnessIntensity = in.readFloat();
        this.contrastIntensity = in.readFloat();
        this.saturationIntensity = in.readFloat();
        this.sharpenIntensity = in.readFloat();
        this.shadowIntensity = in.readFloat();
        this.aberrationIntensity = in.readFloat();
        this.vignetteIntensity = in.readFloat();
        this.beatifyIntensity = in.readFloat();
        this.temperatureIntensity = in.readFloat();
        this.blurIntensity = in.readFloat();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray
     * serves typed arrays.
     */
    public static final Parcelable.Creator<AdjustmentData> CREATOR = new Parcelable.Creator<AdjustmentData>() {
        @Override
        public AdjustmentData createFromParcel(Parcel source) {
            return new AdjustmentData(source);
        }

        @Override
        public AdjustmentData[] newArray(int size) {
            return new AdjustmentData[size];
        }
    };
}
