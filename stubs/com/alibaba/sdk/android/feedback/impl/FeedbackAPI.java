// Stand-in for Alibaba's feedback SDK (a feedback service that can't be had here): it opens a
// plain screen of the stand-in.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.content.Intent;

public class FeedbackAPI {
    public static void openFeedbackActivity(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
