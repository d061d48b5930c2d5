/*
 * Process-wide holder for the application Context, set by init and read through getContext, which
 * returns null until init has run.
 */
package com.mirito.core.basic.config;

import android.content.Context;

/**
 * @Desc: 基础库配置，由使用方在Application中init
 */
public class BasicAppConfig {
    private static final BasicAppConfig INSTANCE = new BasicAppConfig();
    private Context mContext;

    public static BasicAppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not retained.
        this.mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
