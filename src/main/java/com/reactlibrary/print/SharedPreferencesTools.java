/*
 * Lazily created singleton wrapping two private SharedPreferences files: one named from the app's
 * package, holding string pairs that can be read back whole or cleared, and a fixed "uAndP" file
 * holding boolean flags and a separate batch of strings. Each method reopens its file by name and
 * writes with commit, so the data is on disk before the method returns.
 */
package com.reactlibrary.print;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesTools {
    /**
     * Created on the first getSPInstance call and reused; later calls ignore their context
     * argument.
     */
    private static SharedPreferencesTools spTools = null;
    private String spName = "mirito_mobilestore";
    private String upName = "uAndP";
    private Context context = null;

    private SharedPreferencesTools(Context context) {
        this.context = context;
        String packageName = context.getPackageName();
        // The package name is split on literal dots. For example, "com.foo.bar" gives
        // "mirito_bar". The last segment is always present, so the length check always passes.
        String[] packageNames = packageName.split("\\.");
        if (packageNames.length > 0)
            spName = "mirito_" + packageNames[packageNames.length - 1];
    }

    /**
     * The application context is stored, so the singleton does not keep an Activity alive.
     */
    public static SharedPreferencesTools getSPInstance(Context context) {
        if (spTools == null)
            spTools = new SharedPreferencesTools(context.getApplicationContext());
        return spTools;
    }

    /**
     * 持久化数据
     */
    public void setSharedPreferences( Map<String, String> Data) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // All entries go into one editor and commit together; existing keys are overwritten and
        // keys absent from Data are left alone.
        for (Map.Entry<String, String> entry : Data.entrySet()) {
            editor.putString(entry.getKey(),entry.getValue());
        }
        editor.commit();
    }

    /**
     * 获取所有持久化数据
     */
    public Map<String, String> getSharedPreferences() {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // The cast is unchecked; it holds as long as only strings are written to this file, which
        // is all setSharedPreferences writes.
        return (Map<String, String>) sp.getAll();
    }

    /**
     * 清除持久化数据
     */
    public void clear() {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clears only the package-named file; the uAndP file is untouched.
        editor.clear();
        editor.commit();
    }

    /**
     * 清除指定持久化数据
     */

    public void clear(String key) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 持久化布尔数据
     */
    public void setSharedPreferenceBool(String key, Boolean val) {
        SharedPreferences sp = context.getSharedPreferences(upName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public Boolean getSharedPreferenceBool(String key) {
        SharedPreferences sp = context.getSharedPreferences(upName, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return sp.getBoolean(key, false);
    }

    /**
     * Writes strings into the same uAndP file as the boolean flags, so a key used both ways keeps
     * whichever value was written last.
     */
    public void setSharedPreferencesUp( Map<String, String> Data) {
        SharedPreferences sp = context.getSharedPreferences(upName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, String> entry : Data.entrySet()) {
            editor.putString(entry.getKey(),entry.getValue());
        }
        editor.commit();
    }
}
