/*
 * Plain holder for one location result, filled by LocationHelper and passed between Android
 * components as a Parcelable. Its fields are written and read back in one fixed order. isInvalid
 * reports whether the result is usable.
 */
package com.belribex.pins;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class LocationInfo implements Parcelable {

	//location result
	int locationType;// 获取当前定位结果来源
	long time;    //定位时间戳
	String timeText;
	public String lat;    //纬度
	public String lng;    //经度
	double altitude;    //海拔
	float speed;    //速度
	int satellites;    //定位搜星
	float accuracy;    //定位精度
	String address;    //地址
	public String country;    //国家
	String province;    //省份
	public String city;    //城市
	String cityCode;    //城市代码
	String district;    //区
	String street;    //街道
	String streetNum;    //门牌号
	String errorMsg;    //错误信息

	/**
	 * Invalid when either coordinate is null or empty, or when errorMsg holds any text; a
	 * successful conversion sets errorMsg to an empty string, so it passes.
	 */
	public final boolean isInvalid() {
		return TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng) || !TextUtils.isEmpty(errorMsg);
	}

	@Override
	public final String toString() {
		return "{" +
			"lat=" + lat +
			", lng=" + lng +
			", city=" + city +
			", errorMsg=" + errorMsg +
			'}';
	}

	@Override
	public final int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// The order of writes must match the order of reads in the Parcel constructor, field by
		// field. A new field must be added at the same position in both, or every later value is
		// read into the wrong field.
		dest.writeInt(this.locationType);
		dest.writeLong(this.time);
		dest.writeString(this.timeText);
		dest.writeString(this.lat);
		dest.writeString(this.lng);
		dest.writeDouble(this.altitude);
		dest.writeFloat(this.speed);
		dest.writeInt(this.satellites);
		dest.writeFloat(this.accuracy);
		dest.writeString(this.address);
		dest.writeString(this.country);
		dest.writeString(this.province);
		dest.writeString(this.city);
		dest.writeString(this.cityCode);
		dest.writeString(this.district);
		dest.writeString(this.street);
		dest.writeString(this.streetNum);
		dest.writeString(this.errorMsg);
	}

	public LocationInfo() {
	}

	protected LocationInfo(Parcel in) {
		this.locationType = in.readInt();
		this.time = in.readLong();
		this.timeText = in.readString();
		this.lat = in.readString();
		this.lng = in.readString();
		this.altitude = in.readDouble();
		this.speed = in.readFloat();
		this.satellites = in.readInt();
		this.accuracy = in.readFloat();
		this.address = in.readString();
		this.country = in.readString();
		this.province = in.readString();
		this.city = in.readString();
		this.cityCode = in.readString();
		this.district = in.readString();
		this.street = in.readString();
		this.streetNum = in.readString();
		this.errorMsg = in.readString();
	}

	/**
	 * Android uses this to rebuild instances and typed arrays from a Parcel.
	 */
	public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
		@Override
		public final LocationInfo createFromParcel(Parcel source) {
			return new LocationInfo(source);
		}

		@Override
		public final LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};
}
