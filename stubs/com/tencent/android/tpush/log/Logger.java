// Stand-in for Tencent push's Logger (part of a push SDK that can't be had here).
package com.tencent.android.tpush.log;

import android.util.Log;

public class Logger {
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
