/*
 * Turns an encoded client id string into a Long. It Base64-decodes the input, reads the bytes as
 * UTF-8 text, decrypts that text with SM4 using the class's fixed key through EncryptUtil, and
 * parses the plaintext as a number.
 */
package com.selnoria.onshore.extsyncclient.util;

import com.selnoria.onshore.extsyncclient.exception.BusinessException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientIdUtils {

    private ClientIdUtils() {

    }

    private static final Logger logger = LoggerFactory.getLogger(ClientIdUtils.class);

    /**
     * clientId加解密秘钥
     */
    private static final String CLIENT_ID_ENCRYPT_KEY = "CHANGE_ME_16CHAR";


    /**
     * 获取clientId
     *
     * @return clientId
     */
    public static Long getClientId(String clientIdStr) {
        // Null input, invalid Base64, a failed decryption and non-numeric plaintext all end in the
        // catch block below.
        try {
            byte[] decodeBytes = Base64.getDecoder().decode(clientIdStr);

            // 解密   基于sm4标准
            String decodedString = new String(decodeBytes, StandardCharsets.UTF_8);
            return Long.valueOf(EncryptUtil.decryptStrWithSM4(CLIENT_ID_ENCRYPT_KEY, decodedString));
        } catch (Exception ex) {
            logger.error("[getClientId] error", ex);
            // Callers get only this message, because the underlying exception is written to the
            // log above and not attached as the cause.
            throw new BusinessException("[getClientId] error");
        }
    }

}
