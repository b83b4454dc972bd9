/*
 * Catches any exception that escapes a web handler, logs it with its stack trace, and reports it
 * through ErrorService under the same label.
 */
package com.selnoria.onshore.extsyncclient.exception;

import com.selnoria.onshore.extsyncclient.service.ErrorService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
public class GlobalWebExceptionHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalWebExceptionHandler.class);
    @Resource
    private ErrorService errorService;

    @ExceptionHandler(Exception.class)
    @ResponseBody
    void handleException(Exception ex) {
        LOGGER.error("[Unknown error]", ex);
        // Logging comes first, so the error is still recorded locally even if reporting it throws.
        errorService.reportError("[Unknown error]", ex);
    }
}
