/*
 * Stores and reads single preference values in one private file. The runtime type of the value, or
 * of the default, chooses the typed SharedPreferences method. Writes go through apply, so they
 * reach disk asynchronously while reads in the same process already see them.
 */
package com.rennovia.smallrichman.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，文件 "share_data"（AppConfigManager 用的同一个文件）。
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    /**
     * 按 object 的类型保存：String、Boolean、Long、Integer、Float；其他类型存其 toString()。
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // A null object ends up here and is stored as the text "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * 返回值的类型与 defaultObject 相同；defaultObject 为 null 时返回 null。
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default's type picks the getter, so reading a key saved as another type makes
        // SharedPreferences throw ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Reached for a null default or any type not listed above, such as Double.
        return null;
    }
}
