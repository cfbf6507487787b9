/*
 * Stores and reads single values in a named private SharedPreferences file. The runtime class of
 * the value or default picks the typed putter or getter; only Integer, Boolean, String, Float and
 * Long are handled.
 */
package com.bokecc.datastore.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储对象，理论上只存储int/boolean/float/long/String 类型数据，尽可能不要存储json数据
 */
final class PrefsHelper {
    /**
     * A value of any other type writes nothing, but commit still runs.
     */
    public static void putValue(Context context, String fileName, String key, Object object) {
        String type = object.getClass().getSimpleName();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        if ("Integer".equals(type)) {
            edit.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            edit.putBoolean(key, (Boolean) object);
        } else if ("String".equals(type)) {
            edit.putString(key, (String) object);
        } else if ("Float".equals(type)) {
            edit.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            edit.putLong(key, (Long) object);
        }
        // commit writes to disk on the calling thread before returning.
        edit.commit();
    }

    /**
     * A null context returns null rather than the default.
     */
    public static Object getValue(Context context, String fileName, String key, Object defaultObject) {
        if (context == null) {
            return null;
        }
        // The default's class decides both which getter is used and the result type; a default of
        // any other class returns null. If the stored value has a different type,
        // SharedPreferences throws ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if ("Integer".equals(type)) {
            return prefs.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return prefs.getBoolean(key, (Boolean) defaultObject);
        } else if ("String".equals(type)) {
            return prefs.getString(key, (String) defaultObject);
        } else if ("Float".equals(type)) {
            return prefs.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return prefs.getLong(key, (Long) defaultObject);
        }
        return null;
    }
}
