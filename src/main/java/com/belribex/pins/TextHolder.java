/*
 * Stores the text only when it is non-empty; null or empty input leaves the field null.
 */
package com.belribex.pins;

import android.text.TextUtils;

public final class TextHolder {

    public String text;

    public TextHolder(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
        }
    }
}
