/*
 * Runs a two-step phone verification over HTTP: startVerification stores the number and asks the
 * server to begin, and verifySecurityCode sends that stored number with a code. Both use request,
 * which checks connectivity, may switch host through DomainManager, then fetches and parses a JSON
 * reply on a new thread. Every outcome, failures included, reaches the listener through answer on
 * the main thread.
 */
package cn.alrilia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.alrilia.log.Logger;
import cn.alrilia.sdk.utils.DomainManager;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 号码验证服务：向验证服务器请求验证码并校验，结果以状态码回调
 */
public final class CIAService {

    /**
     * 请求异常
     */
    public static final int STATUS_REQUEST_ERROR = 1310;

    public static Context context;

    /**
     * Shared by all callers; verifySecurityCode always sends the number from the latest
     * startVerification, and before any start it sends an empty phone.
     */
    private static String phone;

    /**
     * Must run before any request, since the connectivity check reads this context.
     */
    public static void init(Context context) {
        CIAService.context = context.getApplicationContext();
    }

    /**
     * 开始验证号码，需要验证码时回调 1100
     */
    public static void startVerification(String phone, VerificationListener listener) {
        CIAService.phone = phone;
        request("start?phone=" + encode(phone), listener);
    }

    /**
     * 校验上一次开始验证的号码收到的验证码
     */
    public static void verifySecurityCode(String code, VerificationListener listener) {
        request("verify?phone=" + encode(phone) + "&code=" + encode(code), listener);
    }

    private static void request(final String query, final VerificationListener listener) {
        if (!DomainManager.isNetworkConnected(context)) {
            answer(listener, STATUS_REQUEST_ERROR, "网络未连接", null);
            return;
        }
        if (!DomainManager.isDomainReachable()) {
            DomainManager.switchServerHost();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Host and port are read on each request, so a putConfig change applies from
                    // the next call; a start call requests a path like /cia/start?phone=...
                    final URL url = new URL("http", TimeoutConfig.getServerHost(), TimeoutConfig.getServerPort(), "/cia/" + query);
                    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    final StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                        builder.append(line);
                    reader.close();

                    // A missing or non-integer status throws and ends in the catch as
                    // STATUS_REQUEST_ERROR; msg becomes an empty string when absent, and transId
                    // is null when absent or JSON null.
                    final JSONObject json = new JSONObject(builder.toString());
                    answer(listener, json.getInt("status"), json.optString("msg"),
                            json.isNull("transId") ? null : json.getString("transId"));
                } catch (Exception e) {
                    Logger.log(TimeoutConfig.getServerHost() + "请求异常：" + e);
                    answer(listener, STATUS_REQUEST_ERROR, "请求异常", null);
                }
            }
        }).start();
    }

    private static void answer(final VerificationListener listener, final int status, final String msg, final String transId) {
        // Posting even the early no-network error means the listener is never called synchronously
        // from inside startVerification or verifySecurityCode.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChange(status, msg, transId);
            }
        });
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty parameter; spaces become + and + becomes %2B.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
