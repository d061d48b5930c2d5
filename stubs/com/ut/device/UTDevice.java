// Stands in for the UTDID device-id SDK (not served): a 24-character id (Base64 of 18 random bytes) made on
// the first call and kept in its own SharedPreferences, so every later call, in any process, returns it.
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTDevice {
    private static final String PREFS = "ut_device";
    private static final String KEY = "utdid";

    public static synchronized String getUtdid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String utdid = sp.getString(KEY, null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP);
            sp.edit().putString(KEY, utdid).commit();
        }
        return utdid;
    }
}
