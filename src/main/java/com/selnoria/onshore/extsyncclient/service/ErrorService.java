/*
 * Declares one entry point for reporting a described error with its throwable.
 */
package com.selnoria.onshore.extsyncclient.service;

public interface ErrorService {
    void reportError(String description, Throwable ex);
}
