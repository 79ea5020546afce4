/*
 * Static helpers shared across the app, reading state from MyApplication and SharedPreferences.
 * Language is one stored string under "language": getLanage reads it, changeLanage writes and
 * applies it, and convertToCurrentLanguage and getCurrentLanguage act on it. autoRegister and
 * importBook reach the server through RetrofitWithStringHelper; the first runs on the io
 * scheduler, the second blocks its caller.
 */
package cn.fenlanix.hw01.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.fenlanix.hw01.api.RetrofitWithStringHelper;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.browser.BrowserActivity;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.LocalBookEntityJson;
import cn.fenlanix.hw01.entity.UserEntity;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.ui.activity.HomeActivity;
import cn.fenlanix.hw01.utils.HttpUtils;
import cn.fenlanix.hw01.utils.RxBus;
import io.reactivex.schedulers.Schedulers;

/**
 * 杂项工具：语言、性别频道、剪贴板、打开网页、注册、导入默认书
 */
public class Tools {

    private static final String TAG = "Tools";
    private static final String LANGUAGE = "language_file";

    /** 按当前语言转换文字：繁体时简转繁 */
    public static String convertToCurrentLanguage(String text) {
        // Returns the input unchanged when it is null or empty, or when the stored language is
        // anything other than exactly "zh-hant".
        if (TextUtils.isEmpty(text) || !"zh-hant".equals(getLanage())) {
            return text;
        }
        return ZhConverterUtil.toTraditional(text);
    }

    /** 完整地址照用；"usercenter" 打开"我的"；其他文字视为站内路径 */
    public static void openBroActivity(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;
        Intent intent;
        if ("usercenter".equals(url)) {
            intent = new Intent(context, HomeActivity.class);
            intent.putExtra("tab", 3);
        } else {
            String full = url.startsWith("http://") || url.startsWith("https://") ? url : Constant.HOST + url;
            intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("go_url", HttpUtils.buildP30(full));
        }
        // Starting an activity from a non-Activity context, such as the application, needs
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 没有已保存的用户码时，用设备号静默注册并保存用户 */
    public static void autoRegister() {
        MyApplication app = MyApplication.getMyApplication();
        // Returns early once a usercode is stored, so calls after a successful registration make
        // no request.
        if (!TextUtils.isEmpty(app.getUserEntity(app).usercode)) return;
        RetrofitWithStringHelper.getService().register(MyApplication.mDeviceId)
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    UserEntity user = new Gson().fromJson(s, UserEntity.class);
                    // A null body or any status other than 1 is dropped and nothing is saved.
                    if (user == null || user.status != 1) return;
                    if (TextUtils.isEmpty(user.usercode)) {
                        // Falls back to P30 when the server sends no usercode, so the early-return
                        // check sees a stored code next time.
                        user.usercode = user.P30;
                    }
                    app.saveDATA(app, user);
                    // Posted after saving, so listeners refresh web pages with the new user.
                    RxBus.getInstance().post(new Event.WebRefesh());
                }, e -> Log.e(TAG, "autoRegister", e));
    }

    /** 读出选中的图片；读不出时为 null */
    public static Bitmap decodeImage(Context context, Uri uri) {
        // Any exception, such as a missing file, is logged and gives null; decodeStream also
        // returns null for undecodable data.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(TAG, "decodeImage", e);
            return null;
        }
    }

    public static String getPasteString(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns "" rather than null when there is no clipboard service, no clip, or a clip with
        // no items.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
        // A non-text item gives null from getText and so also "".
        return text == null ? "" : text.toString();
    }

    public static void clearPaste(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Overwrites the clip with an empty plain-text one, so getPasteString then returns "".
            cm.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    public static boolean isNumeric(String s) {
        // At least one ASCII digit and nothing else; "-1", "1.5" and "" are false.
        return !TextUtils.isEmpty(s) && s.matches("[0-9]+");
    }

    public static String formatCurrentDay() {
        // Zero-padded year-month-day in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static boolean isCurrentBoy() {
        MyApplication app = MyApplication.getMyApplication();
        // Only the exact flag "nan" counts; an unset or any other value gives false.
        return "nan".equals(app.getSexFlag(app));
    }

    public static void saveSexFlag(Context context, String sex) {
        // apply() returns before the value reaches disk.
        context.getSharedPreferences("sex_flag_name", Context.MODE_PRIVATE).edit().putString("sex_flag_key", sex).apply();
    }

    /** 当前语言："zh"（简体，默认）或 "zh-hant"（繁体） */
    public static String getLanage() {
        return MyApplication.getMyApplication().getSharedPreferences(LANGUAGE, Context.MODE_PRIVATE)
                .getString("language", "zh");
    }

    public static Locale getCurrentLanguage(Context context) {
        // Any stored value other than "zh-hant", including an unknown one, maps to simplified
        // Chinese.
        return "zh-hant".equals(getLanage()) ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE;
    }

    /** 保存并应用语言 */
    public static void changeLanage(String language) {
        MyApplication app = MyApplication.getMyApplication();
        // commit() blocks until the write finishes; getCurrentLanguage below reads the new value
        // back.
        app.getSharedPreferences(LANGUAGE, Context.MODE_PRIVATE).edit().putString("language", language).commit();
        Resources res = app.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(getCurrentLanguage(app));
        // Applies the locale to the application's Resources, so later lookups through them use the
        // new language.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** 把书放上书架；books 为 null 时取当前性别的默认书（同步，需在后台线程调用） */
    public static void importBook(Context context, List<LocalBookEntityJson> books) {
        // null means fetch the defaults; an empty list inserts nothing.
        if (books == null) {
            try {
                MyApplication app = MyApplication.getMyApplication();
                // blockingGet waits on the calling thread for the response.
                String s = RetrofitWithStringHelper.getService().getDefaultBooks(app.getSexFlag(context)).blockingGet();
                JSONObject json = new JSONObject(s);
                JSONArray data = json.optJSONArray("data");
                // A status other than 1 or a missing data array leaves the shelf untouched.
                if (json.optInt("status") != 1 || data == null) return;
                books = new Gson().fromJson(data.toString(), new TypeToken<List<LocalBookEntityJson>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(TAG, "importBook", e);
                return;
            }
        }
        // Books are inserted one at a time; how an already shelved book is handled is up to
        // insertBookShelfToDB.
        for (LocalBookEntityJson book : books) {
            DbSeeionHelper.getInstance().insertBookShelfToDB(book);
        }
    }
}
