/*
 * Runs the home screen's network calls and passes parsed results to HomeView.View. Most calls go
 * through RxUtil.toSimpleSingle and addDisposable; report-only calls use fire(), which just logs
 * the response. getadvertises stores ad settings in the gdt_ad_info preferences and then starts
 * RequestVipService whether or not the request succeeded. Popup gating depends on
 * getPopWindowConfig having filled popMaxPerDay and popIntervalSecs: until then the daily limit is
 * 0 and canShowPopup refuses every popup, while floating buttons from getPopWindoInfo are
 * delivered regardless. Parse failures are logged and either dropped or passed on as null.
 */
package cn.fenlanix.hw01.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.fenlanix.hw01.api.RetrofitWithGsonHelper;
import cn.fenlanix.hw01.api.RetrofitWithStringHelper;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.RxPresenter;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.UserMessageEntity;
import cn.fenlanix.hw01.service.RequestVipService;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.view.HomeView;
import cn.fenlanix.hw01.utils.RxUtil;

import com.google.gson.Gson;

import io.reactivex.Single;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 首页P：广告配置、金币模式、渠道、弹窗、退出挽留、消息数、视频奖励、版本
 */
public class HomePresenter extends RxPresenter<HomeView.View> implements HomeView.Presenter<HomeView.View> {
    private static final String TAG = "HomePresenter";

    /** pop/config：每天最多弹窗次数（取到配置前为 0，即不弹）与两次弹窗的最短间隔（秒） */
    private int popMaxPerDay;
    /**
     * Both are written only by getPopWindowConfig and read by canShowPopup; missing keys in the
     * config become 0.
     */
    private int popIntervalSecs;

    /**
     * 广告配置：data 的每个键写入 gdt_ad_info（整数 putInt，其余 putString），然后启动每分钟刷新的 RequestVipService
     */
    @Override
    public void getadvertises() {
        addDisposable(RetrofitWithStringHelper.getService().getAdSettings()
                .compose(RxUtil::toSimpleSingle)
                .subscribe(s -> {
                    try {
                        // optJSONObject gives null when "data" is absent or not an object, and
                        // then nothing is written.
                        JSONObject data = new JSONObject(s).optJSONObject("data");
                        if (data != null) {
                            SharedPreferences.Editor editor = MyApplication.getMyApplication()
                                    .getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE).edit();
                            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                                String key = it.next();
                                Object value = data.get(key);
                                // JSONObject parses whole numbers that fit in an int as Integer;
                                // longs, doubles, booleans, strings and nested objects are stored
                                // through String.valueOf, so true becomes "true".
                                if (value instanceof Integer) {
                                    editor.putInt(key, (Integer) value);
                                } else {
                                    editor.putString(key, String.valueOf(value));
                                }
                            }
                            // apply() writes to disk in the background; the new values are visible
                            // in memory at once.
                            editor.apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the try/catch, so a parse failure still starts the service, and
                    // the error handler below does the same.
                    startVipService();
                }, e -> {
                    e.printStackTrace();
                    startVipService();
                }));
    }

