/*
 * Compresses a string's UTF-8 bytes with gzip and returns them as Base64 text; PostgresqlJobsTest
 * reverses both steps to read the log the client uploaded.
 */
package com.selnoria.onshore.extsyncclient.util;

import com.selnoria.onshore.extsyncclient.exception.EncodingRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩工具类
 */
public final class ZipUtils {

    private ZipUtils() {

    }

    /**
     * gzip压缩后转为base64
     *
     * @param value 待压缩的字符串
     * @return 压缩后的base64字符串
     */
    public static String zipBase64(String value) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The resource block closes the gzip stream, which writes the gzip trailer, before
        // toByteArray runs; reading the bytes inside the block would leave the data incomplete.
        try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
            gzipOutputStream.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new EncodingRuntimeException(ex);
        }
        return Base64.getEncoder().encodeToString(outputStream.toByteArray());
    }
}
