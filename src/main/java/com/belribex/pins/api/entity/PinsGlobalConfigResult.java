/*
 * Holds the global settings reply: an appCheck flag, help and share urls, the latest app version,
 * per-placement ad switches, a gift entry and the bottomTag list. Each nested class mirrors one
 * nested object, and all members are read through getters only.
 */
package com.belribex.pins.api.entity;

import java.util.List;

/**
 * data of getConfig.php: the app's global settings.
 */
public class PinsGlobalConfigResult {
    /**
     * False unless set.
     */
    private boolean appCheck;
    private String helpUrl;
    private String shareUrl;
    private AdSwitchBean adSwitch;
    private GiftBean gift;
    private List<BottomTagBean> bottomTag;
    private String latestAppVer;

    public boolean isAppCheck() {
        return appCheck;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public AdSwitchBean getAdSwitch() {
        return adSwitch;
    }

    public GiftBean getGift() {
        return gift;
    }

    /**
     * Null when no bottomTag list was set, so callers iterating it need a check.
     */
    public List<BottomTagBean> getBottomTag() {
        return bottomTag;
    }

    public String getLatestAppVer() {
        return latestAppVer;
    }

    /**
     * One boolean per ad placement, each false unless set.
     */
    public static class AdSwitchBean {
        private boolean shanping;
        private boolean interstitial;
        private boolean launch;
        private boolean quitApp;
        private boolean quitPicEdit;
        private boolean gifBox;

        public boolean isShanping() {
            return shanping;
        }

        public boolean isInterstitial() {
            return interstitial;
        }

        public boolean isLaunch() {
            return launch;
        }

        public boolean isQuitApp() {
            return quitApp;
        }

        public boolean isQuitPicEdit() {
            return quitPicEdit;
        }

        public boolean isGifBox() {
            return gifBox;
        }
    }

    /**
     * Icon and url of the gift entry, both strings.
     */
    public static class GiftBean {
        private String icon;
        private String url;

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * One entry of bottomTag: icon, nameZh, nameEn, pbtId, an int jumpType and a string
     * jumpContent.
     */
    public static class BottomTagBean {
        private String icon;
        private String nameZh;
        private String nameEn;
        private String pbtId;
        private int jumpType;
        private String jumpContent;

        public String getIcon() {
            return icon;
        }

        public String getNameZh() {
            return nameZh;
        }

        public String getNameEn() {
            return nameEn;
        }

        public String getPbtId() {
            return pbtId;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getJumpContent() {
            return jumpContent;
        }
    }
}
