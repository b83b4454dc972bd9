/*
 * Declares a sync process controlled only through run and stop.
 */
package com.selnoria.onshore.extsyncclient.service;

public interface SyncService {
    void run();

    void stop();
}