    /**
     * Any exception from startService is printed and swallowed, so the caller is never
     * interrupted.
     */
    private void startVipService() {
        try {
            Context app = MyApplication.getMyApplication();
            app.startService(new Intent(app, RequestVipService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void gdtAdActivate(String imei) {
        // The response is only logged.
        fire(RetrofitWithStringHelper.getService().gdtAdActivate(imei));
    }

    @Override
    public void getMoneyStatus() {
        addDisposable(RetrofitWithGsonHelper.getService().getMoneyStatus()
                .compose(RxUtil::toSimpleSingle)
                .subscribe(moneyStatus -> {
                    if (mView != null) {
                        mView.getMoneyStatusSuccess(moneyStatus);
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * 上报渠道（可能在后台线程调用）
     */
    @Override
    public void commitChannel() {
        // The static channel is read at call time; a null or empty channel sends nothing.
        String channel = MyApplication.mChannel;
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        fire(RetrofitWithStringHelper.getService().commitChannel(channel));
    }

    @Override
    public void getPopWindowConfig() {
        addDisposable(RetrofitWithStringHelper.getService().getPopWindowConfig()
                .compose(RxUtil::toSimpleSingle)
                .subscribe(s -> {
                    try {
                        JSONObject data = new JSONObject(s).optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        // The limits are stored before the view is notified, so a popup request
                        // made from getPopConfigSucess already sees them; a malformed response
                        // returns without notifying.
                        popMaxPerDay = data.optInt("max_per_day", 0);
                        popIntervalSecs = data.optInt("interval", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (mView != null) {
                        mView.getPopConfigSucess();
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * 页面的悬浮按钮与弹窗；弹窗只在今天次数未满、且距上次弹窗已过间隔时交给界面
     */
    @Override
    public void getPopWindoInfo(final String pageName) {
        addDisposable(RetrofitWithStringHelper.getService().getPopWindoInfo(pageName)
                .compose(RxUtil::toSimpleSingle)
                .subscribe(s -> {
                    JSONObject floatBtn;
                    JSONObject popup;
                    try {
                        JSONObject object = new JSONObject(s);
                        // Any status other than 1, including a missing one read as 0, drops both
                        // the floating button and the popup.
                        if (object.optInt("status") != 1) {
                            return;
                        }
                        floatBtn = object.optJSONObject("float");
                        popup = object.optJSONObject("popup");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (mView == null) {
                        return;
                    }
                    if (floatBtn != null) {
                        // The floating button passes the page name as both what and contxt; the
                        // popup below passes an empty what, which is how the view tells the two
                        // apart.
                        mView.getPopInfoSucess(pageName, floatBtn, pageName);
                    }
                    if (popup != null && canShowPopup()) {
                        mView.getPopInfoSucess("", popup, pageName);
                    }
                }, Throwable::printStackTrace));
    }

    private boolean canShowPopup() {
        try {
            // Counts popups recorded in the database for today's date string; with max_per_day 3
            // and three already recorded, no popup is shown.
            int today = DbSeeionHelper.getInstance().getPopWindowNumbers(Tools.formatCurrentDay());
            if (today >= popMaxPerDay) {
                return false;
            }
            // A missing timestamp reads as 0, so the interval check passes the first time.
            long last = MyApplication.getMyApplication()
                    .getSharedPreferences("last_pop_window_time_file", Context.MODE_PRIVATE)
                    .getLong("last_pop_window_time", 0);
            // Seconds are multiplied by 1000L so the product is a long; an interval of 600 needs
            // 600000 ms since the last popup.
            return System.currentTimeMillis() - last >= popIntervalSecs * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while checking suppresses the popup.
            return false;
        }
    }

    @Override
    public void requestExitData() {
        addDisposable(RetrofitWithStringHelper.getService().requestExitData()
                .compose(RxUtil::toSimpleSingle)
                .subscribe(s -> {
                    JSONObject object;
                    try {
                        // Only a JSON syntax error drops the response; the whole object goes to
                        // exitData without any status check.
                        object = new JSONObject(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (mView != null) {
                        mView.exitData(object);
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    public void getUserMessageNumber() {
        addDisposable(RetrofitWithStringHelper.getService().getUserMsgNum()
                .compose(RxUtil::toSimpleSingle)
                .subscribe(s -> {
                    // Stays null when parsing fails, so getUserMsgNum can receive null.
                    UserMessageEntity entity = null;
                    try {
                        entity = new Gson().fromJson(s, UserMessageEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mView != null) {
                        mView.getUserMsgNum(entity);
                    }
                }, Throwable::printStackTrace));
    }

    /** 看完视频：免广告 */
    @Override
    public void submitVideoAdResult(String uid) {
        fire(RetrofitWithStringHelper.getService().submitVideoResult(uid));
    }

    /** 看完视频：金币 */
    @Override
    public void submitVideoAdGoldResult(String uid) {
        fire(RetrofitWithStringHelper.getService().submitVideoGoldADResult(uid));
    }

    /** 弹窗统计 */
    @Override
    public void commonWindowStatistic(String action, String type) {
        fire(RetrofitWithStringHelper.getService().commonWindowStatistic(action, type));
    }

    /** 版本检查（启动时） */
    @Override
    public void requestVersion() {
        addDisposable(RetrofitWithGsonHelper.getService().requestVersion()
                .compose(RxUtil::toSimpleSingle)
                .subscribe(versionEntity -> {
                    if (mView != null) {
                        mView.requestVersionUpdateSucess(versionEntity);
                    }
                }, Throwable::printStackTrace));
    }

    /** 只上报、不关心结果的请求 */
    private void fire(Single<String> call) {
        // Registered with addDisposable like the other requests; a success only writes the body to
        // the debug log.
        addDisposable(call.compose(RxUtil::toSimpleSingle)
                .subscribe(s -> Log.d(TAG, s), Throwable::printStackTrace));
    }
}
