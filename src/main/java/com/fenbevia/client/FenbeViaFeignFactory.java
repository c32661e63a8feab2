/*
 * Builds ready-to-use FenbeViaFeignClient proxies over Apache HttpClient, with Jackson for JSON
 * and SLF4J logging at BASIC level. One variant adds a request interceptor that reads the current
 * token from a TokenProvider on every call.
 */
package com.fenbevia.client;

import com.fenbevia.model.Configuracoes;

import feign.Feign;
import feign.RequestInterceptor;
import feign.httpclient.ApacheHttpClient;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

/**
 * Holds only static methods, and each call builds a new client with its own HTTP client instance.
 */
public class FenbeViaFeignFactory {

    /**
     * With no interceptor, a request carries an Authorization header only when the caller passes
     * one through the auth parameter.
     */
    public static FenbeViaFeignClient create(String baseUrl) {
        return Feign.builder()
                .client(new ApacheHttpClient())
                .encoder(new JacksonEncoder())
                .decoder(new JacksonDecoder())
                .logger(new Slf4jLogger(FenbeViaFeignClient.class))
                .logLevel(feign.Logger.Level.BASIC)
                .target(FenbeViaFeignClient.class, baseUrl);
    }

    /**
     * Cria o client com um interceptor que adiciona o Bearer token do TokenProvider.
     */
    public static FenbeViaFeignClient createWithTokenProvider(String baseUrl, final TokenProvider tokenProvider) {
        // The token is read at request time, so a later setAccessToken takes effect on the next
        // call without rebuilding the client.
        RequestInterceptor authInterceptor = template -> {
            String token = tokenProvider != null ? tokenProvider.getAccessToken() : null;
            // A null provider or a blank token adds no header, and the request goes out unchanged.
            if (token == null || token.trim().isEmpty()) return;
            String value = token.trim();
            // The prefix check ignores case. For example, "abc123" becomes "Bearer abc123", while
            // " bearer xyz " is only trimmed to "bearer xyz".
            if (!value.toLowerCase().startsWith("bearer ")) value = "Bearer " + value;
            template.header("Authorization", value);
        };

        return Feign.builder()
                .client(new ApacheHttpClient())
                .encoder(new JacksonEncoder())
                .decoder(new JacksonDecoder())
                .requestInterceptor(authInterceptor)
                .logger(new Slf4jLogger(FenbeViaFeignClient.class))
                .logLevel(feign.Logger.Level.BASIC)
                .target(FenbeViaFeignClient.class, baseUrl);
    }

    /**
     * Passing a null config throws a NullPointerException here.
     */
    public static FenbeViaFeignClient create(Configuracoes config) {
        return create(config.getUrl());
    }
}
