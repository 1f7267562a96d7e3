/*
 * Holds a tip string and the list of preview strings of one poster detail reply.
 */
package com.belribex.pins.api.entity;

import java.util.List;

/**
 * data of getPosterDetail.php.
 */
public class PinsPosterDetailResult {
    private String tip;
    private List<String> previewList;

    public String getTip() {
        return tip;
    }

    public List<String> getPreviewList() {
        return previewList;
    }
}
