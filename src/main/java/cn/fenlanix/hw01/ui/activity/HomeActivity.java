/*
 * Hosts the app's main screen: four bottom tabs that swap fragments in one container by hiding
 * every existing fragment and then adding or showing the chosen one. Startup work runs in several
 * steps. It reads Facebook deep links, clipboard links and push payloads and turns them into
 * reader or browser screens. It asks the presenter for ads, coin mode, the app version, popups and
 * exit data. It also consumes unconsumed Google Play purchases and verifies them with the server.
 * Presenter results come back through the HomeView.View callbacks, which feed the floating button,
 * the home popup, the exit dialog and the update dialogs. The *_showed flags make these dialogs
 * exclude one another.
 */
package cn.fenlanix.hw01.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.AppLinks;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.api.RetrofitWithStringHelper;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.BaseActivity;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.browser.BrowserActivity;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.dialog.ExitApplicationDialog;
import cn.fenlanix.hw01.dialog.HomeDialog;
import cn.fenlanix.hw01.dialog.InstallShowDialog;
import cn.fenlanix.hw01.dialog.UpdateMessageDialog;
import cn.fenlanix.hw01.entity.MoneyStatus;
import cn.fenlanix.hw01.entity.UserMessageEntity;
import cn.fenlanix.hw01.entity.VersionEntity;
import cn.fenlanix.hw01.entity.db.BookShelf;
import cn.fenlanix.hw01.entity.db.GoogleOrderEntity;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.glide.GlideUtils;
import cn.fenlanix.hw01.offline.OfflineUtils;
import cn.fenlanix.hw01.pay.googlepay.util.IabHelper;
import cn.fenlanix.hw01.pay.googlepay.util.IabResult;
import cn.fenlanix.hw01.pay.googlepay.util.Inventory;
import cn.fenlanix.hw01.pay.googlepay.util.Purchase;
import cn.fenlanix.hw01.service.CheckPayService;
import cn.fenlanix.hw01.thread.GeekThreadManager;
import cn.fenlanix.hw01.thread.ThreadPriority;
import cn.fenlanix.hw01.thread.ThreadType;
import cn.fenlanix.hw01.thread.task.GeekThread;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.fragment.BookShelfFragment;
import cn.fenlanix.hw01.ui.fragment.FindWebFragment;
import cn.fenlanix.hw01.ui.fragment.HomeFragment;
import cn.fenlanix.hw01.ui.fragment.PersonFragmentWithNoGlod;
import cn.fenlanix.hw01.ui.fragment.PersonWebFragment;
import cn.fenlanix.hw01.ui.presenter.HomePresenter;
import cn.fenlanix.hw01.ui.view.HomeView;
import cn.fenlanix.hw01.utils.ACache;
import cn.fenlanix.hw01.utils.EventTool;
import cn.fenlanix.hw01.utils.HttpUtils;
import cn.fenlanix.hw01.utils.MyNetworkReceiver;
import cn.fenlanix.hw01.utils.MyToast;
import cn.fenlanix.hw01.utils.NetWorkUtils;
import cn.fenlanix.hw01.utils.RxBus;
import cn.fenlanix.hw01.utils.RxUtil;
import cn.fenlanix.hw01.utils.UpgradeHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gyf.barlibrary.ImmersionBar;
import com.mintegral.msdk.out.MtgWallHandler;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HomeView.View so the presenter can deliver results through the overridden callbacks
 * below, and implements View.OnClickListener for the four bottom tab containers wired in
 * configViews.
 */
public class HomeActivity extends BaseActivity<HomePresenter> implements HomeView.View, View.OnClickListener {

    /**
     * Message code handled by mHandler. Handling it resets isExit and showDialog to their
     * defaults.
     */
    private static final int DELAY_EXIT = 0;
    /**
     * Duration in milliseconds of each frame in the tab icon animations. With three frames per
     * icon, one selection animation lasts 3 × 30 = 90 ms.
     */
    private int ANIMATION_TIME = 30;
    /**
     * Request code passed to ActivityCompat.requestPermissions. onRequestPermissionsResult does
     * not branch on it.
     */
    private static final int REQUEST_PERMISSION = 0x1400;
    private RelativeLayout homeBtn, shelfBtn, personBtn, findBtn;                 //底部4个按钮
    private ImageView homeImage, bookCaseImage, findImage, userImage;             //底部4个图片
    private TextView text_mine;
    private Handler mHandler;
    private View readpoint;

    /**
     * Static, so it is shared by every instance of this activity. It is set to true only by the
     * delayed runnable that finishes the activity from the exit dialog. The exit dialog's dismiss
     * listener and the DELAY_EXIT message set it back to false.
     */
    private static boolean isExit = false;                //是否退出

    /**
     * Passed to PersonWebFragment.setTag when the coin-mode person fragment is first created.
     */
    private String tag = "new";

    /**
     * When true, exit() shows the exit dialog. When false, exit() only finishes the activity if
     * isExit is already set.
     */
    private Boolean showDialog = true;                      //是否弹出退出窗口
    private ExitApplicationDialog exitApplicationDialog;
    private UpdateMessageDialog updateMessageDialog;
    /**
     * The three *_showed flags are combined in canShowDialog, so only one update, install or home
     * popup dialog is shown at a time. Each flag is cleared in its own dialog's dismiss listener.
     */
    private boolean installShowDialog_showed = false;               //安装，版本，自定义弹窗，是否正在弹出
    private boolean homeDialog_showed = false;
    private boolean updateMessageDialog_showed = false;
    private InstallShowDialog installShowDialog;
    private HomeDialog homeDialog;
    private ImageView flooat, userImage1;

