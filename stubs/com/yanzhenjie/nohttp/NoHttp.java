// Replaces NoHttp (not served): keeps the configuration that every request of the library uses.
package com.yanzhenjie.nohttp;

public final class NoHttp {
    private static InitializationConfig sConfig;

    private NoHttp() {
    }

    public static void initialize(InitializationConfig config) {
        sConfig = config;
    }

    public static InitializationConfig getInitializeConfig() {
        if (sConfig == null) {
            throw new IllegalStateException("Please invoke NoHttp.initialize(InitializationConfig) first.");
        }
        return sConfig;
    }
}
