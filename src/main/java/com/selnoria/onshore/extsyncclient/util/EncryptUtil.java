package com.selnoria.onshore.extsyncclient.util;

import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SM4;

import java.nio.charset.StandardCharsets;

/**
 * 加解密工具类
 */
public final class EncryptUtil {

    private EncryptUtil() {

    }

    /**
     * SM4密钥长度
     */
    private static final int KEY_SIZE = 16;

    /**
     * 基于sm4加密
     *
     * @param sm4Key sm4密钥
     * @param value  待加密的字符串
     * @return 加密后的字符串
     */
    public static String encryptWithSM4(String sm4Key, String value) {
        SM4 sm4 = SmUtil.sm4(sm4Key.getBytes(StandardCharsets.UTF_8));
        return sm4.encryptBase64(value);
    }

    /**
     * 基于sm4解密
     *
     * @param sm4Key     sm4密钥
     * @param encryptStr 待解密的字符串
     * @return 解密后的字符串
     */
    public static String decryptStrWithSM4(String sm4Key, String encryptStr) {
        SM4 sm4 = SmUtil.sm4(sm4Key.getBytes(StandardCharsets.UTF_8));
        return sm4.decryptStr(encryptStr, StandardCharsets.UTF_8);
    }

    /**
     * 基于sm4加密
     *
     * @param clientId 租户标识
     * @param value    待加密的字符串
     * @return 加密后的字符串
     */
    public static String encryptWithSM4(Long clientId, String value) {
        final String sm4Key = getSm4Key(clientId);
        return encryptWithSM4(sm4Key, value);
    }


    /**
     * 基于sm4解密
     *
     * @param clientId   租户标识
     * @param encryptStr 待解密的字符串
     * @return 解密后的字符串
     */
    public static String decryptStrWithSM4(Long clientId, String encryptStr) {
        final String sm4Key = getSm4Key(clientId);
        return decryptStrWithSM4(sm4Key, encryptStr);
    }

    /**
     * 获取sm4密钥
     *
     * @param clientId 租户标识
     * @return sm4密钥
     */
    private static String getSm4Key(Long clientId) {
        StringBuilder keyBuilder = new StringBuilder(clientId.toString());
        final int fillSize = KEY_SIZE - keyBuilder.length();
        for (int i = 0; i < fillSize; i++) {
            keyBuilder.append("9");
        }
        return keyBuilder.toString();
    }
}
