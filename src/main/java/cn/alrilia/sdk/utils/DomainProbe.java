/*
 * Opens a TCP socket to the configured server host and port, and stores in
 * DomainManager.domainReachable whether the connection succeeded. Any exception, including an
 * unresolvable host, marks the server unreachable.
 */
package cn.alrilia.sdk.utils;

import cn.alrilia.log.Logger;
import cn.alrilia.sdk.TimeoutConfig;

import java.io.IOException;
import java.net.Socket;

/**
 * 域名探测
 */
final class DomainProbe implements Runnable {

    @Override
    public final void run() {
        Socket socket = null;
        try {
            Logger.log("初始化时判断域名是否联通");

            socket = new Socket(TimeoutConfig.getServerHost(), TimeoutConfig.getServerPort());
            DomainManager.domainReachable = true;
        } catch (Exception e) {
            e.printStackTrace();

            Logger.log(TimeoutConfig.getServerHost() + "网络异常");

            // Each probe writes its result, so a later successful probe makes it true again.
            DomainManager.domainReachable = false;
        } finally {
            // The socket stays null when the constructor throws, so there is nothing to close.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
