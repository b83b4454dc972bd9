/*
 * Holds settings read from Spring properties when the bean is created and exposes them through
 * getters. Every placeholder has no default, so a missing property stops the bean from being
 * built.
 */
package com.selnoria.onshore.extsyncclient.config;

import com.selnoria.onshore.extsyncclient.util.ClientIdUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PropertiesConfig {
    @Value(value = "${spring.datasource.driver-class-name}")
    private String databaseDriverClassName;
    @Value(value = "${ext.sync.url}")
    private String extSyncUrl;
    /**
     * Spring converts the property text into the boxed type: "true" or "false" becomes the Boolean
     * here, and text that is not a number stops startup for the Integer fields.
     */
    @Value("${enable.ddl}")
    private Boolean enableDDL;
    @Value("${ext.sync.client.id}")
    private String clientIdStr;
    @Value("${work.thread.count}")
    private Integer workThreadCount;
    @Value("${logging.file.name}")
    private String loggingFileName;
    @Value("${tenant.type}")
    private String tenantType;
    @Value("${ext.sync.history.fetch-size}")
    private Integer historyFetchSize;

    public String getDatabaseDriverClassName() {
        return databaseDriverClassName;
    }

    public String getExtSyncUrl() {
        return extSyncUrl;
    }

    public Boolean isEnableDDL() {
        return enableDDL;
    }

    /**
     * The raw string goes through ClientIdUtils on every call rather than once, so each caller
     * gets a freshly derived Long.
     */
    public Long getClientId() {
        return ClientIdUtils.getClientId(clientIdStr);
    }

    public Integer getWorkThreadCount() {
        return workThreadCount;
    }

    public String getLoggingFileName() {
        return loggingFileName;
    }

    public String getTenantType() {
        return tenantType;
    }

    public Integer getHistoryFetchSize() {
        return historyFetchSize;
    }
}
