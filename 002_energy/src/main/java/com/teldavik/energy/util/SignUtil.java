/*
 * Builds an auth signature: appKey, then each parameter's key and value, then appSecret, hashed as
 * UTF-8 with SHA-256 into lowercase hex.
 */
package com.teldavik.energy.util;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * 认证签名：appKey、按key排序的参数和appSecret依次拼接后的SHA-256十六进制摘要
 */
public class SignUtil {

    public static String sign(String appKey, String appSecret, Map<String, String> params) {
        StringBuilder text = new StringBuilder(appKey);
        if (params != null) {
            // The TreeMap orders entries by key whatever the caller's map order: {b=2, a=1} adds
            // a1b2. Null params add nothing.
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        text.append(appSecret);
        return Hashing.sha256().hashString(text, StandardCharsets.UTF_8).toString();
    }
}
