/*
 * Settings for the development mode, filled through Builder: the application context, a debug
 * flag, how the panel is shown and the service addresses offered for switching.
 */
package com.mirito.component.developmode.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 开发模式配置
 */
public class DevelopConfig {

    /**
     * WINDOW 面板在当前页面上，NOTICE 用通知
     */
    public enum Mode {
        WINDOW,
        NOTICE
    }

    private Context context;
    private boolean debug;
    /**
     * Unless the builder sets them, mode is WINDOW, debug is false and systemApi is an empty list.
     */
    private Mode mode = Mode.WINDOW;
    private List<String> systemApi = new ArrayList<>();

    private DevelopConfig() {
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * 可切换的系统服务地址
     */
    public List<String> getSystemApi() {
        return systemApi;
    }

    public static class Builder {
        private final DevelopConfig config = new DevelopConfig();

        public Builder(Context context) {
            // Keeps the application context so the config does not hold on to the activity passed
            // in.
            config.context = context.getApplicationContext();
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder mode(Mode mode) {
            config.mode = mode;
            return this;
        }

        public Builder systemApi(List<String> systemApi) {
            // The list is stored as passed, not copied.
            config.systemApi = systemApi;
            return this;
        }

        public DevelopConfig build() {
            // Returns the same instance on every call, so builder calls made after build() still
            // change that config.
            return config;
        }
    }
}
