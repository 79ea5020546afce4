/*
 * Wraps one private SharedPreferences file, "hw01_settings", in a lazily created singleton bound
 * to MyApplication, and stores the bookstore's selected channel under one key. Writes use apply,
 * so they reach memory at once and disk later.
 */
package cn.fenlanix.hw01.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fenlanix.hw01.application.MyApplication;

/**
 * 应用设置
 */
public class SharedPreferencesUtil {

    private static final String SELECTED_CHANNEL = "selected_channel";
    private static SharedPreferencesUtil instance;
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences("hw01_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil(MyApplication.getMyApplication());
        }
        return instance;
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /** 书城当前选中的频道 "nan"/"nv" */
    public static void setSelectedchannal(String channel) {
        getInstance().putString(SELECTED_CHANNEL, channel);
    }

    /** 未选过时为性别频道 */
    public static String getSelectedchannal(Context context) {
        MyApplication app = MyApplication.getMyApplication();
        // A stored channel wins; until one is set, the sex flag for the given context is returned.
        return getInstance().getString(SELECTED_CHANNEL, app.getSexFlag(context));
    }
}
