/*
 * Sets up process-wide state at launch and keeps it in static fields and preferences. onCreate
 * stores the instance, installs the RxJava error handler, image loader and WorkManager, reads the
 * package version, updates the app_misc record (client id, first run date, run count), chooses a
 * device id, loads misc and gender values, and tracks live activities so resetActivity2 can
 * recreate them. The signed-in user is kept as Gson JSON under "user" in user_info, and the gender
 * channel in sex_flag_name.
 */
package cn.fenlanix.hw01.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.fenlanix.hw01.entity.UserEntity;
import cn.fenlanix.hw01.entity.db.BookShelf;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * 应用单例：全局参数、用户信息、性别频道
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    private static final String MISC = "app_misc";
    private static final String USER = "user_info";

    /**
     * Set in onCreate; getMyApplication returns null before that, so static callers such as
     * AdUtils and DbSeeionHelper depend on the application having been created.
     */
    private static MyApplication instance;

    public static int statusBarHeight;
    public static String IMEI;
    /**
     * Defaults to "google"; getMiscDATA restores that value if the field was emptied.
     */
    public static String mChannel = "google";
    public static String mDeviceId;
    public static String mFirstRunDate;
    public static int mRunTimes;
    public static String mFavGenderStr;
    /** 页面地址 -> 额外参数值（依次对应页面的 paramKey） */
    public static Map<String, List<String>> params = new HashMap<>();

    public int mVesrionCode;
    public String mVersionName;
    public String mClientId;
    private boolean showMoney = true;
    private String p33 = "";
    /**
     * Activities between their onActivityCreated and onActivityDestroyed callbacks, in creation
     * order.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static MyApplication getMyApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so code started further down that calls getMyApplication
        // already sees the instance.
        instance = this;
        // 订阅回调里抛出的异常只记日志，不让应用崩溃
        RxJavaPlugins.setErrorHandler(e -> Log.e(TAG, "rx error", e));
        // 更新安装包以 file:// Uri 交给系统安装器（UpgradeHelper.openFile）
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // 清单里没有 work-runtime 的启动 provider，由应用自己初始化 WorkManager（推送的任务用它）；
        // 主进程即包名进程，任务在这里立即执行
        WorkManager.initialize(this, new Configuration.Builder().setDefaultProcessName(getPackageName()).build());
        try {
            // If this lookup throws, the error is only logged and mVesrionCode stays 0 and
            // mVersionName null.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVesrionCode = info.versionCode;
            mVersionName = info.versionName;
        } catch (Exception e) {
            Log.e(TAG, "package info", e);
        }
        SharedPreferences sp = getSharedPreferences(MISC, MODE_PRIVATE);
        // One editor gathers the new client id, the first date and the incremented run count,
        // written together by the single apply after the count.
        SharedPreferences.Editor editor = sp.edit();
        String clientId = sp.getString("client_id", null);
        // Generated only when absent, so the same id is reused on every later launch.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            editor.putString("client_id", clientId);
        }
        if (!sp.contains("first_date")) {
            // Written only on the first launch, with a fixed locale so the text does not depend on
            // the device language.
            editor.putString("first_date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        }
        // The count becomes the stored value plus one, so the first launch stores 1; apply updates
        // the in-memory preferences at once, so getMiscDATA below already reads the new values.
        editor.putInt("run_times", sp.getInt("run_times", 0) + 1).apply();
        mClientId = clientId;
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is used when present; when it is null or empty the stored client id is used
        // instead.
        mDeviceId = TextUtils.isEmpty(androidId) ? clientId : androidId;
        IMEI = mDeviceId; // 新系统不再允许读取 IMEI
        // Runs after mDeviceId is assigned, since getMiscDATA only fills it from client_id while
        // it is still null.
        getMiscDATA(this);
        getFavDATA(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing destroyed activities keeps resetActivity2 from recreating them and
                // keeps the list from holding finished activities.
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public void setShowMoney(boolean showMoney) {
        this.showMoney = showMoney;
    }

    /** 旧版书架：本版本没有旧的书架存储，故为 null */
    public List<BookShelf> getOldBookShelf() {
        return null;
    }

    public void setP33(String p33) {
        // A null argument becomes "", so getP33 does not return null.
        this.p33 = p33 == null ? "" : p33;
    }

    public String getP33() {
        return p33;
    }

    /** 已保存的用户；未登录时为 usercode 为 "" 的空用户 */
    public UserEntity getUserEntity(Context context) {
        // A missing value, unparseable JSON or a null result all yield a fresh UserEntity, and
        // usercode is forced to "" so callers can compare it without a null check.
        String json = getSharedPreferences(USER, MODE_PRIVATE).getString("user", null);
        UserEntity user = null;
        try {
            user = json == null ? null : new Gson().fromJson(json, UserEntity.class);
        } catch (Exception e) {
            Log.e(TAG, "bad user json", e);
        }
        if (user == null) {
            user = new UserEntity();
        }
        if (user.usercode == null) {
            user.usercode = "";
        }
        return user;
    }

    public void saveDATA(Context context, UserEntity user) {
        // Replaces the stored JSON with the whole user serialized by Gson, the form getUserEntity
        // parses back.
        getSharedPreferences(USER, MODE_PRIVATE).edit().putString("user", new Gson().toJson(user)).apply();
    }

    public void getMiscDATA(Context context) {
        SharedPreferences sp = getSharedPreferences(MISC, MODE_PRIVATE);
        // Restores the default channel if some code has set the static field to null or "".
        if (TextUtils.isEmpty(mChannel)) {
            mChannel = "google";
        }
        if (mDeviceId == null) {
            mDeviceId = sp.getString("client_id", null);
        }
        mFirstRunDate = sp.getString("first_date", "");
        // The default of 1 matches what onCreate writes on the first launch.
        mRunTimes = sp.getInt("run_times", 1);
    }

    public void getFavDATA(Context context) {
        mFavGenderStr = getSexFlag(context);
    }

    /** 语言切换后重建所有页面 */
    public void resetActivity2() {
        // A copy is iterated so lifecycle callbacks that add or remove entries while activities
        // are recreated cannot disturb the loop.
        for (Activity a : new ArrayList<>(activities)) {
            a.recreate();
        }
    }

    /** 性别频道 "nan" / "nv"（默认 "nv"） */
    public String getSexFlag(Context context) {
        // A null context falls back to the application; with nothing stored, the channel is "nv".
        Context c = context == null ? this : context;
        return c.getSharedPreferences("sex_flag_name", MODE_PRIVATE).getString("sex_flag_key", "nv");
    }
}
