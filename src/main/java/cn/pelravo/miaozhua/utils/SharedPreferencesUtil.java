/*
 * Static wrappers over one private SharedPreferences file named by NAME, so every key written here
 * shares that file and clear wipes all of them together. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
package cn.pelravo.miaozhua.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String NAME = "miaozhua";

    private SharedPreferencesUtil() {

    }

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    /**
     * 不存在时为 0
     */
    public static int getInt(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    /**
     * 不存在时为 null
     */
    public static String getString(Context context, String key) {
        return get(context).getString(key, null);
    }

    public static void clear(Context context) {
        get(context).edit().clear().apply();
    }
}
