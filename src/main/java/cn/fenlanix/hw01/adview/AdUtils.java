/*
 * Reads ad settings from the private preferences file gdt_ad_info. getAdQuDao splits a position's
 * comma-separated channel list, and getGDTId looks up a position's id; both go through getString,
 * which turns any stored value into text.
 */
package cn.fenlanix.hw01.adview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import cn.fenlanix.hw01.application.MyApplication;

/**
 * 广告配置（prefs gdt_ad_info）
 */
public class AdUtils {

    private static String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        // getAll() is used instead of getString, so a value stored as a number or boolean comes
        // back as text rather than throwing ClassCastException.
        Object v = sp.getAll().get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** 某位置的广告渠道顺序（如 moPub,google），可修改；未配置时为 null */
    public static List<String> getAdQuDao(String position) {
        String s = getString(MyApplication.getMyApplication(), "banner_qudao_" + position);
        if (TextUtils.isEmpty(s)) return null;
        List<String> list = new ArrayList<>();
        for (String item : s.split(",")) {
            // Blank items are dropped and the rest trimmed, so "moPub, ,google" gives [moPub,
            // google].
            if (!item.trim().isEmpty()) list.add(item.trim());
        }
        return list;
    }

    /** 广告位 id，未配置时为 "" */
    public static String getGDTId(SoftReference ref, String position) {
        Object o = ref == null ? null : ref.get();
        Context context = o instanceof Context ? (Context) o : MyApplication.getMyApplication();
        return getString(context, position);
    }
}
