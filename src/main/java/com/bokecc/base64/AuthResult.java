/*
 * Extends the payment result by splitting its result string into name=value pairs and keeping
 * result_code and auth_code.
 */
package com.bokecc.base64;

import android.text.TextUtils;

import java.util.Map;

/**
 * 授权结果：resultStatus、result、memo，result 里的 result_code 等参数拆出来
 */
public class AuthResult extends PayResult {

    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        // With no result string, resultCode and authCode stay null.
        if (getResult() == null) {
            return;
        }
        // result 形如 a="1"&b="2"，按 & 和 = 拆开；removeBrackets 时去掉值两边的引号
        for (String pair : getResult().split("&")) {
            int index = pair.indexOf('=');
            // An index of -1 means the pair has no "=", and 0 means an empty name; both are
            // skipped.
            if (index <= 0) {
                continue;
            }
            String value = pair.substring(index + 1);
            // With removeBrackets, result_code="200" yields 200; a lone quote, length 1, is kept
            // as it is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String name = pair.substring(0, index);
            // Names other than result_code and auth_code are ignored, and a repeated name keeps
            // its last value.
            if (TextUtils.equals(name, "result_code")) {
                resultCode = value;
            } else if (TextUtils.equals(name, "auth_code")) {
                authCode = value;
            }
        }
    }

    @Override
    public String toString() {
        return "authCode={" + authCode + "}; " + super.toString();
    }

    public String getResultCode() {
        return resultCode;
    }
}
