/*
 * Handler that finishes the held AssistActivity when it receives a message whose what code is 0
 * and ignores every other code.
 */
package com.belribex.pins;

import android.os.Handler;
import android.os.Message;

import com.umeng.qq.tencent.AssistActivity;

public final class ActivityFinishHandler extends Handler {

    final AssistActivity activity;

    public ActivityFinishHandler(AssistActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what != 0) {
            return;
        }
        // Skips finish when the activity is already finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
