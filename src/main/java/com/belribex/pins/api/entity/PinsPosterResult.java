/*
 * Holds one page of posters. Its PosterBean is Parcelable, which lets MainActivity pass one
 * through an Intent extra. Beside the reply fields, each bean keeps transient progress and
 * downloading state that callers change through setters, and the parcel carries that state too.
 */
package com.belribex.pins.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * data of getPoster.php: one page of the posters of a category.
 */
public class PinsPosterResult {
    private List<PosterBean> list;

    public List<PosterBean> getList() {
        return list;
    }

    public static class PosterBean implements Parcelable {
        private String id;
        private String url;
        private String md5;
        private String image;
        private String free;
        private int width;
        private int height;
        /**
         * transient keeps these out of Java serialization, but the parcel methods still write and
         * read them, so a parcelled copy keeps its progress and downloading state.
         */
        private transient int progress;
        private transient boolean downloading;

        public PosterBean() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: five strings, width, height, progress,
         * then one byte for downloading. Changing one side without the other shifts every later
         * field.
         */
        protected PosterBean(Parcel in) {
            id = in.readString();
            url = in.readString();
            md5 = in.readString();
            image = in.readString();
            free = in.readString();
            width = in.readInt();
            height = in.readInt();
            progress = in.readInt();
            // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
            downloading = in.readByte() != 0;
        }

        public static final Creator<PosterBean> CREATOR = new Creator<PosterBean>() {
            @Override
            public PosterBean createFromParcel(Parcel in) {
                return new PosterBean(in);
            }

            @Override
            public PosterBean[] newArray(int size) {
                return new PosterBean[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are returned.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(url);
            dest.writeString(md5);
            dest.writeString(image);
            dest.writeString(free);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(progress);
            dest.writeByte((byte) (downloading ? 1 : 0));
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getFree() {
            return free;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getProgress() {
            return progress;
        }

        /**
         * Only progress and downloading have setters besides id, url, md5 and image; free, width
         * and height are read-only.
         */
        public void setProgress(int progress) {
            this.progress = progress;
        }

        public boolean isDownloading() {
            return downloading;
        }

        public void setDownloading(boolean downloading) {
            this.downloading = downloading;
        }
    }
}
