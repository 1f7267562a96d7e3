/*
 * Holds the list of poster categories, each with a ppcId, a name and a list of scale strings.
 */
package com.belribex.pins.api.entity;

import java.util.List;

/**
 * data of getPosterConfig.php: the poster categories.
 */
public class PinsPosterConfigResult {
    private List<ConfigBean> list;

    public List<ConfigBean> getList() {
        return list;
    }

    public static class ConfigBean {
        private String ppcId;
        private String name;
        /**
         * Scales are kept as strings, so callers must parse them to use them as numbers.
         */
        private List<String> scale;

        public String getPpcId() {
            return ppcId;
        }

        public String getName() {
            return name;
        }

        public List<String> getScale() {
            return scale;
        }
    }
}
