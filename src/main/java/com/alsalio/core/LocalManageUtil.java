package com.alsalio.core;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The language the chat screens show: the app's chosen one, and as none is chosen, the system's.
 */
public class LocalManageUtil {

    public static Context setLocal(Context context) {
        Locale locale = Locale.getDefault();
        Configuration configuration = context.getResources().getConfiguration();
        if (locale.equals(configuration.locale)) {
            return context;
        }
        Configuration config = new Configuration(configuration);
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
