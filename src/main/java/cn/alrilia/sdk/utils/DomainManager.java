/*
 * Reports whether the server is reachable and whether the device has a network, and toggles the
 * configured server host. isDomainReachable starts a new DomainProbe thread and returns the flag
 * that earlier probes left, so each answer lags one probe behind. In debug mode it returns false
 * without probing.
 */
package cn.alrilia.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.alrilia.sdk.TimeoutConfig;

/**
 * 域名管理器
 */
public final class DomainManager {

    /**
     * Starts true, so calls made before any probe finishes report reachable. DomainProbe threads
     * write it, and volatile makes those writes visible to callers.
     */
    static volatile boolean domainReachable = true;

    /**
     * 当前域名是否联通
     *
     * @return True - 联通 / False - 不通
     */
    public static boolean isDomainReachable() {
        if (TimeoutConfig.debugMode) return false;

        // 后台探测域名联通性，返回的是上一次探测的结果
        new Thread(new DomainProbe()).start();
        return domainReachable;
    }

    /**
     * 网络是否开启
     */
    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cmanager.getActiveNetworkInfo();
        // A null active network counts as not connected.
        return info == null ? false : info.isConnected();
    }

    /**
     * 切换 SERVER_HOST，alrilia.cn <=> alrilia.net
     */
    public static void switchServerHost() {
        if (TimeoutConfig.getServerHost().equals("auth.alrilia.net"))
            TimeoutConfig.putConfig("server_host", "auth.alrilia.cn");
        else
            TimeoutConfig.putConfig("server_host", "auth.alrilia.net");
    }
}
