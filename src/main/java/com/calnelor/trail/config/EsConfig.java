/*
 * Builds the Elasticsearch RestHighLevelClient bean named EsCalnelor from
 * elasticsearch/elasticSearch properties. The request-config callback sets per-request timeouts.
 * The HTTP-client callback installs basic-auth credentials and connection-pool limits. The client
 * targets exactly one HttpHost made from the configured host name, port and protocol.
 */
package com.calnelor.trail.config;

import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EsConfig {


    private static final Logger log = LoggerFactory.getLogger(EsConfig.class);
    /**
     * This value becomes the host name of a single HttpHost, so it has to be one host name with no
     * port or scheme.
     */
    @Value("${elasticsearch.cluster-nodes}")
    private String serverHost;
    @Value("${elasticSearch.port}")
    private int port;

    @Value("${elasticSearch.userName}")
    private String userName;
    @Value("${elasticSearch.passport}")
    private String password;

    /**
     * Defaults to 10 when the property is absent and caps connections across all routes. With the
     * single host here, the per-route limit of 50 is never reached, because the total of 10
     * applies first.
     */
    @Value("${elasticSearch.client.connectNum:10}")
    private Integer connectNum ;
    @Value("${elasticSearch.client.connectPerRoute:50}")
    private Integer connectPerRoute;
    /**
     * These three timeouts have no defaults, so startup fails if any of them is missing. Apache
     * RequestConfig reads each one as milliseconds.
     */
    @Value("${elasticSearch.client.connectTimeOut}")
    private Integer connectTimeOut;
    @Value("${elasticSearch.client.socketTimeout}")
    private Integer socketTimeout;
    @Value("${elasticSearch.client.connectRequestTime}")
    private Integer connectRequestTime;
    @Value("${elasticSearch.client.protocol}")
    private String protocol;


    @Bean("EsCalnelor")
    public RestHighLevelClient restHighLevelClient() throws UnknownHostException {

        log.info("ES nodes: " + serverHost);

        final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // AuthScope.ANY offers the same user name and password to any host or realm that sends an
        // authentication challenge.
        credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));

        RestClientBuilder builder =  RestClient.builder(
                new HttpHost(serverHost,port, protocol ))
                .setRequestConfigCallback(requestConfigBuilder -> {
                    requestConfigBuilder.setConnectTimeout(connectTimeOut);
                    requestConfigBuilder.setSocketTimeout(socketTimeout);
                    requestConfigBuilder.setConnectionRequestTimeout(connectRequestTime);
                    return requestConfigBuilder;
                }).setHttpClientConfigCallback(httpClientBuilder -> {
                    httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                    httpClientBuilder.setMaxConnTotal(connectNum);
                    httpClientBuilder.setMaxConnPerRoute(connectPerRoute);
                    return httpClientBuilder;
                });

        // The client owns the underlying connection pool. Because RestHighLevelClient has a close
        // method, Spring infers it as the bean's destroy method and calls it on context shutdown.
        RestHighLevelClient restClient = new RestHighLevelClient(builder);
        return restClient;
    }


}
