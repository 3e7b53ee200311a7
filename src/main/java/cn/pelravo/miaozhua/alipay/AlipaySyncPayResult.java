/*
 * Parses a payment result string into three fields in the constructor; the getters only read them.
 */
package cn.pelravo.miaozhua.alipay;

/**
 * 支付宝同步返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class AlipaySyncPayResult {
    private String resultStatus;
    private String memo;
    private String result;

    public AlipaySyncPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Splits only at a semicolon followed by a known key and "={", so
        // "resultStatus={X};memo={a;b};result={}" gives three parts and keeps "a;b" whole.
        for (String part : rawResult.split(";(?=(resultStatus|memo|result)=\\{)")) {
            int start = part.indexOf("={");
            // Parts without "={" or without a closing brace are skipped, and unknown keys are
            // ignored, so those fields stay null, as all three do for null input.
            if (start < 0 || !part.endsWith("}")) {
                continue;
            }
            String value = part.substring(start + 2, part.length() - 1);
            switch (part.substring(0, start)) {
                case "resultStatus":
                    resultStatus = value;
                    break;
                case "memo":
                    memo = value;
                    break;
                case "result":
                    result = value;
                    break;
                default:
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
