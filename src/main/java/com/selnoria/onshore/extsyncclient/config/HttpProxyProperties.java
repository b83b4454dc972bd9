/*
 * Proxy for the calls to the sync server, bound from the http.proxy.* settings. An empty host
 * means no proxy; an empty user means no proxy credentials.
 */
package com.selnoria.onshore.extsyncclient.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "http.proxy")
public class HttpProxyProperties {
    private String host;
    private Integer port;
    private String user;
    private String password;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
