/*
 * Holds string settings in a synchronized map; CIAService reads host and port on every request,
 * with built-in defaults when a key is unset.
 */
package cn.alrilia.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 配置：服务器地址、端口与调试模式
 */
public final class TimeoutConfig {

    public static boolean debugMode = false;

    private static final Map<String, String> config = new HashMap<>();

    public static synchronized void putConfig(String key, String value) {
        config.put(key, value);
    }

    public static synchronized String getServerHost() {
        final String host = config.get("server_host");
        return host == null ? "auth.alrilia.cn" : host;
    }

    public static synchronized int getServerPort() {
        final String port = config.get("server_port");
        // A non-numeric server_port throws NumberFormatException here.
        return port == null ? 80 : Integer.parseInt(port);
    }
}
