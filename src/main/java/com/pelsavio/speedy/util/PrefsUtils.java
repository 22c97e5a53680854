/*
 * Reads and writes single values in the private SharedPreferences file named share_date, choosing
 * the typed accessor from the runtime class of the value or the default. PrefKey binds a key
 * string to a default whose type decides how get() reads it, and sends set() through put().
 */
package com.pelsavio.speedy.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.speedy.SpeedyApplication;

public class PrefsUtils {

    /**
     * Taken once when the class loads, so the application context must exist before PrefsUtils is
     * first used.
     */
    static Context context = SpeedyApplication.Companion.getAppContext();

    public static void put(String key, Object object) {
        // A null object throws at getClass(). An object of any type other than String, Integer,
        // Boolean, Float or Long writes nothing, though commit() still runs.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences("share_date",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    public static Object get(String key, Object defaultObject) {
        // Returns null when the default has an unsupported type. If the stored value has a
        // different type than the default, the SharedPreferences getter throws ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences("share_date",Context.MODE_MULTI_PROCESS);
        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }


    public enum PrefKey {
        ALLOW_CHANGE_DNS("allow_change_dns", false),
        DNS_NAME("dns_name");

        PrefKey(String key) {
            this.key = key;
        }

        PrefKey(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        String key;
        /**
         * Keys built with the one-argument constructor hold strings and default to "", so get()
         * reads each key with a default of its own type.
         */
        Object defaultValue = "";

        public String getValue() {
            return key;
        }

        public Object get() {
            return PrefsUtils.get(key, defaultValue);
        }

        /**
         * The cast is unchecked, so a wrong clazz only fails where the result is used.
         */
        public <T> T get(Class<T> clazz) {
            return (T)PrefsUtils.get(key, defaultValue);
        }

        public void set(Object value) {
            PrefsUtils.put(key, value);
        }

    }
}
