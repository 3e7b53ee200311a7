// Stand-in for Meiqia's chat screen (a customer-service chat that can't be had here): it shows
// the client info that it was given.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.Map;

public class MQConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("在线客服（替身）");
        Map<?, ?> clientInfo = (Map<?, ?>) getIntent().getSerializableExtra(MQIntentBuilder.CLIENT_INFO);
        if (clientInfo != null) {
            for (Map.Entry<?, ?> entry : clientInfo.entrySet()) {
                text.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
