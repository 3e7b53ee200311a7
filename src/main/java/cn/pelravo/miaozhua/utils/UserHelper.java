/*
 * Stores the logged-in user's id, session token, username and phone number in shared preferences
 * and rebuilds a User from them on demand. The login check, token lookup and id lookup all go
 * through getCurrentUser, so a user counts as present only when a token is stored and the stored
 * id is non-zero. Logout calls clear on the preferences helper.
 */
package cn.pelravo.miaozhua.utils;

import android.content.Context;

import cn.pelravo.miaozhua.model.User;

public class UserHelper {
    /**
     * 保存当前用户
     */
    public static void saveCurrentUser(Context mContext, User user) {
        SharedPreferencesUtil.putInt(mContext, "id", user.getId());
        SharedPreferencesUtil.putString(mContext, "sessionToken", user.getSessionToken());
        SharedPreferencesUtil.putString(mContext, "username", user.getUsername());
        SharedPreferencesUtil.putString(mContext, "mobilePhoneNumber", user.getMobilePhoneNumber());
    }
    /**
     * 判断用户是否已经登录或已经注册。
     */
    public static boolean isLogin(Context mContext) {
        User user = getCurrentUser(mContext);
        if (user != null) {
            return true;
        }
        return false;
    }
    /**
     * 退出登录
     */
    public static void logout(Context mContext) {
        SharedPreferencesUtil.clear(mContext);
    }

    public static String getSessionToken(Context mContext) {
        User user = getCurrentUser(mContext);

        if (user != null) {
            return user.getSessionToken();
        } else {
            // With no stored user, callers get an empty string rather than null.
            return "";
        }
    }

    /**
     * 获取用户id
     */
    public static Integer getUserId(Context mContext) {
        User user = getCurrentUser(mContext);

        if (user != null) {
            return user.getId();
        } else {
            // Zero doubles as "no user", matching the id != 0 test in getCurrentUser.
            return 0;
        }
    }

    public static User getCurrentUser(Context mContext) {
        String sessionToken = SharedPreferencesUtil.getString(mContext, "sessionToken");
        int id = SharedPreferencesUtil.getInt(mContext, "id");
        User user = null;
        // Both conditions must hold: a stored token with id 0 yields null, so a user saved with id
        // 0 makes isLogin return false.
        if (sessionToken != null && id != 0) {
            user = new User();
            user.setSessionToken(sessionToken);
            user.setId(id);
            user.setMobilePhoneNumber(SharedPreferencesUtil.getString(mContext, "mobilePhoneNumber"));
            user.setUsername(SharedPreferencesUtil.getString(mContext, "username"));
        }
        return user;
    }
}
