// Stand-in for Alibaba's feedback screen (a feedback service that can't be had here).
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("意见反馈（替身，不发送）");
        setContentView(text);
    }
}
