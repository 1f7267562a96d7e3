/*
 * Adds nothing to WxBaseActivity; onCreate only delegates to it.
 */
package com.belribex.pins;

import android.os.Bundle;

/**
 * 微信回调界面
 */
public class WXEntryActivity extends WxBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
