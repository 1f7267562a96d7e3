/*
 * Holds the details of an available app update: version, description, download url, md5, size as a
 * string and forceUpdate as an int. The fields are exposed through getters only.
 */
package com.belribex.pins.api.entity;

/**
 * data of update.php when code is "1" (a newer version exists).
 */
public class AppUpdateInfoResult {
    private String version;
    private String description;
    private String url;
    private String md5;
    /**
     * An int rather than a boolean, so callers compare it against a number.
     */
    private int forceUpdate;
    private String size;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getSize() {
        return size;
    }
}
