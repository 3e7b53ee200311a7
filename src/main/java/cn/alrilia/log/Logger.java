/*
 * Sends each message to the Android debug log under one fixed tag.
 */
package cn.alrilia.log;

import android.util.Log;

public final class Logger {

    public static void log(String msg) {
        Log.d("alrilia", msg);
    }
}
