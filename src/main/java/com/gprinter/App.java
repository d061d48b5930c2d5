package com.gprinter;

import android.content.Context;

/**
 * Holds the application context and the printer connection state that the screens and the React
 * Native module share.
 */
public class App {

    private static App instance;

    Context context;

    public int connectType = Constant.ConnectType.未连接.connectType;

    private App() {
    }

    public static synchronized App getInstance(Context context) {
        if (instance == null) {
            instance = new App();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }
}
