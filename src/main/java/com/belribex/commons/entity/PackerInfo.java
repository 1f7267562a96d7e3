package com.belribex.commons.entity;

/**
 * Channel information packed into the APK (read by PackerInfoLoader).
 */
public class PackerInfo {

    /**
     * 渠道名
     */
    private String channel;

    /**
     * 是否首发
     */
    private boolean starter;

    public PackerInfo() {
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setStarter(boolean starter) {
        this.starter = starter;
    }
}
