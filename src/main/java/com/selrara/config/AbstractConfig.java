/*
 * Base configuration whose getters return empty strings, or null for the app codes, unless a
 * subclass overrides them; RNConfigBaseManager reads its values through these getters.
 */
package com.selrara.config;

import java.util.List;

public abstract class AbstractConfig {

    public String getBusinessUrl() {
        return "";
    }

    public String getUAUrl() {
        return "";
    }

    public List<String> getAppCode() {
        return null;
    }

    public String getElkAppType() {
        return "";
    }

}
