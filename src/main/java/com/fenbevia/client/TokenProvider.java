/*
 * Holds the current access and refresh tokens in memory so that request code can read them at any
 * moment. Writes are synchronized and log a masked value, while reads go straight to the volatile
 * fields.
 */
package com.fenbevia.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TokenProvider {
    /**
     * Every log line built in this class passes through mask, so full tokens are never written to
     * the log.
     */
    private static final Logger log = LoggerFactory.getLogger(TokenProvider.class);

    // valores efetivos em runtime
    private volatile String accessToken;
    private volatile String refreshToken;

    /** Define o token de acesso (runtime). */
    public synchronized void setAccessToken(String token) {
        // Null is accepted and removes the access token, which makes the factory interceptor stop
        // adding the header.
        this.accessToken = token;
        log.debug("[TokenProvider] access token updated (masked) = {}", mask(token));
    }

    /** Define o refresh token (runtime). */
    public synchronized void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        log.debug("[TokenProvider] refresh token set (masked) = {}", mask(refreshToken));
    }

    /** Limpa tokens do provider (útil em logout). */
    public synchronized void clear() {
        // Both tokens are cleared within one lock, so no other synchronized setter can run between
        // the two writes.
        this.accessToken = null;
        this.refreshToken = null;
        log.debug("[TokenProvider] tokens cleared");
    }

    /** Mascaramento simples */
    private String mask(String t) {
        if (t == null) return null;
        // Tokens of 12 characters or fewer show nothing; a 20-character token shows its first 6
        // and last 6 characters.
        if (t.length() <= 12) return "***";
        return t.substring(0, 6) + "..." + t.substring(t.length() - 6);
    }

    /** Getter convenience */
    public String getAccessToken() { return accessToken; }
    /**
     * This getter is unsynchronized, but volatile still guarantees that it sees the latest value
     * written.
     */
    public String getRefreshToken() { return refreshToken; }
}
