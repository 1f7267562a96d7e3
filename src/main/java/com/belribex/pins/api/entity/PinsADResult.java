/*
 * Describes an ad reply: a type string plus an interstitial entry with an id, image, link type and
 * link id. Every entry value, including isStatAd, is a string, so callers compare text rather than
 * booleans or numbers.
 */
package com.belribex.pins.api.entity;

/**
 * data of the ad endpoints (getShanping, getQuitAppAd, getInterstitial, getQuitPicEditAd).
 */
public class PinsADResult {
    private String type;
    private InterstitialBean interstitial;

    public String getType() {
        return type;
    }

    /**
     * Null when no interstitial was set.
     */
    public InterstitialBean getInterstitial() {
        return interstitial;
    }

    public static class InterstitialBean {
        private String id;
        private String image;
        private String isStatAd;
        private String linkType;
        private String linkId;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getIsStatAd() {
            return isStatAd;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getLinkId() {
            return linkId;
        }
    }
}
