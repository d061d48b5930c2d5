/*
 * Wraps Android SharedPreferences behind a process-wide singleton that keeps the application
 * context. Methods without a file name use a default file derived from the package name, and the
 * overloads taking spName use the named file. Every write goes through an editor, stores values as
 * strings and ends with a synchronous commit().
 */
package com.selrara.ystorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * SharedPreferences读写的封装类
 */

public class SharedPreferencesTools {

    private Context context;
    private String spName = "mirito_mobilestore";
    /**
     * Created lazily by getSPInstance and kept for the life of the process, so the first caller's
     * context decides the file name.
     */
    private static SharedPreferencesTools spTools = null;

    /**
     * Default file name is taken from the last package segment, e.g. "com.x.store" gives
     * "mirito_store".
     */
    private SharedPreferencesTools(Context context) {
        this.context = context;
        String[] pg = context.getPackageName().split("\\.");
        if (pg.length > 0) {
            spName = "mirito_" + pg[pg.length - 1];
        }
    }

    public static SharedPreferencesTools getSPInstance(Context context) {
        if (null == spTools) {
            // Keeps the application context rather than the caller's, so an Activity passed in is
            // not retained.
            spTools = new SharedPreferencesTools(context.getApplicationContext());
        }
        return spTools;
    }

    //////////// 写咯固定默认的 //////////////
    public void setSharedPreferences(Map<String, String> args) {
        Log.d("MiritoStore", spName);
        SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Keys already in the file are overwritten, and keys absent from args are left untouched.
        for (Map.Entry<String, String> entry : args.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit() writes on the calling thread before returning.
        editor.commit();
    }

    ///////////获取的默认的 ///////////////
    public Map<String, String> getSharedPreferences() {
        Log.d("MiritoStore", spName);
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // getAll returns every entry of the file; the unchecked cast holds only while every stored
        // value is a string.
        return (Map<String, String>) sp.getAll();
    }

    //////////////清楚所有默认 ///////////////
    public void clear() {
        // Removes every key in the default file.
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }


    //////////////删除指定id默认 ///////////////
    public void clear(String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    ////////////// 写指定的 /////////////////
    public void setSharedPreferences(Map<String, String> args, String spName) {
        Log.d("MiritoStore", spName);
        SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : args.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    ////////  获取指定的///////
    public Map<String, String> getSharedPreferences(String spName) {
        Log.d("MiritoStore", spName);
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return (Map<String, String>) sp.getAll();
    }


    //////////////清楚指定所有///////////////
    public void clearNeedSpName(String spName) {
        // Empties the whole named file, not one key.
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    //////////////清楚某个指定 ///////////////
    public void clearNeedSpName(String spName, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

}
