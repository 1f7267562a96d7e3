/*
 * Holds two strings that are kept only together: if either is null or empty, both are set empty,
 * and isValid then reports false.
 */
package com.belribex.pins;

import android.text.TextUtils;

public final class ValidatedPair {

    public String first;
    public String second;

    public ValidatedPair(String first, String second) {
        if (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)) {
            this.first = first;
            this.second = second;
        } else {
            this.first = "";
            this.second = "";
        }
    }

    public final boolean isValid() {
        return !TextUtils.isEmpty(this.first) && !TextUtils.isEmpty(this.second);
    }
}
