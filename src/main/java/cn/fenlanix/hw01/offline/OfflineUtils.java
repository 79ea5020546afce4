/*
 * Fetches the offline route table on an io thread and saves the routes JSON and its version into
 * the web_versions preferences. One process-wide instance serves all calls, and lastRequestTime
 * throttles getrouter to one attempt per minute.
 */
package cn.fenlanix.hw01.offline;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import cn.fenlanix.hw01.api.RetrofitWithStringHelper;
import io.reactivex.schedulers.Schedulers;

/**
 * 离线网页包：拉取路由表并记下版本（prefs web_versions）
 */
public class OfflineUtils {

    private static final long MIN_INTERVAL = 60 * 1000L;
    private static OfflineUtils instance;
    private final Context context;
    /** 上次请求时间（毫秒）；置 0 允许立即再请求 */
    public long lastRequestTime;

    private OfflineUtils(Context context) {
        // Keeps the application context so that the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized OfflineUtils getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineUtils(context);
        }
        return instance;
    }

    /** 拉取 offline/router，保存路由与 offlineversion；一分钟内不重复请求 */
    public void getrouter() {
        long now = System.currentTimeMillis();
        // Example: a call 30000 ms after the previous attempt returns here, while a call 60000 ms
        // or more after it goes ahead.
        if (now - lastRequestTime < MIN_INTERVAL) return;
        // The time is stamped before the request starts, so calls that overlap an in-flight
        // request are also skipped.
        lastRequestTime = now;
        RetrofitWithStringHelper.getService().getrouter()
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("status") != 1) return;
                    JSONObject routes = json.optJSONObject("routes");
                    context.getSharedPreferences("web_versions", Context.MODE_PRIVATE).edit()
                            .putString("routes", routes == null ? "{}" : routes.toString())
                            .putString("offlineversion", json.optString("version", "1"))
                            .apply();
                }, e -> {
                    // Reached on network errors and on a body that fails to parse; resetting to 0
                    // lets the next call retry at once.
                    lastRequestTime = 0;
                    Log.e("OfflineUtils", "getrouter", e);
                });
    }
}
