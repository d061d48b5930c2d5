/*
 * The Builder gathers URI-to-API string pairs into its own map, and build hands the builder to the
 * PluginConfig constructor, which reads none of them.
 */
package com.mirito.core.basic.manager;

import java.util.HashMap;
import java.util.Map;

public class PluginConfig {

    public PluginConfig(Builder builder) {

    }

    public static final class Builder {

        private Map<String, String> API_SOURCE = new HashMap<>();

        public Builder apiSource(String uri, String api) {
            // A repeated uri replaces the api stored before.
            API_SOURCE.put(uri, api);
            return this;
        }

        public PluginConfig build() {
            return new PluginConfig(this);
        }
    }

}
