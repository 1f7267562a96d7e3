/*
 * Holds the home list of posters. Each entry has an int type, free as a string, url, md5, image,
 * ppcId and ppId. This PosterBean is separate from PinsPosterResult.PosterBean and is not
 * Parcelable.
 */
package com.belribex.pins.api.entity;

import java.util.List;

/**
 * data of getPosterHome.php: the posters on the home page.
 */
public class PinsPosterHomeResult {
    private List<PosterBean> list;

    public List<PosterBean> getList() {
        return list;
    }

    public static class PosterBean {
        private int type;
        private String free;
        private String url;
        private String md5;
        private String image;
        private String ppcId;
        private String ppId;

        public PosterBean() {
        }

        public int getType() {
            return type;
        }

        public String getFree() {
            return free;
        }

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }

        public String getImage() {
            return image;
        }

        /**
         * The getters spell PPCId and PPId in capitals, while the fields are ppcId and ppId.
         */
        public String getPPCId() {
            return ppcId;
        }

        public String getPPId() {
            return ppId;
        }
    }
}
