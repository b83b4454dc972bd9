/*
 * Unchecked failure of the client's own rules, such as a client id that cannot be decoded.
 */
package com.selnoria.onshore.extsyncclient.exception;

public class BusinessException extends RuntimeException {
    public BusinessException(String message) {
        super(message);
    }
}
