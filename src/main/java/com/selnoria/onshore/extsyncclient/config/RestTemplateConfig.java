/*
 * Builds the RestTemplate bean used for outbound HTTP on top of a pooled Apache HttpClient with
 * fixed limits and timeouts. It optionally routes traffic through a proxy, and an interceptor
 * stamps a clientId header on every request. PropertyService supplies the proxy settings once,
 * when the bean is built, and the client id again on each request.
 */
package com.selnoria.onshore.extsyncclient.config;

import com.selnoria.onshore.extsyncclient.service.PropertyService;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {
    /**
     * Read both at bean creation, for the proxy, and later inside the interceptor, for each
     * request.
     */
    private final PropertyService propertyService;

    public RestTemplateConfig(PropertyService propertyService) {
        this.propertyService = propertyService;
    }

    /**
     * 实例化RestTemplate，通过@Bean将其注入Spring容器。<br>
     * 可以使用 @Autowired，也可以使用 @Resource注入
     * <pre>
     *     @Autowired
     *     private RestTemplate restTemplate
     * </pre>
     *
     * @return RestTemplate
     */
    @Bean
    public RestTemplate restTemplate() {
        // 使用HttpComponentsClientHttpRequestFactory替换RestTemplate默认的请求工厂
        PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = null;
        HttpClient httpClient = null;
        // The pool allows 100 connections in total and 20 per route. With a single target host, at
        // most 20 requests run at once and a 21st waits for a free connection.
        int maxTotal = 100;
        int defaultMaxPerRoute = 20;
        // One 30000 ms value covers the wait for a pooled connection, the connect and each socket
        // read. A request waiting on a full pool gives up after 30 seconds.
        int timeout = 30000;

        // HttpClient连接池管理类
        poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager();
        // 最大连接数
        poolingHttpClientConnectionManager.setMaxTotal(maxTotal);
        //设置每个Host每个路由的最大并发连接数（使用时请结合实际情况进行调整）
        poolingHttpClientConnectionManager.setDefaultMaxPerRoute(defaultMaxPerRoute);

        // 请求参数控制
        RequestConfig requestConfig = RequestConfig.custom()
                // 请求连接池的超时时间
                .setConnectionRequestTimeout(timeout)
                // 读取超时时间 单位ms
                .setSocketTimeout(timeout)
                // 设置连接超时时间 单位ms
                .setConnectTimeout(timeout)
                .build();

        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
        // A proxy is used only when the host is non-blank. The port is passed on as given, with no
        // check here.
        if (StringUtils.isNotBlank(propertyService.getHttpProxyHost())) {
            // 设置代理，配置了代理用户时添加代理鉴权
            HttpHost proxy = new HttpHost(propertyService.getHttpProxyHost(), propertyService.getHttpProxyPort());
            httpClientBuilder.setProxy(proxy);
            // Credentials are added only when a proxy user is set.
            if (StringUtils.isNotBlank(propertyService.getHttpProxyUser())) {
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(propertyService.getHttpProxyUser(), propertyService.getHttpProxyPassword());
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                // The AuthScope limits these credentials to the proxy's host and port, so they are
                // not offered to the target servers.
                credsProvider.setCredentials(new AuthScope(propertyService.getHttpProxyHost(), propertyService.getHttpProxyPort()), credentials);
                httpClientBuilder.setDefaultCredentialsProvider(credsProvider);
            }
        }

        // 创建HttpClient
        httpClient = httpClientBuilder.setConnectionManager(poolingHttpClientConnectionManager)
                .setDefaultRequestConfig(requestConfig)
                .build();

        // Wrapping the pooled client means every call made through the template shares the pool
        // and its timeouts.
        ClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
        RestTemplateBuilder builder = new RestTemplateBuilder(rt -> rt.getInterceptors().add((req, body, execution) -> {
            // 为所有请求添加统一的头部信息
            req.getHeaders().add("clientId", propertyService.getClientId() + "");
            return execution.execute(req, body);
        }));
        // The supplier hands back the same factory each time, so the built template keeps using
        // the one HttpClient.
        return builder.requestFactory(() -> clientHttpRequestFactory).build();
    }

}
