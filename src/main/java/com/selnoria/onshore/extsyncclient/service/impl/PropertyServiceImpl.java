/*
 * Implements `PropertyService` as a read-only front over two injected configuration beans. Most
 * getters pass values from `PropertiesConfig` straight through, and the proxy getters read
 * `HttpProxyProperties`. The driver-type and tenant-type getters convert the raw configured values
 * into enums on each call. Nothing is cached: every call reads the current value from the beans.
 */
package com.selnoria.onshore.extsyncclient.service.impl;

import com.selnoria.onshore.extsyncclient.config.HttpProxyProperties;
import com.selnoria.onshore.extsyncclient.config.PropertiesConfig;
import com.selnoria.onshore.extsyncclient.model.enums.DatabaseDriverType;
import com.selnoria.onshore.extsyncclient.model.enums.OceanBaseTenantType;
import com.selnoria.onshore.extsyncclient.service.PropertyService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PropertyServiceImpl implements PropertyService {

    /**
     * Holds the general client settings: driver class, URL, client id, thread count, logging,
     * tenant type and fetch size.
     */
    private final PropertiesConfig config;
    /**
     * Holds only the HTTP proxy host, port, user and password.
     */
    private final HttpProxyProperties httpProxyProperties;

    @Autowired
    public PropertyServiceImpl(PropertiesConfig config, HttpProxyProperties httpProxyProperties) {
        this.config = config;
        this.httpProxyProperties = httpProxyProperties;
    }

    @Override
    public DatabaseDriverType getDatabaseDriverType() {
        // Converts the configured driver class name to an enum through `fromDriverClassName` on
        // each call. `SqlTemplateServiceImpl` picks its SQL generator from this result.
        return DatabaseDriverType.fromDriverClassName(this.config.getDatabaseDriverClassName());
    }

    @Override
    public String getExtSyncUrl() {
        return this.config.getExtSyncUrl();
    }

    @Override
    public Boolean getEnableDDL() {
        return this.config.isEnableDDL();
    }

    @Override
    public Long getClientId() {
        // `HttpServiceImpl` passes this id to every encrypt and decrypt call, so it must match on
        // both ends of each request.
        return this.config.getClientId();
    }

    @Override
    public Integer getWorkThreadCount() {
        return this.config.getWorkThreadCount();
    }

    @Override
    public String getLoggingFileName() {
        return this.config.getLoggingFileName();
    }

    @Override
    public String getHttpProxyHost() {
        return this.httpProxyProperties.getHost();
    }

    @Override
    public Integer getHttpProxyPort() {
        return this.httpProxyProperties.getPort();
    }

    @Override
    public String getHttpProxyUser() {
        return this.httpProxyProperties.getUser();
    }

    @Override
    public String getHttpProxyPassword() {
        return this.httpProxyProperties.getPassword();
    }

    @Override
    public OceanBaseTenantType getTenantType() {
        // `SqlTemplateServiceImpl` reads this only when the driver type is `OCEANBASE`, to decide
        // between MySQL-style and Oracle-style SQL.
        return OceanBaseTenantType.fromTenantType(this.config.getTenantType());
    }

    @Override
    public int getHistoryFetchSize() {
        return this.config.getHistoryFetchSize();
    }
}
