/*
 * Unchecked wrapper for encoding failures that keeps the original cause, so callers need no throws
 * clause.
 */
package com.selnoria.onshore.extsyncclient.exception;

public class EncodingRuntimeException extends RuntimeException {
    public EncodingRuntimeException(Throwable cause) {
        super(cause);
    }

    public EncodingRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
