/*
 * Declares getters for the client's configuration: target database driver and OceanBase tenant
 * type, server URL, DDL switch, client id, worker thread count, log file, HTTP proxy settings and
 * history fetch size.
 */
package com.selnoria.onshore.extsyncclient.service;

import com.selnoria.onshore.extsyncclient.model.enums.DatabaseDriverType;
import com.selnoria.onshore.extsyncclient.model.enums.OceanBaseTenantType;

public interface PropertyService {
    DatabaseDriverType getDatabaseDriverType();

    String getExtSyncUrl();

    Boolean getEnableDDL();

    Long getClientId();

    Integer getWorkThreadCount();

    String getLoggingFileName();

    String getHttpProxyHost();

    Integer getHttpProxyPort();

    String getHttpProxyUser();

    String getHttpProxyPassword();

    OceanBaseTenantType getTenantType();

    int getHistoryFetchSize();
}
