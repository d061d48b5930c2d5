/*
 * Serializable carrier for a page address and two tokens. The activity reads it from intent extras
 * under RESULT_WEB_DATA, loads webUrl, and sets token and proxyToken as cookies on that address.
 */
package com.mirito.business.examinationmanagement.bean.vo;

import java.io.Serializable;

public class WebDataVO implements Serializable {
    /**
     * webUrl : string
     * proxyToken : string
     * token : string
     */

    private String webUrl = "";
    private String proxyToken;
    private String token;

    /**
     * Returns an empty string, not null, when setWebUrl was never called, because the field starts
     * as ""; the two tokens start as null.
     */
    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getProxyToken() {
        return proxyToken;
    }

    public void setProxyToken(String proxyToken) {
        this.proxyToken = proxyToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "WebDataParam{" +
                "webUrl='" + webUrl + '\'' +
                ", proxyToken='" + proxyToken + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
