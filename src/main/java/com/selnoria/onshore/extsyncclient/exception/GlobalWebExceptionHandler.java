/*
 * Catches any exception that escapes a web handler, logs it with its stack trace, reports it
 * through ErrorService under the same label, and answers the request with status 500.
 */
package com.selnoria.onshore.extsyncclient.exception;

import com.selnoria.onshore.extsyncclient.service.ErrorService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class GlobalWebExceptionHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalWebExceptionHandler.class);
    @Resource
    private ErrorService errorService;

    @ExceptionHandler(Exception.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    void handleException(Exception ex) {
        LOGGER.error("[Unknown error]", ex);
        // Logging comes first, so the error is still recorded locally even if reporting it throws.
        errorService.reportError("[Unknown error]", ex);
    }
}
