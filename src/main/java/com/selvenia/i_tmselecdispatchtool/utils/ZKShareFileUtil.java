/*
 * A lazily created singleton over one private SharedPreferences file. init must run before any
 * getter or setter, because preferences stays null until then; AppApplication calls it at start.
 */
package com.selvenia.i_tmselecdispatchtool.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储工具类
 */
public class ZKShareFileUtil {
    private static final String FILE_NAME = "zk_share_data";
    private static ZKShareFileUtil instance;
    private SharedPreferences preferences;

    private ZKShareFileUtil() {
    }

    public static ZKShareFileUtil getInstance() {
        if (instance == null) {
            instance = new ZKShareFileUtil();
        }
        return instance;
    }

    /**
     * Calling this again replaces preferences with the one from the new context.
     */
    public void init(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the new value can be read through this
        // object at once.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
