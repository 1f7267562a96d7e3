/*
 * Shows a text box and a send button. send trims the text, refuses an empty one with a toast, and
 * posts it with the device id to the feedback host through HttpClient, tagging the request with
 * this activity. On success it shows a toast and closes. On error it stays open so the text can be
 * sent again.
 */
package com.belribex.pins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cameras.pintucam.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: sends the user's text to the feedback server.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contentEdit;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        // initViews must run after setContentView, since it looks up views in that layout.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        contentEdit = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void send() {
        String content = contentEdit.getText().toString().trim();
        // Input of only whitespace counts as empty after the trim; for example "  " gives length
        // 0.
        if (content.length() == 0) {
            showToast(getString(R.string.feedback_empty));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("device", DeviceIds.getDid(getApplicationContext(), "com.belribex"));
        HttpClient.<String>post(getString(R.string.host_feedback))
                .params(params)
                .tag(this)
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(HttpResult<String> response) {
                        showToast(getString(R.string.feedback_sent));
                        finish();
                    }

                    @Override
                    public void onError(HttpResult<String> response) {
                        showToast(getString(R.string.feedback_failed));
                    }
                });
    }
}
