/*
 * Receives every verification outcome; transId is null when the reply has none.
 */
package cn.alrilia.sdk;

/**
 * 验证状态回调，在主线程调用
 */
public interface VerificationListener {
    void onStateChange(int status, String msg, String transId);
}
