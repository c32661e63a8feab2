/*
 * Keeps the current access and refresh tokens for sharing between threads. Writes go through the
 * synchronized setters and clear, reads through unsynchronized getters, and the volatile fields
 * make each written value visible to later reads. Logging shows only a masked form of each token.
 */
package com.fenbevia.standalone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenProvider {
    private static final Logger log = LoggerFactory.getLogger(TokenProvider.class);

    private volatile String accessToken;
    private volatile String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public synchronized void setAccessToken(String token) {
        this.accessToken = token;
        log.debug("[TokenProvider] access token updated (masked) = {}", mask(token));
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public synchronized void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        log.debug("[TokenProvider] refresh token set (masked) = {}", mask(refreshToken));
    }

    public synchronized void clear() {
        this.accessToken = null;
        this.refreshToken = null;
        log.debug("[TokenProvider] tokens cleared");
    }

    /**
     * For a 20-character token the log shows characters 0-5, then "...", then characters 14-19.
     */
    private String mask(String t) {
        if (t == null) return null;
        // short tokens are fully hidden
        if (t.length() <= 12) return "***";
        return t.substring(0, 6) + "..." + t.substring(t.length() - 6);
    }
}
