package com.fenbevia.client;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Auto-config: registra o FenbeViaFeignClient quando
 * nenhum outro bean desse tipo existir (base-url em fenbevia.base-url).
 */
@Configuration
public class FenbeViaFeignConfiguration {

    private final String baseUrl;
    private final TokenProvider tokenProvider;

    /**
     * When fenbevia.base-url is unset, the staging URL is used, so other environments must set
     * the property.
     */
    @Autowired
    public FenbeViaFeignConfiguration(
            @Value("${fenbevia.base-url:https://api.staging.rewards-core.example/core}") String baseUrl,
            TokenProvider tokenProvider) {
        this.baseUrl = baseUrl;
        this.tokenProvider = tokenProvider;
    }

    /**
     * Skipped when any other FenbeViaFeignClient bean exists, so that bean's own setup decides
     * authentication.
     */
    @Bean
    @ConditionalOnMissingBean(FenbeViaFeignClient.class)
    public FenbeViaFeignClient fenbeViaFeignClient() {
        return FenbeViaFeignFactory.createWithTokenProvider(baseUrl, tokenProvider);
    }
}
