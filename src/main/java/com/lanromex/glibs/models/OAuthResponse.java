package com.lanromex.glibs.models;

/**
 * Answer of the OAuth2 "token" endpoint (password grant). The Authorization value for the v2
 * calls is the token type followed by the token, for example "Bearer abc123".
 */
public class OAuthResponse {
    private String access_token;
    private String token_type;

    public String getAccessToken() {
        return access_token;
    }

    public String getTokenType() {
        return token_type;
    }
}