    /**
     * Static handle returned by getActivity(). It is set in configViews. onDestroy clears it only
     * when it still points at the instance being destroyed, so a newer instance is not wiped by an
     * older one's teardown.
     */
    private static HomeActivity homeActivity;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private PersonFragmentWithNoGlod personFragmentWithNoGlod;
    private RelativeLayout person_noglod, person_glod;
    private BookShelfFragment bookShelfFragment;
    private FindWebFragment findFragment;
    private PersonWebFragment personFragment;
    /**
     * Exit-dialog content delivered by the exitData callback. It stays null until the presenter
     * answers, and while it is null a click on the dialog image only dismisses the dialog.
     */
    private JSONObject exitData;
    /**
     * Index of the tab whose fragment is currently shown. The value -1 means nothing is shown yet,
     * so the first selectTabbarIndex call never takes its early return.
     */
    private int currentTabbarIndex = -1;
    /**
     * Chooses which person fragment tab 3 uses and how the back key behaves. It is saved and
     * restored with the instance state and defaults to true when no saved value exists.
     */
    private boolean isShowMoney = true;
    /**
     * Time of the last back press in non-coin mode. A second press within 2000 ms of it exits the
     * process.
     */
    private long firstTime = 0;
    /**
     * Last tab requested through selectTabbarIndex, including requests that hit the early return.
     * initData falls back to it when the launch intent carries no index 3.
     */
    private int currentTab = 1;//默认选中书架
    private MyNetworkReceiver receiver;
    /**
     * Lets other components switch tabs by broadcasting "home_select_index" with an "index" extra.
     * Without the extra it re-selects currentTab, which returns early if that tab is already
     * shown.
     */
    private BroadcastReceiver selectIndexReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectTabbarIndex(intent.getIntExtra("index", currentTab));
        }
    };
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * True on a fresh start, so the first run of the posted startup runnable in initData sends the
     * one-time requests. onRestoreInstanceState sets it to false, so those requests are skipped
     * after the activity is recreated. The runnable also sets it to false after its first run.
     */
    private boolean isRequested = true;
    /**
     * Most recent string payload taken from intent extras by getDataFromGoogle(Bundle). It is
     * returned unchanged when that method gets a null bundle.
     */
    private Map<String, String> googleData = new HashMap<>();
    /**
     * Counts back key events received while the exit dialog is open. The dialog's dismiss listener
     * and its "go" button reset it to 0.
     */
    private int onkeyNumber = 0;
    /**
     * Created once by checkGooglePay. Later calls see a non-null helper and do nothing.
     */
    private IabHelper iabHelper;

    /**
     * May return null after the last instance has been destroyed, or before any instance has run
     * configViews.
     */
    public static HomeActivity getActivity() {
        return homeActivity;
    }

    /**
     * Removes all tab fragments synchronously and then calls recreate(). Because removeFragments
     * nulls each field, the recreated screen builds fresh fragments instead of reusing the removed
     * ones.
     */
    public void removeFragment() {
        //清掉所有的fragment
        fragmentManager = getSupportFragmentManager();
        //开启事务
        FragmentTransaction ft = fragmentManager.beginTransaction();
        removeFragments(ft);
        // commitNowAllowingStateLoss applies the removals immediately, even after the state has
        // been saved, so they are done before recreate() runs.
        ft.commitNowAllowingStateLoss();
        recreate();
    }

    /**
     * 编辑结束后，重启
     */
    public void removeFragment2() {
        //清掉所有的fragment
        fragmentManager = getSupportFragmentManager();
        //开启事务
        FragmentTransaction ft = fragmentManager.beginTransaction();
        removeFragments(ft);
        ft.commitNowAllowingStateLoss();
        // CLEAR_TASK with NEW_TASK replaces the whole task with a new HomeActivity. The "index"
        // extra of 3 is the only intent index that initData honours, so the new screen opens on
        // the "mine" tab.
        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("index", 3);
        startActivity(intent);
    }

    /**
     * Each field is nulled after removal, so later hideFragments and selectTabbarIndex calls
     * neither touch a removed fragment nor show it again.
     */
    private void removeFragments(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.remove(homeFragment);
            homeFragment = null;
        }
        if (bookShelfFragment != null) {
            ft.remove(bookShelfFragment);
            bookShelfFragment = null;
        }
        if (findFragment != null) {
            ft.remove(findFragment);
            findFragment = null;
        }
        if (personFragmentWithNoGlod != null) {
            ft.remove(personFragmentWithNoGlod);
            personFragmentWithNoGlod = null;
        }
        if (personFragment != null) {
            ft.remove(personFragment);
            personFragment = null;
        }
    }


    /**
     * An is_show_money value of 1 means coin mode. Any other value, including 0, turns coin mode
     * off. Both branches store the mode in MyApplication, refresh the "mine" label and keep the
     * person tab visible. The mode only decides which person fragment is used the next time tab 3
     * is selected; an already shown one is not replaced here.
     */
    @Override
    public void getMoneyStatusSuccess(MoneyStatus moneyStatus) {
        if (moneyStatus.getIs_show_money() == 1) {
            isShowMoney = true;
            MyApplication.getMyApplication().setShowMoney(isShowMoney);
            text_mine.setText(Tools.convertToCurrentLanguage(getString(R.string.mine)));
            person_glod.setVisibility(View.VISIBLE);
        } else {
            isShowMoney = false;
            person_glod.setVisibility(View.VISIBLE);
            MyApplication.getMyApplication().setShowMoney(isShowMoney);
            text_mine.setText(Tools.convertToCurrentLanguage(getString(R.string.mine)));
        }
    }

    /**
     * 收藏
     *
     * @param id
     */
    public static void getCollcetion(int id) {
        // Sends the book id as a string. The empty doOnSuccess has no effect on the result.
        RetrofitWithStringHelper.getService().insertfav(id + "").doOnSuccess(s -> {

        }).compose(RxUtil::toSimpleSingle).subscribe(s -> {
            // An empty response is ignored. Failures are only printed through the error consumer,
            // so callers get no result back.
            if (s.length() == 0) {
                return;
            }
            Log.e("收藏返回数据", s);
        }, e -> ThrowableExtension.printStackTrace(e));
    }

    @Override
    protected void initData() {
        //FaceBook深度链接
        testFbDeepLink();
        //状态栏高度
        MyApplication.statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        // post() defers this block until the view's message queue runs it, after the layout pass
        // has been queued. This lets the tab buttons and images found in configViews be used from
        // it.
        homeImage.post(new Runnable() {

            @Override
            public void run() {
                if (isRequested) {
                    Tools.autoRegister();
                    mPresenter.getadvertises();
                    // The activation call goes out 4000 ms after the other startup requests and
                    // uses the IMEI held by MyApplication.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.gdtAdActivate(MyApplication.IMEI);
                        }
                    }, 4000);
                    // Any shelf kept in MyApplication under getOldBookShelf is copied into the
                    // local database once per fresh start.
                    if (MyApplication.getMyApplication().getOldBookShelf() != null) {
                        DbSeeionHelper.getInstance().insertBookShelfsToDB(MyApplication.getMyApplication().getOldBookShelf());
                    }
                    isRequested = false;
                    mPresenter.getMoneyStatus();
                    mPresenter.requestVersion();
                }
                Log.e("现在觉得塞是", currentTab + "");
                int selectedIndex = getIntent().getIntExtra("index", -1);
                // Only index 3, the value removeFragment2 sends, is honoured from the intent. Any
                // other value, including the default -1, selects currentTab instead; a fresh start
                // uses 1, the bookshelf.
                if (selectedIndex != -1 && selectedIndex == 3) {

                    selectTabbarIndex(selectedIndex);
                } else {
                    selectTabbarIndex(currentTab);
                }
            }
        });

        Log.e("是否是金币模式：", "甲级队" + isShowMoney);
        // Applies the mode known right now, which is the restored value after recreation or the
        // default true. getMoneyStatusSuccess overwrites it once the presenter answers.
        if (isShowMoney) {
            isShowMoney = true;
            MyApplication.getMyApplication().setShowMoney(isShowMoney);
            text_mine.setText(Tools.convertToCurrentLanguage(getString(R.string.mine)));
            person_glod.setVisibility(View.VISIBLE);
        } else {
            isShowMoney = false;
            person_glod.setVisibility(View.GONE);
            MyApplication.getMyApplication().setShowMoney(true);
            text_mine.setText(Tools.convertToCurrentLanguage(getString(R.string.mine)));
        }
        startReportPayOrderService();
        checkGooglePay();
        try {
            Intent i = getIntent();
            // The clipboard is read only when the activity was launched through a URI. The text is
            // URL-decoded before parsing, and any exception, such as a malformed escape, is
            // swallowed.
            if (i != null && i.getScheme() != null) {
                String pasteString = URLDecoder.decode(Tools.getPasteString(this));
                checkPasteString(pasteString);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs a "newInstall" app event with the referrer passed in as the "ref" parameter.
     */
    public void logNewInstallEvent(String channel) {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle extraParams = new Bundle();
        extraParams.putString("ref", channel);
        logger.logEvent("newInstall", extraParams);
    }

    /**
     * A direct app link in the launch intent is handled immediately. Otherwise a deferred link is
     * fetched asynchronously and handled in the completion callback. A null result is only logged.
     */
    private void testFbDeepLink() {
        FacebookSdk.sdkInitialize(this);
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (null != targetUrl) {

            handleFacebookTargetUrl(targetUrl);
            Log.i("fb深度链接-->", targetUrl.toString());
        } else {
            AppLinkData
                    .fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            if (null != appLinkData) {
                                handFacebookDeepLink(appLinkData);
                            } else {
                                Log.i("fb深度链接无数据", "not fata");
                            }
                        }

                    });
        }

    }

    private void handleFacebookTargetUrl(Uri targetUrl) {
        if (targetUrl == null) {
            return;
        }
        String mChannel = targetUrl.getQueryParameter("channel");
        String url = targetUrl.toString();
        String mUrl = url;
        if (url.contains("?")) {
            try {
                // Keeps only the part before the first '?'. If splitting fails, mUrl becomes empty
                // and the link step below is skipped.
                mUrl = url.split("\\?")[0];
            } catch (Exception e) {
                mUrl = "";
            }
        }
        if (!TextUtils.isEmpty(mChannel)) {
            MyApplication.mChannel = mChannel;
            mPresenter.commitChannel();
            Log.e("深度链接广告获取的渠道", mChannel);
        }
        if (!TextUtils.isEmpty(mUrl)) {
            checkPasteString(mUrl);
        }
    }

    /**
     * Does the same work as handleFacebookTargetUrl for deferred links, and also logs the install
     * referrer and the promotion code as app events. Channel and page handling sit inside a try,
     * so a failure is only printed.
     */
    private void handFacebookDeepLink(AppLinkData appLinkData) {
        Log.e("深度ZHIXINGLE", "handFacebookDeepLink");
        if (appLinkData != null) {
            if (appLinkData.getRef() != null) {
                logNewInstallEvent(appLinkData.getRef());
                Log.e("深度连接handFace", appLinkData.getTargetUri().toString());
            }
            AppEventsLogger.newLogger(this).
                    logEvent(appLinkData.getPromotionCode());
            String mUrl = appLinkData.getTargetUri().toString();
            // Drops the query string. The channel is read separately from the Uri below, so no
            // information is lost by trimming it here.
            if (appLinkData.getTargetUri().toString().contains("?")) {
                try {
                    mUrl = appLinkData.getTargetUri().toString().split("\\?")[0];
                } catch (Exception e) {
                }
            }
            try {
                Uri targetUri = appLinkData.getTargetUri();
                String mChannel = "";
                if (targetUri != null) {
                    mChannel = targetUri.getQueryParameter("channel");
                }
                if (!TextUtils.isEmpty(mChannel)) {
                    Log.e("深度链接渠道号2", mChannel);
                    MyApplication.mChannel = mChannel;
                    mPresenter.commitChannel();
                }
                if (!TextUtils.isEmpty(mUrl)) {
                    Log.e("深度连接打开了页面", mUrl);
                    checkPasteString(mUrl);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    /**
     * On each return to the foreground, the current clipboard text is stored in MyApplication
     * through setP33. Failures are ignored.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            MyApplication.getMyApplication().setP33(Tools.getPasteString(MyApplication.getMyApplication()));
        } catch (Exception e) {
        }
    }

    /**
     * Tears down the rewarded ad before super.onDestroy. The receivers are unregistered inside a
     * try because unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered. The reset lastRequestTime makes the offline helper's next request run without
     * its previous timestamp.
     */
    @Override
    protected void onDestroy() {
        //销毁广告
        if (mFloatRewardedVideoAd != null) {
            mFloatRewardedVideoAd.destroy(this);
        }
        if (homeActivity == this) {
            homeActivity = null;
        }
        super.onDestroy();
        try {
            //取消广播监听
            unregisterReceiver(receiver);
            unregisterReceiver(selectIndexReceiver);
            OfflineUtils.getInstance(HomeActivity.this).lastRequestTime = 0;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected HomePresenter initPresenter() {
        return new HomePresenter();
    }

    @Override
    protected void configViews() {
        // configViews stores the static instance and registers both receivers before the views are
        // looked up. A registration failure is only printed, so the screen is still built.
        person_glod = findViewById(R.id.person_relative);

        homeActivity = this;
//      监听网络广播
        receiver = new MyNetworkReceiver();
        try {
            registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registerReceiver(selectIndexReceiver, new IntentFilter("home_select_index"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        flooat = getView(R.id.flooat);

        homeBtn = findViewById(R.id.home_relative);
        shelfBtn = findViewById(R.id.shelf_relative);
        personBtn = findViewById(R.id.person_relative);
        findBtn = findViewById(R.id.find_relative);


        homeBtn.setOnClickListener(this);
        shelfBtn.setOnClickListener(this);
        personBtn.setOnClickListener(this);
        findBtn.setOnClickListener(this);

        homeImage = findViewById(R.id.homeImage);
        bookCaseImage = findViewById(R.id.shelfImage);
        findImage = findViewById(R.id.findImage);
        userImage = findViewById(R.id.person_img);
        readpoint = getView(R.id.person_red_point);
        text_mine = getView(R.id.text_mine);


        // The callback returns false, so the handler's own handleMessage also runs after it.
        // Runnables posted to this handler are not routed through the callback.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // 根据不同标志 处理不同的逻辑

                switch (msg.what) {

                    case DELAY_EXIT:
                        isExit = false;
                        showDialog = true;
                        break;
                    default:
                        break;
                }

                return false;
            }

        });
    }


    /**
     * Flow: record the request, count it, return if the tab is already shown, then hide every
     * existing fragment and add or show the target one, commit at once, and refresh the floating
     * button. Example: the first call with 1 adds a new BookShelfFragment. A later call with 0
     * hides it and adds HomeFragment. Going back to 1 shows the existing shelf fragment with the
     * enter animation.
     */
    private void selectTabbarIndex(int position) {
        currentTab = position;

        EventTool.pointCount("tabbar_index" + position);
        // currentTab and the analytics count are updated before this check, so repeated taps on
        // the same tab are still counted.
        if (currentTabbarIndex == position) {
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        //首页
        if (position == 0) {
            homeBtn.setSelected(true);
            shelfBtn.setSelected(false);
            findBtn.setSelected(false);
            personBtn.setSelected(false);

            showHomeTabbImage(true);
            showBookCaseTabbImage(false);
            showFindTabbImage(false);
            showUserTabNoGlod(false);


            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                transaction.add(R.id.home_content, homeFragment);
            } else {
                transaction.setCustomAnimations(R.anim.anim_fragment_in, 0);
                transaction.show(homeFragment);
            }
        }
        //书架
        else if (position == 1) {
            homeBtn.setSelected(false);
            shelfBtn.setSelected(true);
            findBtn.setSelected(false);
            personBtn.setSelected(false);


            showHomeTabbImage(false);
            showBookCaseTabbImage(true);
            showFindTabbImage(false);
            showUserTabNoGlod(false);
            if (bookShelfFragment == null) {
                bookShelfFragment = new BookShelfFragment();
                transaction.add(R.id.home_content, bookShelfFragment);
            } else {
                transaction.setCustomAnimations(R.anim.anim_fragment_in, 0);
                transaction.show(bookShelfFragment);
            }
        }
        //发现
        else if (position == 2) {
            homeBtn.setSelected(false);
            shelfBtn.setSelected(false);
            findBtn.setSelected(true);
            personBtn.setSelected(false);


            showHomeTabbImage(false);
            showBookCaseTabbImage(false);
            showFindTabbImage(true);
            showUserTabNoGlod(false);
            if (findFragment == null) {
                findFragment = new FindWebFragment();
                transaction.add(R.id.home_content, findFragment);
            } else {
                transaction.setCustomAnimations(R.anim.anim_fragment_in, 0);
                transaction.show(findFragment);
            }
        }
        //我的
        else if (position == 3) {
            homeBtn.setSelected(false);
            shelfBtn.setSelected(false);
            findBtn.setSelected(false);
            personBtn.setSelected(true);


            showHomeTabbImage(false);
            showBookCaseTabbImage(false);
            showFindTabbImage(false);
            showUserTabNoGlod(true);
            if (readpoint != null && readpoint.getVisibility() == View.VISIBLE) {
                readpoint.setVisibility(View.GONE);
            }
            // The person fragment is chosen by isShowMoney at the moment of selection. Both kinds
            // can exist together after a mode change, and hideFragments hides whichever exist.
            if (!isShowMoney) {
                if (personFragmentWithNoGlod == null) {
                    personFragmentWithNoGlod = new PersonFragmentWithNoGlod();
                    transaction.add(R.id.home_content, personFragmentWithNoGlod);
                } else {
                    transaction.setCustomAnimations(R.anim.anim_fragment_in, 0);
                    transaction.show(personFragmentWithNoGlod);
                }
            } else if (personFragment == null) {
                personFragment = new PersonWebFragment();
                personFragment.setTag(tag);
                transaction.add(R.id.home_content, personFragment);
            } else {
                transaction.setCustomAnimations(R.anim.anim_fragment_in, 0);
                transaction.show(personFragment);
            }
        }
        // Set before the commit, so switchFloatButton and later popup checks see the new tab.
        currentTabbarIndex = position;
        transaction.commitNowAllowingStateLoss();
        switchFloatButton(position);
    }

    // 切换Tab时更新悬浮按钮
    private void switchFloatButton(int position) {
        mPresenter.getPopWindoInfo(currentShowPageName(position));
        JSONObject jsonObject = floatBotton.get(currentShowPageName(position));
        if (jsonObject != null) {
            try {
                flooat.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(jsonObject.getString("img"))) {
                    flooat.setVisibility(View.GONE);
                    return;
                }
                GlideUtils.getInstance().loadImageWithGif(jsonObject.getString("img"), flooat);
                // The click listener reads currentTabbarIndex at click time, not at the time the
                // listener was set. An empty "link" only records the event.
                flooat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("currentTabbarIndexdas", currentTabbarIndex + "");
                        try {
                            if (currentTabbarIndex == 0) {
                                System.out.println("shelf_float_btn");
                                EventTool.pointCount("shelf_float_btn");
                            } else if (currentTabbarIndex == 1) {
                                EventTool.pointCount("store_float_btn");
                            }
                            if (!TextUtils.isEmpty(jsonObject.getString("link"))) {
                                Tools.openBroActivity(HomeActivity.this, jsonObject.getString("link"));
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                });

            } catch (JSONException e) {
                flooat.setVisibility(View.GONE);
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            flooat.setVisibility(View.GONE);
        }
    }

    /**
     * Hides each fragment that exists. The caller then shows or adds exactly one, so no two tab
     * fragments are visible after the commit.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (bookShelfFragment != null) {
            transaction.hide(bookShelfFragment);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
        if (personFragmentWithNoGlod != null) {
            transaction.hide(personFragmentWithNoGlod);
        }
        if (personFragment != null) {
            transaction.hide(personFragment);
        }

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
    }

    @Override
    public void onClick(View view) {
        // Maps the button containers to tab indexes: home 0, shelf 1, find 2, person 3. The index
        // order differs from the order of the cases.
        switch (view.getId()) {
            //首页
            case R.id.home_relative:

                selectTabbarIndex(0);
                EventTool.pointCount("bookstore");
                break;
            //书架
            case R.id.shelf_relative:

                selectTabbarIndex(1);
                EventTool.pointCount("bookshelf");
                break;
            //我的
            case R.id.person_relative:

                selectTabbarIndex(3);
                EventTool.pointCount("person");
                break;
            //发现
            case R.id.find_relative:

                selectTabbarIndex(2);
                EventTool.pointCount("bookfind");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * 对于回退键的操作
         */
        switch (keyCode) {
            // In coin mode the back key goes to exit() and returns false without calling super.
            // Otherwise it needs a double press. Example: a press at t=10000 ms shows the toast
            // and stores firstTime. A press at 11500 ms (difference 1500 < 2000) calls
            // System.exit(0). A press at 12500 ms instead would show the toast again and restart
            // the window.
            case KeyEvent.KEYCODE_BACK: {
                if (isShowMoney) {
                    exit();
                    return false;
                } else {
                    if (System.currentTimeMillis() - firstTime < 2000) {
                        System.exit(0);
                    } else {
                        MyToast.showShortToast(this, "再按一次退出程序");
                        firstTime = System.currentTimeMillis();
                    }
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onRestoreInstanceState, so a recreated activity keeps its
        // tab and its coin mode.
        outState.putInt("currentTab", currentTab);
        outState.putBoolean("isShowMoney", isShowMoney);

        Log.e("保存是否是金币模式", "damdas---" + isShowMoney);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is missing, which would select the home tab. The coin mode
        // defaults to true instead.
        currentTab = savedInstanceState.getInt("currentTab");
        isShowMoney = savedInstanceState.getBoolean("isShowMoney", true);
        Log.e("保存后重启的是否是金币模式", "damdas---" + isShowMoney);
        // Stops the posted startup runnable in initData from repeating the one-time registration,
        // ad and version requests after recreation.
        isRequested = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A "tab" extra switches tabs directly. Any other non-null extras are treated as a push
        // payload that may open another screen.
        Bundle bundle = intent.getExtras();
        // intent携带数据则获取
        if (bundle != null) {
            if (bundle.containsKey("tab")) {
                selectTabbarIndex(bundle.getInt("tab"));
            } else {
                getDataFromGoogle(intent);
            }
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("name"))) {
            // Switches to tab 3 first. Because selectTabbarIndex commits synchronously, the person
            // fragment for the current mode exists when showPhotoSelect is called on it.
            if (intent.getStringExtra("name").equals("openPhoto")) {
                selectTabbarIndex(3);
                Log.e("打开相机", isShowMoney + "dsdsda");
                if (isShowMoney) {
                    personFragment.showPhotoSelect();
                } else {
                    personFragmentWithNoGlod.showPhotoSelect();
                }
            }
        }
    }

    /**
     * Copies only String extras and skips the messaging system's own keys: those prefixed
     * "google." or "gcm." and the keys "from", "message_type" and "collapse_key". A non-null
     * bundle replaces googleData, even when no key survives. A null bundle returns the previous
     * map.
     */
    public final Map<String, String> getDataFromGoogle(Bundle bundle) {

        if (bundle != null) {
            ArrayMap<String, String> data = new ArrayMap<>();
            for (String key : bundle.keySet()) {

                Object value = bundle.get(key);

                if (value instanceof String) {
                    String strValue = (String) value;
                    if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                            || key.equals("message_type") || key.equals("collapse_key")) {
                        continue;
                    }
                    data.put(key, strValue);
                } else {
                    // ints and other values are not supported
                }
            }
            googleData = data;
        }
        return googleData;
    }

    /**
     * Builds a target intent from the extras and starts it only when getPendingIntent returns one.
     * Otherwise the extras are ignored.
     */
    private void getDataFromGoogle(Intent intent) {
        Bundle bundle = intent.getExtras();
        // intent携带数据则获取
        if (bundle != null) {
            Intent intent_result;
            if ((intent_result = getPendingIntent(this, getDataFromGoogle(bundle))) != null) {
                startActivity(intent_result);
            }
        }
    }

    /**
     * Only payloads with type "1" and a non-empty "url" produce an intent. A url that does not
     * contain Constant.HOST is prefixed with it. Example: "books/123/info" becomes HOST +
     * "books/123/info", matches "books/[0-9]+" and opens BookDeatailActivity. A url without that
     * pattern opens BrowserActivity with "go_url".
     */
    private Intent getPendingIntent(Context context, Map<String, String> data) {
        if (data == null) return null;
        String type = data.get("type");

        if ("1".equals(type)) {
            String url = data.get("url");
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            if (!url.contains(Constant.HOST)) {
                url = Constant.HOST + url;
            }

            Pattern pattern = Pattern.compile("books/[0-9]+");
            Matcher matcher = pattern.matcher(url);
            boolean find = matcher.find();
            if (find) {

                Intent intent = new Intent(context, BookDeatailActivity.class);
                intent.putExtra("book_detail_url", url);
                return intent;
            }
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("go_url", url);
            return intent;
        } else {
            return null;
        }
    }

    /**
     * While the bookshelf is in edit mode, back only posts ShelfDissmiss and leaves the app open.
     * Otherwise the exit dialog is built once, exit data is requested again, and the key and
     * dismiss listeners are attached each time the dialog is shown.
     */
    private void exit() {
        if (BookShelfFragment.editModel) {
            RxBus.getInstance().post(new Event.ShelfDissmiss());
            return;
        }
        if (showDialog) {

            if (exitApplicationDialog == null) {
                exitApplicationDialog = new ExitApplicationDialog(this, R.style.dialog1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.exit_app_dialog_img:
                                EventTool.pointCount("exit_dialog_content");
                                // With no exit data yet, the dismiss listener is removed before
                                // dismissing, so the reset in onDismiss does not run for this
                                // path.
                                if (exitData == null) {
                                    if (exitApplicationDialog != null) {
                                        exitApplicationDialog.setOnDismissListener(null);
                                        exitApplicationDialog.dismiss();
                                    }

                                    return;
                                }
                                try {
                                    String url = exitData.getString("url");
                                    // A status of 0 opens a link picked by the reader's gender
                                    // from the "gdt_ad_info" preferences, and does nothing if that
                                    // link is empty. Any other status opens the "url" from the
                                    // exit data. Either path then dismisses the dialog.
                                    if (exitData.getInt("status") == 0) {
                                        String SexType;
                                        if (Tools.isCurrentBoy()) {
                                            SexType = "nan";
                                        } else {
                                            SexType = "nv";
                                        }
                                        SharedPreferences gdt_ad_info = getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
                                        String url2;
                                        if (SexType.equals("nan")) {
                                            url2 = gdt_ad_info.getString("exit_app_set_nan_link", "");
                                        } else {
                                            url2 = gdt_ad_info.getString("exit_app_set_nv_link", "");
                                        }
                                        if (!TextUtils.isEmpty(url2)) {
                                            Tools.openBroActivity(HomeActivity.this, url2);
                                        }
                                        if (exitApplicationDialog != null) {
                                            exitApplicationDialog.dismiss();
                                        }
                                        return;
                                    }

                                    if (!TextUtils.isEmpty(url)) {
                                        Tools.openBroActivity(HomeActivity.this, url);
                                    }
                                    if (exitApplicationDialog != null) {
                                        exitApplicationDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                                break;
                            case R.id.exit_dialog_go_button:
                                // "Go" keeps the user in the app. It resets the back counter and
                                // showDialog itself because the dismiss listener is removed before
                                // dismissing.
                                onkeyNumber = 0;
                                if (exitApplicationDialog != null) {
                                    showDialog = true;
                                    exitApplicationDialog.setOnDismissListener(null);
                                    exitApplicationDialog.dismiss();

                                }
                                EventTool.pointCount("exit_dlalog_go");
                                break;
                            case R.id.exit_dialog_exit_btn:
                                EventTool.pointCount("exit_dialog_exit");
                                if (exitApplicationDialog != null) {
                                    exitApplicationDialog.setOnDismissListener(null);
                                    exitApplicationDialog.dismiss();
                                }
                                // The exit button finishes the activity immediately, without the
                                // 200 ms delay used by the back-key path.
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            // Exit data is requested each time the dialog is shown. The answer arrives through
            // exitData(), which posts it to the dialog on the main thread.
            mPresenter.requestExitData();
            exitApplicationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    /**
                     * 对于回退键的操作
                     */
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            // The listener does not filter by key action, so it counts every back
                            // key event it receives. Once the count is already 1, the next back
                            // event dismisses the dialog and finishes the activity 200 ms later,
                            // after first setting isExit.
                            if (onkeyNumber == 1) {
                                exitApplicationDialog.dismiss();
                                mHandler.postDelayed(

                                        new Runnable() {

                                            @Override
                                            public void run() {
                                                isExit = true;
                                                finish();// 关闭程序
                                            }
                                        }, 200);
                            }
                            onkeyNumber++;
                        }
                    }

                    return false;
                }
            });
            exitApplicationDialog.show();
            // The dismiss listener is set after show() and replaced on every call. It restores the
            // counter and flags so the next back press shows the dialog again.
            exitApplicationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.e("exitApplicationDialog", "onDismiss");
                    onkeyNumber = 0;
                    isExit = false;
                    showDialog = true;
                }
            });
        } else {
            // Reached only when showDialog is false. Without isExit this back press does nothing.
            if (isExit) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The launch intent's extras are handled as a push payload right after super.onCreate, so
        // a notification tap can open its target screen immediately.
        getDataFromGoogle(getIntent());

        // Runs the one-time reflection step stored under the "home_check_api" preference.
        closeAndroidPDialog();

        System.out.println("home---4>" + System.currentTimeMillis());
    }

    @Override
    protected void onPause() {
        if (mFloatRewardedVideoAd != null) {
            mFloatRewardedVideoAd.pause(this);
        }
        super.onPause();
        Log.e("onPause", "onPause");
        // Marks the activity as in the background, so getPopConfigSucess stops requesting popups
        // until onResume clears the flag.
        isDialogShow = true;
    }

    @Override
    protected void onResume() {
        if (mFloatRewardedVideoAd != null) {
            mFloatRewardedVideoAd.resume(this);
        }
        super.onResume();
        Log.e("onResume", "onResume");
        isDialogShow = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("获取到取消乃安", "大奖赛打击打击大事");
    }

    /**
     * True between onPause and onResume. Popup requests triggered by getPopConfigSucess are
     * skipped while it is set.
     */
    private boolean isDialogShow = false;

    @Override
    public void getPopConfigSucess() {
        // The callback may arrive off the main thread, so the request is posted to mHandler. It
        // uses the page of the tab shown when the runnable runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDialogShow) {
                    return;
                }
                mPresenter.getPopWindoInfo(currentShowPageName(currentTabbarIndex));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The cached "playRMB" value is only logged. Concatenating with "" turns a missing
            // entry into the text "null" rather than throwing.
            String playMoney = "" + ACache.get(this).getAsString("playRMB");
            mPresenter.getUserMessageNumber();
            Log.e("asString", playMoney);

            // Popup configuration is requested 5000 ms after every start, so each return to the
            // foreground can produce new popups.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.getPopWindowConfig();
                }
            }, 5000);
            String paste = Tools.getPasteString(this);
            // The clipboard is checked on every start. checkPasteString clears it once a link is
            // consumed, so the same link is not opened twice.
            if (checkPasteString(URLDecoder.decode(paste))) {
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Floating-button config by page name (see currentShowPageName), each entry holding "img" and
     * "link". It is filled by getPopInfoSucess and read by showFloat and switchFloatButton.
     */
    Map<String, JSONObject> floatBotton = new HashMap<>();

    /**
     * Runs on the UI thread. It changes the button only when the config's page is the one
     * currently shown, so a late answer for another tab is kept in floatBotton and applied when
     * that tab is selected. GIF urls use the GIF loader. The button is hidden if the view still
     * has no tag after the load call.
     */
    private void showFloat(final String what) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = floatBotton.get(what);
                if (jsonObject != null) {
                    try {
                        Log.e("currentTabbarIndexdas", currentTabbarIndex + "");
                        if (currentShowPageName(currentTabbarIndex).equals(what)) {

                            flooat.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(jsonObject.getString("img"))) {
                                flooat.setVisibility(View.GONE);
                                return;
                            }
                            if (jsonObject.getString("img").endsWith("gif")) {
                                GlideUtils.getInstance().loadImageWithGif(jsonObject.getString("img"), flooat);
                            } else {
                                GlideUtils.getInstance().loadImage(jsonObject.getString("img"), flooat);
                            }
                            if (flooat.getTag() == null) {
                                flooat.setVisibility(View.GONE);
                            }
                            flooat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (currentTabbarIndex == 0) {
                                            EventTool.pointCount("shelf_float_btn");
                                        } else if (currentTabbarIndex == 1) {
                                            EventTool.pointCount("store_float_btn");
                                        }
                                        if (!TextUtils.isEmpty(jsonObject.getString("link"))) {
                                            // Links starting with "app_wall" open the offer wall
                                            // using the "app_wall_id" preference, and do nothing
                                            // when that id is empty. Any other link opens in the
                                            // app browser.
                                            if (jsonObject.getString("link").startsWith("app_wall")) {
                                                String app_wall_id = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE).getString("app_wall_id", "");
                                                if (TextUtils.isEmpty(app_wall_id)) {
                                                    return;
                                                }
                                                Map<String, Object> wallProperties = MtgWallHandler.getWallProperties(app_wall_id);
                                                MtgWallHandler mtgWallHandler = new MtgWallHandler(wallProperties, HomeActivity.this);
                                                wallProperties.put("wall_title_logo_text", "应用墙");
                                                mtgWallHandler.startWall();
                                            } else {
                                                Tools.openBroActivity(HomeActivity.this, jsonObject.getString("link"));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            });

                        }
                    } catch (Exception e) {
                        flooat.setVisibility(View.GONE);
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    flooat.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Paused, resumed and destroyed in step with the activity lifecycle, but only once
     * startLoadVideoADFloat has created it.
     */
    private RewardedVideoAd mFloatRewardedVideoAd;


    /**
     * Example: with 6 views recorded today the load goes ahead; with 7 or more the limit toast is
     * shown instead. The ad unit id comes from the "gdt_ad_info" preferences, is replaced by a
     * fixed id when Constant.HOST contains "mcdn", and an empty id stops here. The ad is shown
     * from onRewardedVideoAdLoaded once loading finishes.
     */
    private void startLoadVideoADFloat() {
        int todayWatchCount = DbSeeionHelper.getInstance().getVideNumber3();
        if (todayWatchCount > 6) {
            MyToast.showShortToast(MyApplication.getMyApplication(), "当日观看次数已达上限");
            return;
        }
        Log.i("", "startLoadVideoADFloat: 加载激励视频广告 float");
        SharedPreferences gdt_ad_info = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        String id = gdt_ad_info.getString("shelf_banner_video_id_float", "");
        if (Constant.HOST.contains("mcdn")) {
            id = "ca-app-pub-3940256099942544/5224354917";
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        mFloatRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mFloatRewardedVideoAd.setRewardedVideoAdListener(floatVideoListener);

        int uid = MyApplication.getMyApplication().getUserEntity(getActivity()).uid;
        mFloatRewardedVideoAd.setUserId("" + uid);
        mFloatRewardedVideoAd.loadAd(id,
                new AdRequest.Builder().build());
    }


    /**
     * Listener for the floating rewarded video. It grants the reward, shows the ad as soon as it
     * loads, and reports load failures.
     */
    RewardedVideoAdListener floatVideoListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            Log.e("onRewarded!", rewardItem.getType() + "  amount: " + rewardItem.getAmount());
            String uid = "" + MyApplication.getMyApplication().getUserEntity(HomeActivity.this).uid;
            SharedPreferences gdt_ad_info = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
            String reward_item_setu_float = gdt_ad_info.getString("shelf_banner_video_reward_sucess_float", "");
            // When the API base contains "mcdn", the reward is chosen from the configured reward
            // text: text containing "免广告" grants the ad-free VIP, anything else grants coins.
            // Otherwise the reward item's type decides: "openVip" grants VIP, "coins" grants
            // coins, and any other type grants nothing.
            if (Constant.API_BASE_URL.contains("mcdn")) {
                if (reward_item_setu_float.contains("免广告")) {
                    mPresenter.submitVideoAdResult(uid);
                    SharedPreferences.Editor edit = gdt_ad_info.edit();
                    edit.putInt("isAdVip", 1).commit();
                    MyToast.showShortToast(MyApplication.getMyApplication(), Tools.convertToCurrentLanguage("您的免广告会员已生效"));
                } else {
                    mPresenter.submitVideoAdGoldResult(uid);
                    MyToast.showShortToast(MyApplication.getMyApplication(), Tools.convertToCurrentLanguage("您的金币奖励已到账"));
                }
            } else {
                if (rewardItem.getType().contains("openVip")) {
                    mPresenter.submitVideoAdResult(uid);
                    SharedPreferences.Editor edit = gdt_ad_info.edit();
                    edit.putInt("isAdVip", 1).commit();
                    MyToast.showShortToast(MyApplication.getMyApplication(), Tools.convertToCurrentLanguage("您的免广告会员已生效"));
                } else if (rewardItem.getType().contains("coins")) {
                    mPresenter.submitVideoAdGoldResult(uid);
                    MyToast.showShortToast(MyApplication.getMyApplication(), Tools.convertToCurrentLanguage("您的金币奖励已到账"));
                }

            }
            // The daily view counter is increased after each reward, even when no reward branch
            // matched. It feeds the limit checked in startLoadVideoADFloat.
            try {
                int videNumber = DbSeeionHelper.getInstance().getVideNumber3();
                DbSeeionHelper.getInstance().setVidePlayNumber3(videNumber + 1);
            } catch (Exception e) {
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            // Shows the ad as soon as loading completes, so one startLoadVideoADFloat call plays
            // the video without further user action.
            if (mFloatRewardedVideoAd != null && mFloatRewardedVideoAd.isLoaded()) {
                mFloatRewardedVideoAd.show();
            }

        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            Log.e("onRewarded", "onRewardedVideoAdFailedToLoad" + i);
            // The failure code is shown to the user only when the API base contains "mcdn".
            // Otherwise it is only logged.
            if (Constant.API_BASE_URL.contains("mcdn")) {
                MyToast.showShortToast(MyApplication.getMyApplication(), "激励视频广告加载失败 errorCode:" + i);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }
    };

    @Override
    public void getPopInfoSucess(String what, JSONObject popwindo, String contxt) {
        if (!TextUtils.isEmpty(what)) {
            if (popwindo == null) {
                return;
            }
            Log.e("what", what);
            floatBotton.put(what, popwindo);
            showFloat(what);
            return;
        }
        if (popwindo == null) {
            return;
        }

        String img = "";
        String types = "";
        try {
            img = popwindo.getString("img");
            types = popwindo.getString("type");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // A JSON error leaves img as "", so a popup config without an image shows nothing.
        if (img.length() == 0) {
            return;
        }
        final String img_url = img;
        final String popType = types;
        //首页弹窗
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                homeDialog = new HomeDialog(HomeActivity.this, R.style.dialog1, popwindo);
                homeDialog.setCanceledOnTouchOutside(false);  //禁止点击dialog外关闭
                homeDialog.setCancelable(false); //禁用返回键

                // Stops before calling Glide.with, because Glide refuses to start a load for a
                // destroyed activity.
                if (isDestroyed()) {
                    return;
                }

                try {
                    Glide.with(HomeActivity.this).load(img_url).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The checks run at the moment the image arrives. Another dialog, a
                            // changed tab or a popup already on screen therefore cancels this
                            // show, while the image still loads into the dialog.
                            if (canShowDialog() && homeDialog != null && !homeDialog.isShowing()
                                    && currentShowPageName(currentTabbarIndex).equals(contxt)) {
                                // Tabs 0, 1 and 3 show the popup. Tab 2 matches no case, so
                                // nothing is shown there. Each show records an "open" statistic,
                                // the per-day count, the last popup time in milliseconds in
                                // preferences, and the per-type time in seconds.
                                if (currentTabbarIndex != 3) {
                                    switch (currentTabbarIndex) {
                                        case 0:
                                            try {
                                                homeDialog.show();
                                                homeDialog_showed = true;
                                                mPresenter.commonWindowStatistic("open", popType);
                                                DbSeeionHelper.getInstance().savePopWindowNumbers(Tools.formatCurrentDay());
                                                saveLastPopWindowTime(MyApplication.getMyApplication());
                                                long nowSeconds = System.currentTimeMillis() / 1000;
                                                DbSeeionHelper.getInstance().setLastPopuptime(popType, "" + nowSeconds);
                                            } catch (Exception e) {
                                            }
                                            break;
                                        case 1:


                                            try {
                                                homeDialog.show();
                                                homeDialog_showed = true;
                                                mPresenter.commonWindowStatistic("open", popType);
                                                DbSeeionHelper.getInstance().savePopWindowNumbers(Tools.formatCurrentDay());
                                                saveLastPopWindowTime(MyApplication.getMyApplication());
                                                long nowSeconds = System.currentTimeMillis() / 1000;
                                                DbSeeionHelper.getInstance().setLastPopuptime(popType, "" + nowSeconds);
                                            } catch (Exception e) {
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    try {
                                        homeDialog.show();
                                        homeDialog_showed = true;
                                        mPresenter.commonWindowStatistic("open", popType);
                                        DbSeeionHelper.getInstance().savePopWindowNumbers(Tools.formatCurrentDay());
                                        saveLastPopWindowTime(MyApplication.getMyApplication());
                                        long nowSeconds = System.currentTimeMillis() / 1000;
                                        DbSeeionHelper.getInstance().setLastPopuptime(popType, "" + nowSeconds);
                                    } catch (Exception e) {
                                    }
                                }

                                // Clears homeDialog_showed when the popup closes, so canShowDialog
                                // lets the next dialog through.
                                homeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        homeDialog_showed = false;
                                    }
                                });
                            }
                            // Returning false lets Glide place the loaded image into the dialog's
                            // ImageView as usual.
                            return false;
                        }
                    }).into(homeDialog.getImageView());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    @Override
    public void requestVersionUpdateSucess(final VersionEntity versionEntity) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (versionEntity == null) {
                    return;
                }
                if (versionEntity.status == 0) {
                    return;
                }
                System.out.println("checkLocalApkFile");
                checkLocalApkFile(HomeActivity.this, versionEntity);
            }
        });
    }

    @Override
    public void exitData(final JSONObject jsonObject) {
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    exitData = jsonObject;
                    exitApplicationDialog.setJsonObject(jsonObject);
                }
            });
        } catch (Exception e) {


        }
    }

    private void saveLastPopWindowTime(Context context) {
        // Stores the wall-clock time in milliseconds. apply() writes it asynchronously.
        context.getSharedPreferences("last_pop_window_time_file", Context.MODE_PRIVATE).edit().putLong("last_pop_window_time", System.currentTimeMillis()).apply();
    }

    /**
     * Looks for an already downloaded package at PATH_DATA + "updata.apk". With no readable
     * package, or one that is not newer than the running version, or one from another package, a
     * status of 1 downloads on Wi-Fi and asks first on other networks. Example: running version 10
     * with an archive of version 11 and the same package name goes straight to the install prompt.
     */
    private void checkLocalApkFile(Context context, final VersionEntity versionEntity) {
        // file path
        File file = new File(Constant.PATH_DATA + "updata.apk");

        // 获取apk的file路径
        String path = Constant.PATH_DATA + "updata.apk";
        // 判断该路径下是否存在这个apk文件
        PackageInfo info = getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        // 为空说明本地没有可用的安装包
        if (info == null) {
            // Without a local package, only status 1 leads to a download or a prompt. Any other
            // non-zero status does nothing here.
            if (versionEntity.status == 1) {
                // if wifi download
                if (NetWorkUtils.isWifiConnected(context)) {
                    MyToast.showShortToast(
                            getApplicationContext(), "正在后台下载最新版本");
                    downloadUpdateApkInBackground(versionEntity);
                } else if (NetWorkUtils.isNetworkConnected(context)) {
                    System.out.println("非wifi---->");
                    showUpdateInfoInNotWifi(versionEntity);
                }
            }
            return;
        }
        String packageName = info.packageName;
        int versionCode = info.versionCode;// /版本号
        // 本地安装包不比当前版本新，或不是本应用的安装包
        if (MyApplication.getMyApplication().mVesrionCode >= versionCode
                || !packageName.equals(MyApplication.getMyApplication().getPackageName())) {
            if (versionEntity.status == 1) { // if wifi，auto download
                if (NetWorkUtils.isWifiConnected(context)) {
                    downloadUpdateApkInBackground(versionEntity);
                } else if (NetWorkUtils.isNetworkConnected(context)) { // prompt user if wifi unavailable
                    showUpdateInfoInNotWifi(versionEntity);
                }
            }
        } else {
            alertInstall(file, versionEntity);
        }
    }

    /**
     * The download runs on a worker thread from GeekThreadManager. Its result is posted back
     * through mHandler so the install dialog is created on the main thread.
     */
    private void downloadUpdateApkInBackground(final VersionEntity versionEntity) {
        GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                super.run();
                File file = UpgradeHelper.downLoadFile(MyApplication.getMyApplication(), versionEntity.url);
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            alertInstall(file, versionEntity);
                        }
                    });
                }
            }
        }, ThreadType.NORMAL_THREAD);
    }

    /**
     * show update message when network is not wifi
     *
     * @param versionEntity
     */
    private void showUpdateInfoInNotWifi(final VersionEntity versionEntity) {
        // Shows the prompt only when no other tracked dialog is open. Confirming starts the same
        // background download used on Wi-Fi, and exceptions are ignored.
        try {
            if (canShowDialog()) {
                updateMessageDialog = new UpdateMessageDialog(this, R.style.dialog, versionEntity);
                updateMessageDialog.show();
                updateMessageDialog_showed = true;
                updateMessageDialog.setOnDialogClickListener(new UpdateMessageDialog.OnDialogClickListener() {
                    @Override
                    public void onSureClickListener() {
                        updateMessageDialog.dismiss();
                        MyToast.showShortToast(MyApplication.getMyApplication(), "正在后台下载");
                        downloadUpdateApkInBackground(versionEntity);
                    }
                });
                updateMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateMessageDialog_showed = false;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * alert install
     */
    private void alertInstall(final File file, final VersionEntity versionEntity) {
        // The dialog object is built even when canShowDialog refuses, but it is shown only when no
        // other tracked dialog is open. Confirming hands the file to UpgradeHelper.openFile.
        try {
            installShowDialog = new InstallShowDialog(this, R.style.dialog, versionEntity);
            if (canShowDialog()) {
                installShowDialog.show();
                installShowDialog_showed = true;
                installShowDialog.setOnDialogClickListener(new InstallShowDialog.OnDialogClickListener() {
                    @Override
                    public void onSureClickListener() {
                        installShowDialog.dismiss();
                        UpgradeHelper.openFile(HomeActivity.this,
                                file);
                    }
                });
                installShowDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        installShowDialog_showed = false;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only when none of the update, install or home popup dialogs is marked as showing.
     */
    public boolean canShowDialog() {
        return !updateMessageDialog_showed && !installShowDialog_showed && !homeDialog_showed;
    }


    /**
     * Asks only for the permissions still missing, both or just one. When both are granted no
     * dialog appears.
     */
    private void requestPermission() {
        boolean storageGranted = selfPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        boolean phoneStateGranted = selfPermissionGranted(this, "android.permission.READ_PHONE_STATE");
        if (!storageGranted && !phoneStateGranted) {
            requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"});
        } else if (!storageGranted && phoneStateGranted) {
            requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        } else if (storageGranted && !phoneStateGranted) {
            requestPermission(new String[]{"android.permission.READ_PHONE_STATE"});
        }
    }

    private void requestPermission(final String[] strings) {
        // The rationale dialog cannot be cancelled and has only a confirm button, so the system
        // permission request starts only when the user confirms.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.remind))
                .setMessage(getString(R.string.request_permission))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(HomeActivity.this, strings, REQUEST_PERMISSION);
                    }
                }).show();

    }

    /**
     * Below Android M permissions count as granted. From M on, the check used depends on the app's
     * target SDK. A target SDK read as 0 after a lookup failure takes the PermissionChecker path.
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(context, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }

        return result;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    private static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return targetSdkVersion;
    }

    /**
     * Runs at most once per install through the "home_gdt" flag. It opens the reader at the stored
     * chapter of shelf entry 263 when one exists, and marks itself done when none exists. If the
     * first entry is null the flag stays "0", so a later call tries again.
     */
    private void gdtFirstOpen() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("home_gdt_file", Context.MODE_PRIVATE);
            String home_gdt = sharedPreferences.getString("home_gdt", "0");
            if (home_gdt.equals("0")) {

                List<BookShelf> bookShelf = DbSeeionHelper.getInstance().getBookShelf(263);
                if (bookShelf == null || bookShelf.size() == 0) {
                    SharedPreferences.Editor edit = getSharedPreferences("home_gdt_file", Context.MODE_PRIVATE).edit();
                    edit.putString("home_gdt", "1").commit();
                    return;
                }
                BookShelf firstBookShelf = bookShelf.get(0);
                if (firstBookShelf != null) {
                    ReadActivity.startActivity(this, firstBookShelf.getBookid() + "", firstBookShelf.getChapterid() + "", true, "", "");
                    SharedPreferences.Editor edit = getSharedPreferences("home_gdt_file", Context.MODE_PRIVATE).edit();
                    edit.putString("home_gdt", "1").commit();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    /**
     * The selected icon plays a one-shot animation of three frames, normal to transition to
     * active, at ANIMATION_TIME ms each. The unselected icon is set straight to the normal
     * drawable. start() is called both before and after the drawable is attached to the view.
     */
    private void showHomeTabbImage(boolean isShow) {
        if (isShow) {
            AnimationDrawable homeAnimation = new AnimationDrawable();
            homeAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_bookcase_normal), ANIMATION_TIME);
            homeAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_bookcase_transition), ANIMATION_TIME);
            homeAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_bookcase_active), ANIMATION_TIME);
            //设置动画只执行一次
            homeAnimation.setOneShot(true);
            homeAnimation.start();
            homeImage.setImageDrawable(homeAnimation);
            homeAnimation.start();
        } else {
            homeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_tabbar_bookcase_normal));
        }
    }

    /**
     * Same three-frame one-shot animation as the first tab, using the bookshelf icon drawables.
     */
    private void showBookCaseTabbImage(boolean isShow) {
        if (isShow) {
            AnimationDrawable bookShelfAnimation = new AnimationDrawable();
            bookShelfAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_bookshelf_normal), ANIMATION_TIME);
            bookShelfAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_bookshelf_transition), ANIMATION_TIME);
            bookShelfAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_bookshelf_active), ANIMATION_TIME);
            //设置动画只执行一次
            bookShelfAnimation.setOneShot(true);
            bookShelfAnimation.start();
            bookCaseImage.setImageDrawable(bookShelfAnimation);
            bookShelfAnimation.start();
        } else {
            bookCaseImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_tabbar_bookshelf_normal));
        }
    }

    /**
     * Same three-frame one-shot animation, using the "found" icon drawables.
     */
    private void showFindTabbImage(boolean isShow) {
        if (isShow) {
            AnimationDrawable findAnimation = new AnimationDrawable();
            findAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_found_normal), ANIMATION_TIME);
            findAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_found_transition), ANIMATION_TIME);
            findAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_found_active), ANIMATION_TIME);
            //设置动画只执行一次
            findAnimation.setOneShot(true);
            findAnimation.start();
            findImage.setImageDrawable(findAnimation);
            findAnimation.start();
        } else {
            findImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_tabbar_found_normal));
        }
    }

    /**
     * Same three-frame one-shot animation for the person tab icon. Its red dot is handled
     * separately in selectTabbarIndex.
     */
    private void showUserTabNoGlod(boolean isShow) {
        if (isShow) {
            AnimationDrawable userAnimation = new AnimationDrawable();
            userAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_user_normal), ANIMATION_TIME);
            userAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_user_transition), ANIMATION_TIME);
            userAnimation.addFrame(getResources().getDrawable(R.drawable.ic_tabbar_user_active), ANIMATION_TIME);
            userAnimation.setOneShot(true);
            userAnimation.start();
            userImage.setImageDrawable(userAnimation);
            userAnimation.start();
        } else {
            userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_tabbar_user_normal));
        }
    }

    private void startReportPayOrderService() {
        // Starts CheckPayService on every initData run. startService delivers a new start command
        // even if the service is already running.
        startService(new Intent(this, CheckPayService.class));
    }

    /**
     * 检查并消耗未消耗的谷歌支付订单
     */
    private void checkGooglePay() {
        try {
            // Sets up billing once, then queries owned purchases and consumes each one. After each
            // consume, the order is saved to the database and sent for server verification. The
            // saved row is deleted only when verifyPaymentResult receives status 2.
            if (iabHelper == null) {
                String b64 = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
                iabHelper = new IabHelper(this, b64);
                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isFailure()) {
                            return;
                        }
                        try {
                            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                    System.out.println("google_pay检查未消耗-->" + result.toString());
                                    if (result.isFailure()) {
                                        return;
                                    }
                                    final List<Purchase> allPurchases = inv.getAllPurchases();
                                    System.out.println("google_pay未消耗的订单数据" + allPurchases.size());
                                    if (allPurchases == null) {
                                        return;
                                    }
                                    if (allPurchases.size() == 0) {
                                        return;
                                    }
                                    // consumeAsync throws IabAsyncInProgressException while
                                    // another billing operation is running. That is caught per
                                    // purchase, so the loop continues with the next one. A null
                                    // purchase ends the loop.
                                    for (int i = 0; i < allPurchases.size(); i++) {
                                        if (allPurchases.get(i) == null) {
                                            return;
                                        }
                                        try {
                                            //请在这里消耗来自库存的商品。
                                            iabHelper.consumeAsync(allPurchases.get(i), new IabHelper.OnConsumeFinishedListener() {
                                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                    // The order is written to the database before
                                                    // verification, so the row remains if the request or
                                                    // the server check fails.
                                                    addGoolepayOrderEntityToDB(purchase.getDeveloperPayload(), purchase.getToken(), purchase.getSku(), getPackageName(), purchase.getOrderId());
                                                    //充值验证
                                                    verifyGooglePayment(purchase.getDeveloperPayload(), purchase.getToken(), purchase.getSku(), getPackageName(), purchase.getOrderId());
                                                }
                                            });
                                        } catch (IabHelper.IabAsyncInProgressException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }

                                }

                            });
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            System.out.println("homecheck-->" + e.getMessage());
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 检查是否有剪贴板内容
     *
     * @param pasteStr
     */
    private boolean checkPasteString(String pasteStr) {
        System.out.println("剪贴板信息" + pasteStr);
        try {
            if (pasteStr.length() == 0) {
                return false;
            }
            if (!pasteStr.contains("xingreadhw01")) {
                return false;
            }
            pasteStr = pasteStr.substring(("xingreadhw01").length() + 3);
            String[] pasteSp = pasteStr.split("/");
            String type = "";
            if (pasteSp.length > 0) {
                type = pasteSp[0];
            }
            Log.e("剪贴板", type);
            if (type.equals("reader")) {
                if (pasteSp.length != 3) {
                    return false;
                }
                String bookId = pasteSp[1];
                String chapterId = pasteSp[2];
                if (Tools.isNumeric(bookId) && Tools.isNumeric(chapterId)) {
                    Tools.clearPaste(this);
                    // A book already on the shelf passes its stored cover and source to the
                    // reader. Otherwise both are empty.
                    if (DbSeeionHelper.getInstance().getBookShelf(Integer.parseInt(bookId)).size() > 0) {
                        ReadActivity.startActivity(this, "" + bookId, "" + chapterId, true, DbSeeionHelper.getInstance().getBookShelf(Integer.parseInt(bookId)).get(0).getDefcover(),
                                DbSeeionHelper.getInstance().getBookShelf(Integer.parseInt(bookId)).get(0).getSource());
                    } else {
                        ReadActivity.startActivity(this, "" + bookId, "" + chapterId, true, "", "");
                    }
                    return true;
                } else {
                    System.out.println("非数字");
                    return false;
                }
            } else {
                Log.e("剪贴板", pasteStr);
                Tools.clearPaste(this);
                Tools.openBroActivity(this, pasteStr);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 添加到google订单表
     *
     * @param payid
     * @param recp
     * @param productid
     * @param packageName
     */
    private void addGoolepayOrderEntityToDB(String payid, String recp, String productid, String packageName, String orderid) {
        // Builds the order row from the purchase fields. A database failure is only printed, and
        // verification still runs afterwards.
        Log.e("payid", payid + "aaa");
        final GoogleOrderEntity googleOrderEntity = new GoogleOrderEntity();
        googleOrderEntity.setPayid(payid);
        googleOrderEntity.setRecp(recp);
        googleOrderEntity.setOrderid(orderid);
        googleOrderEntity.setProductid(productid);
        googleOrderEntity.setPackageName(packageName);
        try {
            //保存google订单数据
            DbSeeionHelper.getInstance().saveGoogleOrderData(googleOrderEntity);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    public void getUserMsgNum(UserMessageEntity entity) {
        // A status of 0 is ignored. A client_point of 1 shows the red dot on the person tab, and
        // selecting tab 3 hides it again.
        if (entity == null) {
            return;
        }
        if (entity.getStatus() == 0) {
            return;
        }
        if (entity.getClient_point() == 1) {
            readpoint.setVisibility(View.VISIBLE);
        } else {
            readpoint.setVisibility(View.GONE);
        }
    }

    /**
     * 验证google支付结果
     *
     * @param productid
     * @param packageName
     * @param orderid
     */
    private synchronized void verifyGooglePayment(final String payid, final String recp, final String productid, final String packageName, final String orderid) {
        // synchronized only covers queuing the task. The POST itself runs later on a worker
        // thread, where the blocking call.execute() does not block the UI. The response body is
        // handed to verifyPaymentResult.
        GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
            @Override
            public void run() {
                super.run();
                FormBody.Builder formBody = new FormBody.Builder();//创建表单
                formBody.add("recp", recp);//传递键值对参数
                formBody.add("payid", payid);//传递键值对参数
                formBody.add("packageName", packageName);//传递键值对参数
                formBody.add("productid", productid);//传递键值对参数
                formBody.add("orderid", orderid);//传递键值对参数
                formBody.add("orderid", orderid);//传递键值对参数
                formBody.add("action", "check");//传递键值对参数
                formBody.add("type", "rsync");//传递键值对参数
                formBody.add("env", "live");//传递键值对参数
                Request request = new Request.Builder().url(Constant.checkgooglepay).post(formBody.build()).build();
                Call call = HttpUtils.getOkhttpClick().newCall(request);

                try {
                    Response response = call.execute();
                    Log.e("resonese", response.toString());
                    String entity = response.body().string();
                    verifyPaymentResult(entity, payid);
                    Log.e("resonesedasdas", entity);

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, ThreadType.NORMAL_THREAD);
    }


    /**
     * 删除google pay订单
     *
     * @param resutl
     * @param payid
     */
    private void verifyPaymentResult(String resutl, String payid) {
        // Only a JSON reply with status 2 deletes the stored order for payid. Any other status, an
        // empty reply or an empty payid leaves the row in place, and malformed JSON is only
        // printed.
        if (TextUtils.isEmpty(resutl) || TextUtils.isEmpty(payid)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(resutl);
            int exist = jsonObject.getInt("status");
            if (exist == 2) {
                System.out.println("google_pay充值成功" + payid);
                DbSeeionHelper.getInstance().deleteGoogleOrderEntity(payid);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }


    /**
     * Runs once per install through the "home_check_api" flag. It uses reflection to set
     * ActivityThread's mHiddenApiWarningShown field to true. The flag is written to "1" even if
     * the reflection fails, so the step is not retried.
     */
    private void closeAndroidPDialog() {
        SharedPreferences check_home_api_info = getSharedPreferences("home_check_api", Context.MODE_PRIVATE);
        String home_check_api = check_home_api_info.getString("home_check_api", "0");
        if (home_check_api.equals("0")) {
            try {
                Class aClass = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            try {
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            check_home_api_info.edit().putString("home_check_api", "1").apply();
        }


    }

    /**
     * Maps a tab index to the page key used in floatBotton and popup matching. Any other value,
     * including -1, maps to "home".
     */
    private String currentShowPageName(int position) {
        if (position == 0) {
            return "home";
        } else if (position == 1) {
            return "bookshelf";
        } else if (position == 2) {
            return "searchbook";
        } else if (position == 3) {
            return "moneytask";
        }
        return "home";
    }
}
