/*
 * Declares a history sync with run and stop controls, registration of tables by schema and name,
 * and one-off compensation.
 */
package com.selnoria.onshore.extsyncclient.service;

import com.selnoria.onshore.extsyncclient.model.dto.request.FetchHistoryRequestDTO;

public interface SyncHistoryService {

    void run();

    void stop();

    void accept(String schemaName, String tableName);

    void processOnceCompensation(FetchHistoryRequestDTO fetchHistoryRequestDTO);
}
