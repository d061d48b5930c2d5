// Stands in for the hot-update library's UpdateContext (not served): the path of the downloaded bundle
// it recorded in its own preferences ("update", key "bundleUrl"), if any.
package cn.reactnative.modules.update;

import android.content.Context;

public class UpdateContext {
    static final String PREFERENCES = "update";
    static final String KEY_BUNDLE_URL = "bundleUrl";

    public static String getBundleUrl(Context context) {
        return getBundleUrl(context, null);
    }

    public static String getBundleUrl(Context context, String defaultAssetsUrl) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_BUNDLE_URL, defaultAssetsUrl);
    }
}
