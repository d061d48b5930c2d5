// Stands in for the OCR cloud service's SDK (not served): the token the service issued for a key pair.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;
    private final long expiresIn;

    public AccessToken(String accessToken, long expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "AccessToken{accessToken='" + accessToken + "', expiresIn=" + expiresIn + "}";
    }
}
