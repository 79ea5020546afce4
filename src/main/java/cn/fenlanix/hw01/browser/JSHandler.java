/*
 * Bridges a hosting WebView's JavaScript to native features. The page calls do_command with a JSON
 * string whose Action field selects a branch; a few branches return a string to the page and the
 * rest return null. A branch either acts at once on the calling thread, hops to the main thread
 * through AppUtils.runOnUI, or posts a Message to MyHandler, which runs on a private HandlerThread
 * that the constructor starts and release stops. WeChat authorization spans calls: a command
 * raises mWaitWxCode and stores bind or login mode in preferences, then wxCodeReceiver consumes
 * the returned code once. Rewarded video ads report close and reward through mAdClosed and
 * mRewardResult, which WebVideoListener sets and showDialog reads.
 */
package cn.fenlanix.hw01.browser;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.api.RetrofitWithGsonHelper;
import cn.fenlanix.hw01.api.RetrofitWithStringHelper;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.dialog.CommonActionSheetDialog;
import cn.fenlanix.hw01.dialog.ShareWindow;
import cn.fenlanix.hw01.dialog.VideoEgoldDialog;
import cn.fenlanix.hw01.entity.BookEntity;
import cn.fenlanix.hw01.entity.ChapterEntity;
import cn.fenlanix.hw01.entity.LocalBookEntityJson;
import cn.fenlanix.hw01.entity.OnLineReadBean;
import cn.fenlanix.hw01.entity.OtherLoginResponse;
import cn.fenlanix.hw01.entity.RefreshUserInfoMessage;
import cn.fenlanix.hw01.entity.UserEntity;
import cn.fenlanix.hw01.entity.WebShareEntity;
import cn.fenlanix.hw01.entity.db.BookShelf;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.otherapp.HSShareTool;
import cn.fenlanix.hw01.pay.googlepay.GooglePayActivity;
import cn.fenlanix.hw01.service.RequestVipService;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.activity.BookDeatailActivity;
import cn.fenlanix.hw01.ui.activity.HomeActivity;
import cn.fenlanix.hw01.ui.activity.LikeActivity;
import cn.fenlanix.hw01.ui.activity.ReadActivity;
import cn.fenlanix.hw01.ui.activity.SettingActivity;
import cn.fenlanix.hw01.ui.adapter.RewardShareDialog;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.Base64;
import cn.fenlanix.hw01.utils.CheckApkExist;
import cn.fenlanix.hw01.utils.EventTool;
import cn.fenlanix.hw01.utils.HttpUtils;
import cn.fenlanix.hw01.utils.MyToast;
import cn.fenlanix.hw01.utils.RxBus;
import cn.fenlanix.hw01.utils.RxUtil;
import cn.fenlanix.hw01.utils.SharedPreferencesUtil;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns a worker thread and a broadcast registration with the application, so each
 * one must be released when its page goes away; otherwise the thread keeps running and the
 * receiver stays registered.
 */
public class JSHandler {

    //do_command的操作码
    private final static String JSON_KEY_ACTION = "Action";
    /**
     * Action picks the branch in do_command. Data carries the payload: most branches read it as a
     * string and hand it to Gson, while the invite-share branch reads it as a nested JSON object.
     */
    private final static String JSON_KEY_DATA = "Data";

    //JSON操作码
    //在线阅读
    private final static String JSON_ACTIAON_ONLINEREAD = "onlineRead";
    private final static String JSON_ACTIAON_OPENCHILD = "open_child_webview";
    private final static String JSON_ACTIAON_CLOSECHILD = "close_child_webview";
    private final static String JSON_ACTIAON_NEWWEBVIEW = "newwebview";
    //保存会话30信息
    private final static String JSON_ACTIAON_SAVEP30 = "saveP30";
    //登录对话框
    private final static String JSON_ACTIAON_LOGINDIALOG = "loginDialog";
    //设置性别标志
    private final static String JSON_ACTIAON_SETSEXFLAG = "setsexflag";
    //微信打赏
    private final static String JSON_ACTIAON_PAYWECHATSDK = "paywechatsdk";
    //支付宝打赏
    private final static String JSON_ACTIAON_PAYALIPAYSDK = "payalipaysdk";
    //发短信
    private final static String JSON_ACTIAON_SENDSMS = "sendsms";
    //提示信息
    private final static String JSON_ACTIAON_TOAST = "Toast";
    //客户端返回上级页面
    private final static String JSON_ACTIAON_CLIENTBACK = "clientBack";
    //salesOk
    private final static String JSON_ACTIAON_SALESOK = "salesOk";
    //获取参数
    private final static String JSON_ACTIAON_GETPARAMS = "getParams";
    private final static String JSON_ACTIAON_DOWNLOAD = "download";
    private final static String JSON_ACTIAON_PAYSFYJ = "paysfyj";
    private final static String JSON_ACTIAON_PAYQXHXX = "payxxxxxxxxxxxxxx";
    /**
     * Matched as a prefix rather than a whole name: any action starting with 'open//' is treated
     * as a host-relative page path, e.g. 'open//like.do'.
     */
    private final static String JSON_ACTIAON_ROUTE = "open//";
    //微信登录
    private final static String JSON_ACTIAON_WECHATLOGIN = "wechatlogin";
    //收藏书籍
    private final static String JSON_ACTIAON_COLLECTION = "collection";

    private final static String JSON_ACTIAON_INVITESHARE = "inviteshare";
    private final static String JSON_KEY_CHPID = "Chpid";
    private final static String JSON_ACTION_UPLOADICON = "upload_icon";

    private final static String JSON_ACTION_SHARE = "share";
    //领取分享红包
    private final static String JSON_ACTION_DRAW_SHARE = "dodrawshare";

    private final static String JSON_ACTION_SHOW_LIKE = "showLike";
    //检查书架是否存在,如果不存在自动添加到书架,并返回值1,否则返回值0
    private final static String JSON_ACTION_BOOKS_IN = "booksin";
    private final static String JSON_ACTION_ISINSHELF = "isInShelf";
    private final static String JSON_ACTION_MYSHELF = "myshelf";
    //跳转到书城
    private final static String JSON_ACTION_TO_BOOKSTORE = "bookstore";
    private final static String JSON_ACTION_PERSON = "person";
    //GooglePay
    private final static String JSON_ACTION_GOOGLEPAY = "googlepay";

    private final static String JSON_ACTION_TASK_SHARE = "doclientshare";
    private final static String JSON_ACTION_WECHAT_INVITE = "jifenbao";
    private final static String JSON_ACTION_WECHAT_INVITE_YINBI = "jifenbao_yinbi";

    //广告奖励领取金币以及领取vip的标识
    private static final String VIDEO_AD = "video_ad";
    /**
     * Created lazily by showLoadingDialog and set back to null by dismissLoadingDialog, so a show
     * after a dismiss inflates a fresh dialog.
     */
    private Dialog mLoadingDialog;
    //在线阅读
    private final static int MSG_ONLINEREAD = 256;
    /**
     * Message codes for mHandler. MyHandler has cases for MSG_GETFROMWEBERROR, MSG_SAVEP30,
     * SHARE_WINDOW_SHOW, MSG_WECHATLOGIN, MSG_WECHATLOGIN_SEC, MSG_GOOGLEPAY and OPENNEWWEB; a
     * message with any other code reaches the switch and does nothing.
     */
    private final static int MSG_DOWNLOAD = 257;
    private final static int MSG_SAVEP30 = 259;
    private final static int GETBOOKINFO = 337;
    private final static int OPENNEWWEB = 345;
    //云书架
    private final static int MSG_MYSHELF = 336;
    private final static int MSG_PRELOADNEXTCHPATER = 273;
    private final static int MSG_SALESOK = 260;
    private final static int MSG_TOAST = 261;
    //获取js内容错误
    private final static int MSG_GETFROMWEBERROR = 274;
    //打开文件失败
    private final static int MSG_SHOWOPENFILEFAILED = 275;
    //打开嵌套网页
    private final static int MSG_OPEN_CHILD_VIEW = 326;
    private final static int MSG_SENDSMS = 262;
    private final static int MSG_DOWNLOAD_NEXT = 258;
    private static final int MSG_DISMISSPROGRESS = 278;
    private ProgressDialog mProgressDialog;
    //没有章节
    private final static int MSG_CHAPTER_NO_EXIST = 308;
    private final static int MSG_NEED_PURSUE = 304;
    //分享弹窗
    private final static int SHARE_WINDOW_SHOW = 327;
    //订购
    private final static int MSG_NEED_PAY = 305;
    //登录
    private final static int MSG_NEED_LOGIN = 306;
    //本书不存在
    private final static int MSG_BOOK_NO_EXIST = 307;

    private final static int MSG_COLLECTION_DONE = 324;
    private final static int MSG_SHOWPROGRESS = 277;
    //显示在新的webView
    private final static int MSG_SHOW_NEWWEBVIEW = 280;
    //显示无可用空间
    private final static int MSG_SHOW_NO_DISK_SPACE = 276;
    //显示保存文件错误对话框
    private final static int MSG_SHOW_SAVEFILEERROR = 279;
    //显示网络错误
    private final static int MSG_SHOWNETWORKERR = 272;
    //微信支付宝支付
    private static final int MSG_PAYALIPAYSDK = 320;
    private static final int MSG_PAYWECHATSDK = 321;
    private static final int MSG_SETSEXFLAG = 323;

    //微信登录
    private static final int MSG_WECHATLOGIN = 322;
    private static final int MSG_WECHATLOGIN_SEC = 325;
    //GooglePay
    private static final int MSG_GOOGLEPAY = 329;
    //分享图片
    private static final int MSG_SHARE_IMAGE_ERROR = 338;
    private static final int MSG_SHARE_IMAGE_SUCESS = 339;
    private static final String Book_PATH = "book/";
    /**
     * Action name compared case-insensitively; the command's type field then decides between
     * WeChat and Facebook binding.
     */
    private static final String accountbind = "accountbind";
    /**
     * Shared by all instances and built once in the static block; it maps Data payloads onto
     * entity classes.
     */
    private static Gson mGson;
    private static GsonBuilder mGsonBuilder;
    /**
     * TypeToken captures the full type so it can be passed to Gson as a Type rather than a Class.
     */
    private static Type mChapterEntityType;
    private static Type mBookEntityType;

    static {
        mGsonBuilder = new GsonBuilder();
        mGson = mGsonBuilder.create();
        mChapterEntityType = new TypeToken<ChapterEntity>() {
        }.getType();
        mBookEntityType = new TypeToken<BookEntity>() {
        }.getType();
    }

    /**
     * Ad unit id chosen by loadVidioAd: the stored web_video preference, or a fixed id when
     * Constant.HOST contains mcdn.
     */
    String web_video_adid;
    //微信登录需要注册广播来接收
    private String WX_CODE_ACTION = "cn.fenlanix.hw01.android.intent.action.WX_CODE";
    /**
     * Hold the last command parsed by do_command. Because they are fields, the UI-thread runnable
     * for open_child_webview reads whatever command is current when it runs, which may already be
     * a newer one.
     */
    private JSONObject mJsonObj;
    private Context mContext;
    /**
     * Chapter id from the last command that carried Chpid. It keeps its old value (0 at start)
     * when a command lacks one, and onlineRead then opens that old chapter.
     */
    private int mChpId = 0;
    private HandlerThread mHandlerThread;
    /**
     * Bound to mHandlerThread's looper, so handleMessage and every Runnable posted through
     * mHandler run off the main thread.
     */
    private MyHandler mHandler;
    private ChapterEntity mChapterEntity;

    private MyApplication mGlobalDATA;
    private String mAction;
    private AgentWeb mAgentWeb;
    /**
     * Names for the per-page values stored in MyApplication.params under url; getParams pairs
     * names and values by index.
     */
    private List<String> paramKey;
    private String sex;
    private ActionSheetDialog switchLanguageDialog;
    /**
     * Key into MyApplication.params for this page; empty by default.
     */
    private String url = "";
    /**
     * facebook获取user_id的回调
     */
    private CallbackManager mCallBackManager;
    /**
     * 接收微信授权返回的code
     */
    private BroadcastReceiver wxCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 每个页面都在听，code只交给向微信要它的那个页面
            if (!mWaitWxCode) return;
            // Cleared before dispatch so a second broadcast for the same request is ignored by
            // this instance.
            mWaitWxCode = false;
            String code = intent.getStringExtra("code");
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_WECHATLOGIN_SEC;
            msg.obj = code;
            // The mode is written by the command that started authorization: 'login' by the
            // wechatlogin path, 'bind' by accountbind. With no stored value the default is bind,
            // so the code is bound to the current account.
            String wxMode = SharedPreferencesUtil.getInstance().getString("login_wx", "bind");
            if (wxMode.equalsIgnoreCase("login")) {
                // Login finishes on the worker thread through MSG_WECHATLOGIN_SEC; binding goes
                // straight to the network call in bindWxCode.
                mHandler.sendMessage(msg);
            } else {
                bindWxCode(code);
            }
        }
    };
    /**
     * Raised when an invite image starts loading and cleared by the success or failure callback in
     * loadImage; while it is set, further jifenbao commands are ignored.
     */
    private boolean isInShare = false;
    private boolean mwxCodeReceiverRegistered = false;
    /**
     * Volatile because it is raised on the JavaScript bridge thread or the worker thread and read
     * by wxCodeReceiver, whose onReceive runs on the main thread.
     */
    private volatile boolean mWaitWxCode = false;
    private VideoEgoldDialog videoEgoldDialog;
    private VideoEgoldDialog videoEgoldNoRewardDialog;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Together they decide what showDialog shows, and both are reset to false around the result
     * dialog so the next ad starts from a clean state.
     */
    private boolean mAdClosed = false;
    private boolean mRewardResult = false;
    /**
     * Data payload of the last video_ad command; it is passed to the result dialog and parsed for
     * reward_type in onRewarded.
     */
    private String mData;
    private OnLineReadBean onLineReadBean;

    /**
     * Starts the worker thread and registers wxCodeReceiver with the application context, so
     * release must be called when the page is destroyed.
     */
    public JSHandler(Context context, AgentWeb agent, List<String> params, String sex, String url, CallbackManager fbcallback) {
        mContext = context;
        mHandlerThread = new HandlerThread("JSHanler");
        mHandlerThread.start();

        mHandler = new MyHandler(mHandlerThread.getLooper());
        mGlobalDATA = MyApplication.getMyApplication();
        this.mAgentWeb = agent;
        this.paramKey = params;
        this.sex = sex;
        this.url = url;
        this.mCallBackManager = fbcallback;
        // The flag belongs to this new instance, so each JSHandler registers once. Every live
        // instance therefore receives each code broadcast, and mWaitWxCode decides which one acts
        // on it.
        synchronized (this) {
            if (!mwxCodeReceiverRegistered) {
                System.out.println("zhixinglelelellelel");
                MyApplication.getMyApplication().registerReceiver(wxCodeReceiver, new IntentFilter(WX_CODE_ACTION));
                mwxCodeReceiverRegistered = true;
            }
        }
    }
    /**
     * 页面销毁时调用：注销微信code广播，结束消息线程
     */
    public void release() {
        // Unregistering a receiver that is not registered throws, so the flag guards the call and
        // makes release repeatable.
        if (mwxCodeReceiverRegistered) {
            MyApplication.getMyApplication().unregisterReceiver(wxCodeReceiver);
            mwxCodeReceiverRegistered = false;
        }
        // quitSafely lets messages that are already due run and then stops the looper; anything
        // sent to mHandler afterwards is not delivered.
        mHandlerThread.quitSafely();
    }

    @JavascriptInterface
    public void showDescription(String html) {
        // Called from page JavaScript; the HTML is forwarded unchanged to subscribers of
        // Event.OrderTitle on RxBus.
        Event.OrderTitle orderTitle = new Event.OrderTitle();
        orderTitle.str = html;
        RxBus.getInstance().post(orderTitle);
        System.out.println("部分代码html="+html);
    }
    /**
     * 显示加载对话框
     */
    public void showLoadingDialog() {
        // Neither Back nor an outside touch cancels the dialog, so it stays until
        // dismissLoadingDialog is called.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(mContext, R.style.loading_dialog);
            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setContentView(v);
            Window window = mLoadingDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setDimAmount(0.1f);
        }
        mLoadingDialog.show();
    }

    /**
     * 隐藏加载对话框
     */
    public void dismissLoadingDialog() {
        // Any exception thrown while dismissing is swallowed, and finally always clears the field
        // so the next show starts over.
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            mLoadingDialog = null;
        }
    }

    /**
     * 微信绑定
     */
    private void bindWxCode(String code) {
        // Sends the code to the wechatbind endpoint, scheduled through RxUtil.toNewThreadSingle.
        // The server's message is toasted on the UI thread whatever the status, and status 1 also
        // posts WebRefesh.
        RetrofitWithStringHelper.getService().wechatbind(code).compose(RxUtil::toNewThreadSingle).subscribe(json -> {
            System.out.println("codde--1>");
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            AppUtils.runOnUI(new Runnable() {
                @Override
                public void run() {
                    MyToast.showShortToast(MyApplication.getMyApplication(), Tools.convertToCurrentLanguage(jsonObject.optString("message")));
                }
            });
            if (status == 1) {
                RxBus.getInstance().post(new Event.WebRefesh());
            }
        }, throwable -> {
            ThrowableExtension.printStackTrace(throwable);
        });

    }

    /**
     * 调用微信登录
     */
    public static void weChatLoginNative(Context context) {
        // Asks the WeChat SDK for an authorization code with the user-info scope and a fixed state
        // value. No result comes back through this call; wxCodeReceiver is where a code arrives,
        // as a WX_CODE_ACTION broadcast.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        String appId = "WECHAT_APP_ID";
        WXAPIFactory.createWXAPI(context, appId).sendReq(req);
    }

    //处理网页通过js发来的json命令
    @JavascriptInterface
    public String do_command(String command) {
        // Return contract: getParams returns a JSON string and booksin returns '0' or '1'. Every
        // other action, and any command that fails to parse or lacks Action, returns null to the
        // page.
        Log.e("获取到命令",command);
        // WebView.getUrl must be called on the UI thread, so this log line is posted there instead
        // of running on the JavaScript bridge thread.
        AppUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                Log.e("adsjiadsjidas","    wangye----:"+mAgentWeb.getWebCreator().getWebView().getUrl());
            }
        });

        // A parse failure or a missing Action ends the command here with null, and no branch runs.
        try {
            mJsonObj = new JSONObject(command);
            mAction = mJsonObj.getString(JSON_KEY_ACTION);

        } catch (JSONException e1) {


            return null;
        }
        // Most action names are matched case-insensitively, but upload_icon, showLike, jifenbao,
        // bookstore, googlepay, clientBack, getParams, booksin, inviteshare, switch_language and
        // dodrawshare use equals, and the open// and video_ad prefixes use startsWith, so those
        // need exact case.
        if (JSON_ACTIAON_ONLINEREAD.equalsIgnoreCase(mAction)){
            try{
                // Data must be present to build OnLineReadBean; without it the worker shows the
                // network-error prompt and no book is opened.
                onLineReadBean = mGson.fromJson(mJsonObj.getString(JSON_KEY_DATA), OnLineReadBean.class);
            }catch (JSONException e1) {
                mHandler.sendEmptyMessage(MSG_GETFROMWEBERROR);
                return null;
            }
            try{
                // If Chpid is missing, getInt throws and the catch below opens the book anyway
                // with the chapter id left over from an earlier command.
                mChpId = mJsonObj.getInt(JSON_KEY_CHPID);

                // The boolean passed to ReadActivity says whether the local database already has a
                // shelf row for this site book id; for example, one existing row gives true.
                if (DbSeeionHelper.getInstance().getBookShelf(Integer.parseInt(onLineReadBean.getSiteBookID())).size()>0) {
                    ReadActivity.startActivity(mContext, onLineReadBean.getSiteBookID(), onLineReadBean.getName(), onLineReadBean.getAuthor(), ""+mChpId, true, onLineReadBean.getDftCover(), onLineReadBean.getSource());
                }else {
                    ReadActivity.startActivity(mContext, onLineReadBean.getSiteBookID(), onLineReadBean.getName(), onLineReadBean.getAuthor(), ""+mChpId, false, onLineReadBean.getDftCover(), onLineReadBean.getSource());
                }
            }catch (Exception e){

                ThrowableExtension.printStackTrace(e);

                if (DbSeeionHelper.getInstance().getBookShelf(Integer.parseInt(onLineReadBean.getSiteBookID())).size()>0) {
                    ReadActivity.startActivity(mContext, onLineReadBean.getSiteBookID(), onLineReadBean.getName(), onLineReadBean.getAuthor(), ""+mChpId, true, onLineReadBean.getDftCover(), onLineReadBean.getSource());
                }else {
                    ReadActivity.startActivity(mContext, onLineReadBean.getSiteBookID(), onLineReadBean.getName(), onLineReadBean.getAuthor(), ""+mChpId, false, onLineReadBean.getDftCover(), onLineReadBean.getSource());
                }
            }

        }else if ("adsalesOk".equalsIgnoreCase(mAction)) {
            // Marks the user as ad-free in gdt_ad_info (isAdVip = 1), asks listeners to close ad
            // views and starts RequestVipService. commit writes synchronously, so the flag is
            // stored before the service starts. A non-coin video reward repeats the same three
            // steps.
            SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("isAdVip", 1);//1为vip
            editor.commit();
            RxBus.getInstance().post(new Event.closeAdView());
            MyApplication.getMyApplication().startService(new Intent(MyApplication.getMyApplication(), RequestVipService.class));
        }else if (mAction != null && mAction.startsWith(JSON_ACTIAON_ROUTE)) {
            // The split yields the path when the prefix occurs once and something follows it:
            // 'open//like.do' gives ['', 'like.do']. In any other case route stays empty.
            String[] split = mAction.split("open//");
            String route="";
            if (split.length==2){
                route=split[1];

            }
            // The special paths are checked in order before the host is prepended. The userlogin
            // check runs before the changeaccount rewrite, so 'changeaccount.do?' becomes
            // 'userlogin.do?' and is opened as an ordinary web page, not the phone login screen.
            if (route.contains("userlogin")) {
                Tools.openBroActivity(mContext, Constant.PHONE_LOGIN);
                return null;
            }
            if (route.equals("Choujiang/Person.do?")) {
                mContext.startActivity(new Intent(mContext, HomeActivity.class));
                return null;
            }
            if (route.equals("signin.do?")) {
                route = "qiandaosy/action/form.do?";
            }
            if (route.equals("changeaccount.do?")) {
                route = "userlogin.do?";
            }
            if (route.contains("usercenter.do")) {
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.putExtra("name", "openPhoto");
                mContext.startActivity(intent);
                return null;
            }
            // Opens the home screen, then broadcasts home_select_index with index 1 to select that
            // tab.
            if (route.startsWith("myshelf.do?")) {
                mContext.startActivity(new Intent(mContext, HomeActivity.class));
                Intent intent = new Intent();
                intent.putExtra("index", 1);
                intent.setAction("home_select_index");
                mContext.sendBroadcast(intent);
                return null;
            }
            if (route.equals("like.do")) {
                mContext.startActivity(new Intent(mContext, LikeActivity.class));
                return null;
            }
            if (route.equals("setting.do")) {
                mContext.startActivity(new Intent(mContext, SettingActivity.class));
                return null;
            }
            // Example: 'open//signin.do?' was rewritten to 'qiandaosy/action/form.do?' and becomes
            // Constant.HOST + 'qiandaosy/action/form.do?', which the worker opens through
            // OPENNEWWEB.
            route = Constant.HOST + route;
            // The book test looks at the raw action, not route. Links ending in type=dashang or
            // type=redticket are only logged; any other book link opens BookDeatailActivity with
            // the full URL under book_detail_url.
            if (mAction.startsWith("open//books/")) {
                if (mAction.endsWith("type=dashang")) {
                    Log.e("JSHandler", "打开打赏");
                } else if (mAction.endsWith("type=redticket")) {
                    Log.e("JSHandler", "打开投红票");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("book_detail_url", route);
                    Intent intent = new Intent(mContext, BookDeatailActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            } else {
                // Opening the browser page is handed to the worker thread through OPENNEWWEB.
                Message msg = new Message();
                msg.what = OPENNEWWEB;
                msg.obj = route;
                mHandler.sendMessage(msg);
            }
        } else if (JSON_ACTIAON_TOAST.equalsIgnoreCase(mAction)) {
            try {
                // Message is required; without it nothing is shown. The text passes through
                // Tools.convertToCurrentLanguage before display.
                String message = mJsonObj.getString("Message");
                MyToast.showShortToast(mContext, Tools.convertToCurrentLanguage(message));
            } catch (JSONException e) {
                return null;
            }
        } else if (JSON_ACTION_UPLOADICON.equals(mAction)) {
            RxBus.getInstance().post(new Event.uploadIcon());
        } else if("adsalesOk".equalsIgnoreCase(mAction)){
            SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("isAdVip", 1);//1为vip
            editor.commit();
            RxBus.getInstance().post(new Event.closeAdView());
            MyApplication.getMyApplication().startService(new Intent(MyApplication.getMyApplication(), RequestVipService.class));
        } else if (JSON_ACTION_SHOW_LIKE.equals(mAction)) {
            mContext.startActivity(new Intent(mContext, LikeActivity.class));
        } else if (JSON_ACTION_SHARE.equalsIgnoreCase(mAction) || JSON_ACTION_TASK_SHARE.equalsIgnoreCase(mAction)) {
            try {
                // share and doclientshare both open the share popup. The parsed book goes to the
                // worker as the message obj; a missing Data is only logged.
                onLineReadBean = mGson.fromJson(mJsonObj.getString(JSON_KEY_DATA), OnLineReadBean.class);
                if (onLineReadBean != null) {
                    Message msg = new Message();
                    msg.what = SHARE_WINDOW_SHOW;
                    msg.obj = onLineReadBean;
                    mHandler.sendMessage(msg);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (JSON_ACTIAON_SAVEP30.equalsIgnoreCase(mAction)) {
            // First pass: P30, username, avatar and uid are all required, and a missing key drops
            // the whole command before anything is sent.
            Message message = mHandler.obtainMessage();
            final Bundle bundle = new Bundle();
            String usercode = "";
            try {
                usercode = mJsonObj.getString("P30");
                String username = mJsonObj.getString("username");

                bundle.putString("username", username);
                bundle.putString("usercode", usercode);
                bundle.putString("avatar", mJsonObj.getString("avatar"));
                bundle.putInt("uid", mJsonObj.getInt("uid"));

            } catch (JSONException e1) {
                return null;
            }
            // Second pass: every profile field is read before any is stored, so one missing key
            // leaves the whole pass out of the bundle. Only uid and avatar survive from the first
            // pass, and the worker stores 0 or null for the rest.
            try {
                int uid = mJsonObj.getInt("uid");
                String nickname = mJsonObj.getString("nickname");
                int viplevel = mJsonObj.getInt("viplevel");
                int groupid = mJsonObj.getInt("groupid");
                String groupname = mJsonObj.getString("groupname");
                String avatar = mJsonObj.getString("avatar");
                int isauthor = mJsonObj.getInt("isauthor");
                int money = mJsonObj.getInt("money");

                bundle.putInt("uid", uid);
                bundle.putString("nickname", nickname);
                bundle.putInt("viplevel", viplevel);
                bundle.putInt("groupid", groupid);
                bundle.putString("avatar", avatar);
                bundle.putInt("isauthor", isauthor);
                bundle.putInt("money", money);
                bundle.putString("groupname", groupname);
            } catch (JSONException e1) {
            }
            message.what = MSG_SAVEP30;
            message.obj = bundle;
            mHandler.sendMessage(message);
        } else if (JSON_ACTION_WECHAT_INVITE.equals(mAction) || JSON_ACTION_WECHAT_INVITE_YINBI.equals(mAction)) {
            try {
                // isInShare blocks a second invite while an image is loading. goShare is posted
                // before the payload is read.
                if (!isInShare) {
                    RxBus.getInstance().post(new Event.goShare());

                    isInShare = true;
                    JSONObject action_data = mJsonObj.getJSONObject(JSON_KEY_DATA);
                    String money = action_data.getString("money");
                    String qrcontenturl = action_data.getString("qrcontenturl");
                    String type = action_data.getString("type");
                    String reward_type = action_data.getString("reward_type");
                    // The QR target is encoded from its bytes in the platform default charset. For
                    // example, money '5' and reward_type 'coin' give Constant.JIFEN_IMAGE +
                    // '/money/5/qrcode/' + encoded URL + '/reward_type/coin'.
                    String encodedText = Base64.encode(qrcontenturl.getBytes());
                    String imageUrl = Constant.JIFEN_IMAGE + "/money/" + money + "/qrcode/" + encodedText + "/reward_type/" + reward_type;
                    System.out.println("加载图片的地址" + imageUrl);
                    loadImage(imageUrl, type);
                }

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (JSON_ACTION_TO_BOOKSTORE.equals(mAction)) {
            // Opens the home screen with tab 0 in its extras; any failure to start it is ignored.
            try {
                Intent intent = new Intent(mContext, HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 0);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } catch (Exception e) {

            }
        } else if (JSON_ACTION_GOOGLEPAY.equals(mAction)) {
            try {
                // payid and productid are both required; if either is missing the error is logged
                // and no payment starts.
                String payid = mJsonObj.getString("payid");
                String productid = mJsonObj.getString("productid");

                Message msg = mHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("payid", payid);
                data.putString("productid", productid);
                msg.what = MSG_GOOGLEPAY;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (JSON_ACTIAON_CLIENTBACK.equals(mAction)) {
            try {
                // The toast comes first, so a command without Message shows no toast and does not
                // close the page. Only a BrowserActivity host is finished.
                String message = mJsonObj.getString("Message");
                MyToast.showShortToast(mContext, Tools.convertToCurrentLanguage(message));
                if (mContext instanceof BrowserActivity) {
                    ((Activity) mContext).finish();
                }
            } catch (JSONException e) {

            }
        } else if (JSON_ACTIAON_GETPARAMS.equals(mAction)) {
            JSONObject json = new JSONObject();
            //填充申请参数
            {
                // These two calls run before the MyApplication fields below are read into the
                // JSON.
                MyApplication globalDATA = MyApplication.getMyApplication();
                globalDATA.getMiscDATA(mContext);
                globalDATA.getFavDATA(mContext);
                try {
                    json.put("version", globalDATA.mVesrionCode);
                    json.put("channel", MyApplication.mChannel);
                    json.put("uuid", MyApplication.mDeviceId);
                    json.put("device", android.os.Build.MODEL);
                    json.put("firstdate", MyApplication.mFirstRunDate);
                    json.put("runtimes", MyApplication.mRunTimes);
                    json.put("sex", MyApplication.mFavGenderStr);
                    String p30 = "";
                    // P30 is sent as an empty string when the stored user has no usercode.
                    if (TextUtils.isEmpty(MyApplication.getMyApplication().getUserEntity(MyApplication.getMyApplication()).usercode)) {
                        p30 = "";
                    } else {
                        p30 = MyApplication.getMyApplication().getUserEntity(MyApplication.getMyApplication()).usercode;
                    }
                    json.put("P30", p30);
                    json.put("P27", MyApplication.getMyApplication().mVersionName);
                    SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences("sex_flag_name", Context.MODE_PRIVATE);

                    // The gender flag defaults to nv when it has never been set.
                    String sex_flag_key = sharedPreferences.getString("sex_flag_key", "nv");
                    json.put("P31", sex_flag_key);
                    String lang;
                    //判断国家来选择
                    Locale current = Tools.getCurrentLanguage(MyApplication.getMyApplication());
                    String country = current.getCountry();
                    // Any country other than the simplified-Chinese one, including an empty
                    // country, is reported as zh-tw.
                    if (country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                        lang = "zh-cn";
                    } else {
                        lang = "zh-tw";
                    }
                    json.put("P34", lang);
                    json.put("P35", MyApplication.getMyApplication().mChannel);
                    json.put("P29", MyApplication.getMyApplication().mClientId);
                    json.put("P33", MyApplication.getMyApplication().getP33());
                    json.put("Domain", Constant.HOST);
                    // Read time from the local database is rounded and sent as a string; for
                    // example, 12.6 becomes '13'.
                    double readTime = DbSeeionHelper.getInstance().getReadTime();
                    json.put("time", "" + Math.round(readTime));


                    SharedPreferences webVersionsPreferences = mContext.getSharedPreferences("web_versions", Context.MODE_PRIVATE);

                    // This second put under 'version' replaces the app version code put earlier,
                    // so the page receives the offline web version, which defaults to '1'.
                    String offlineversion = webVersionsPreferences.getString("offlineversion", "1");
                    json.put("version", offlineversion);
                    json.put("statusBarHeight", "" + MyApplication.statusBarHeight);
                    json.put("selectedChannal", SharedPreferencesUtil.getSelectedchannal(mContext));
                    Log.i("", "do_command: " + url);
                    Log.i("", "do_command: " + MyApplication.params.toString());
                    Log.i("", "do_command: " + MyApplication.params.get(url) + "");
                    // Page values are added only when this page has keys and MyApplication.params
                    // holds exactly as many values for url. They pair by index: keys [bookid,
                    // from] with values [42, home] add bookid=42 and from=home. A size mismatch
                    // adds none.
                    if (paramKey != null && paramKey.size() != 0) {
                        if (MyApplication.params != null && MyApplication.params.get(url) != null && paramKey.size() == MyApplication.params.get(url).size()) {
                            for (int i = 0; i < paramKey.size(); i++) {
                                json.put(paramKey.get(i), MyApplication.params.get(url).get(i));
                            }
                        }
                    }
                    Log.i("", "do_command: " + paramKey.toString());

                } catch (Exception e) {
                    // Any exception while building returns null to the page rather than a partial
                    // object.
                    return null;
                }


            }
            return json.toString();
        } else if (JSON_ACTIAON_OPENCHILD.equalsIgnoreCase(mAction)) {
            // Runs on the UI thread and reads Url from mJsonObj at that moment; a missing Url
            // skips the launch silently. The URL goes through HttpUtils.buildP30 and opens in a
            // new BrowserActivity that is excluded from recents.
            AppUtils.runOnUI(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = mJsonObj.getString("Url");
                        Intent intent = new Intent(mContext, BrowserActivity.class);
                        String go_url = HttpUtils.buildP30(url);
                        intent.putExtra("go_url", go_url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        mContext.startActivity(intent);

                    } catch (Exception e) {
                        return;
                    }
                }
            });

        } else if (JSON_ACTIAON_CLOSECHILD.equalsIgnoreCase(mAction)) {
            try {
                // WebRefesh is posted before finishing so that subscribers can reload their pages.
                RxBus.getInstance().post(new Event.WebRefesh());
                if (mContext instanceof BrowserActivity) {
                    ((Activity) mContext).finish();
                }
            } catch (Exception e) {

            }
        } else if (JSON_ACTIAON_WECHATLOGIN.equalsIgnoreCase(mAction)) {
            // WeChat login starts on the worker thread, where MSG_WECHATLOGIN raises mWaitWxCode
            // and stores login mode.
            Message message = mHandler.obtainMessage();
            message.what = MSG_WECHATLOGIN;
            mHandler.sendMessage(message);
        } else if ("facebooklogin".equalsIgnoreCase(mAction)) {
            // Requires the Facebook app; without it a toast is shown and null is returned.
            if (!CheckApkExist.checkFacebookExist(mContext)) {
                MyToast.showShortToast(MyApplication.getMyApplication(), Tools.convertToCurrentLanguage("您未安装FaceBook!"));
                return null;
            } else {
                loginByFaceBook();

            }
        } else if (accountbind.equalsIgnoreCase(mAction)) {
            try {
                // A type containing 'wechat' binds WeChat: bind mode is stored and mWaitWxCode
                // raised before WeChat opens, so the returned code goes to bindWxCode. Any other
                // type binds Facebook.
                String type = mJsonObj.getString("type");
                if (type.contains("wechat")) {
                    SharedPreferencesUtil.getInstance().putString("login_wx", "bind");
                    mWaitWxCode = true;

                    if (!CheckApkExist.checkwxExist(mContext)) {
                        MyToast.showShortToast(MyApplication.getMyApplication(), Tools.convertToCurrentLanguage("您未安装微信!"));
                        return null;
                    } else {
                        weChatLoginNative(mContext);
                    }
                } else {

                    if (!CheckApkExist.checkFacebookExist(mContext)) {
                        MyToast.showShortToast(MyApplication.getMyApplication(), Tools.convertToCurrentLanguage("您未安装FaceBook!"));
                        return null;
                    } else {
                        bindFaceBook();
                    }

                }

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (mAction != null && mAction.startsWith(VIDEO_AD)) {

            // optString gives an empty string when Data is missing; the payload is kept in mData
            // for the reward steps.
            loadVidioAd(mJsonObj.optString(JSON_KEY_DATA));
        } else if (JSON_ACTION_BOOKS_IN.equals(mAction)) {
            try {
                // Adds the book to the local shelf unless a row for its site book id already
                // exists, returning '0' when it is present and '1' after inserting. A missing Data
                // or Chpid returns null and shows the network-error prompt.
                LocalBookEntityJson localBook = mGson.fromJson(mJsonObj.getString(JSON_KEY_DATA), LocalBookEntityJson.class);
                mChpId = mJsonObj.getInt(JSON_KEY_CHPID);
                List<BookShelf> bookShelf = DbSeeionHelper.getInstance().getBookShelf(Integer.parseInt(localBook.getSiteBookID()));
                if (bookShelf != null && bookShelf.size() > 0) {
                    return "0";
                }
                DbSeeionHelper.getInstance().insertBookShelfToDB(localBook);
                return "1";
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(MSG_GETFROMWEBERROR);
                return null;
            }
        } else if (mAction.equals("inviteshare")) {
            try {
                // Data is parsed into WebShareEntity and handed to HSShareTool.WebShareUrl; a
                // missing Data shows the network-error prompt instead.
                WebShareEntity webShareEntity = mGson.fromJson(mJsonObj.getString(JSON_KEY_DATA), WebShareEntity.class);
                HSShareTool.WebShareUrl(webShareEntity, mContext);
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(MSG_GETFROMWEBERROR);
                return null;
            }
        } else if (mAction != null && mAction.equals("switch_language")) {
            // The selector is a dialog, so it is shown from the UI thread.
            AppUtils.runOnUI(new Runnable() {
                @Override
                public void run() {
                    showSwitchlanguageSelector();
                }
            });
        } else if (JSON_ACTION_DRAW_SHARE.equals(mAction)) {
            // RewardShareDialog receives the raw command text, not only Data.
            RewardShareDialog rewardShareDialog = new RewardShareDialog(mContext, R.style.dialog1, command);
            rewardShareDialog.show();
        }


        return null;
    }

    /**
     * 显示语言切换选择框
     */
    private void showSwitchlanguageSelector() {
        // The dialog is built once and kept; later calls only show it again if it is hidden.
        // Option 0 is simplified Chinese and option 1 is traditional Chinese.
        if (switchLanguageDialog == null) {
            String[] language = {MyApplication.getMyApplication().getResources().getString(R.string.simple_chinese), MyApplication.getMyApplication().getResources().getString(R.string.tradition_chinese)};
            switchLanguageDialog = new CommonActionSheetDialog(mContext, language, null);
            switchLanguageDialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switchLanguageDialog.dismiss();
                    // Picking the language already in use only shows a toast. Otherwise the stored
                    // language is flipped (zh to zh-hant, anything else to zh) rather than set
                    // from position, and the activities are reset 500 ms later.
                    if (position == 0 && Tools.getCurrentLanguage(MyApplication.getMyApplication()).getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                        MyToast.showShortToast(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.change_language_toast));
                    } else if (position == 1 && !Tools.getCurrentLanguage(MyApplication.getMyApplication()).getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                        MyToast.showShortToast(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.change_language_toast));
                    } else {
                        if (Tools.getLanage().equals("zh")) {
                            Log.e("设置文字为简体", "这只蚊子就啊是第几啊冻死");
                            Tools.changeLanage("zh-hant");
                        } else {
                            Tools.changeLanage("zh");

                            Log.e("设置文字为fanasfi体", "这只蚊子就啊是第几啊冻死");

                        }
                        AppUtils.runOnUIDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.getMyApplication().resetActivity2();
                            }
                        }, 500);

                    }


                }
            });
        }

        if (!switchLanguageDialog.isShowing()) {
            switchLanguageDialog.show();
        }

    }

    /**
     * 加载图片
     */
    private void loadImage(String imageUrl, String type) {
        // The image is loaded with memory and disk caching off into a throwaway ImageView, just to
        // obtain a bitmap for sharing.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();

        ImageLoader.getInstance().displayImage(imageUrl, new ImageView(mContext), options, new ImageLoadingListener() {


            @Override
            public void onLoadingStarted(String imageUri, View view) {
                System.out.println("开始加载 图片");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Both outcomes clear isInShare and post ShareDone so the page can leave its
                // sharing state.
                isInShare = false;
                mHandler.sendEmptyMessage(MSG_SHARE_IMAGE_ERROR);
                RxBus.getInstance().post(new Event.ShareDone());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                isInShare = false;
                mHandler.sendEmptyMessage(MSG_SHARE_IMAGE_SUCESS);
                RxBus.getInstance().post(new Event.ShareDone());
                // type picks the share target: wechat_invite goes to WeChat friends, circle to
                // WeChat moments and qq_friend to QQ. Any other type shares nothing.
                if (type.equals("wechat_invite")) {
                    HSShareTool.HSShareImage(mContext, SHARE_MEDIA.WEIXIN, loadedImage);
                } else if (type.equals("circle")) {
                    HSShareTool.HSShareImage(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, loadedImage);
                } else if (type.equals("qq_friend")) {
                    HSShareTool.HSShareImage(mContext, SHARE_MEDIA.QQ, loadedImage);

                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load is retried with the same arguments, and isInShare stays set
                // meanwhile.
                loadImage(imageUrl, type);

            }
        });


    }

    /**
     * facebook绑定
     */

    private void bindFaceBook() {
        // The callback is registered on the CallbackManager passed to the constructor, so a login
        // result arrives only if the host activity forwards its activity results to that manager.
        FacebookSdk.sdkInitialize(mContext);

        LoginManager.getInstance().registerCallback(mCallBackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // 登录成功的回调
                        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                        if (currentAccessToken != null) {
                            String userId = currentAccessToken.getUserId();
                            Log.e("登录成功", userId);
                            System.out.println("uid：" + userId);
                            // Sends the Facebook user id to facebookbind. Status 1 posts
                            // WebRefesh, and the server message is toasted in every case.
                            RetrofitWithStringHelper.getService().facebookbind(userId).compose(RxUtil::toNewThreadSingle).subscribe(json -> {
                                JSONObject jsonObject = new JSONObject(json);
                                int status = jsonObject.getInt("status");
                                if (status == 1) {
                                    RxBus.getInstance().post(new Event.WebRefesh());
                                }
                                MyToast.showShortToast(MyApplication.getMyApplication(), jsonObject.getString("message"));
                            }, throwable -> {
                                ThrowableExtension.printStackTrace(throwable);
                            });

                        }
                    }

                    @Override
                    public void onCancel() {
                        // 登录取消的回调

                        Log.e("去登录", "登录quxiao");
                        MyToast.showShortToast(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.authority_canceled));


                    }

                    @Override
                    public void onError(FacebookException e) {
                        // 登录失败的回调
                        ThrowableExtension.printStackTrace(e);

                        Log.e("去登录", "登录shibai");
                        MyToast.showShortToast(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.authority_error));

                    }
                });
        // An existing token with a user id skips the login screen and binds at once. Otherwise
        // login starts with public_profile and the callback above does the binding; mContext must
        // be an Activity here.
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken != null && !TextUtils.isEmpty(currentAccessToken.getUserId())) {
            Log.e("登录成功", currentAccessToken.getUserId());
            RetrofitWithStringHelper.getService().facebookbind(currentAccessToken.getUserId()).compose(RxUtil::toNewThreadSingle).subscribe(json -> {
                JSONObject jsonObject = new JSONObject(json);
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    RxBus.getInstance().post(new Event.WebRefesh());
                }
                MyToast.showShortToast(MyApplication.getMyApplication(), jsonObject.getString("message"));
            }, throwable -> {
                ThrowableExtension.printStackTrace(throwable);
            });


        } else {
            Log.e("去登录", "去登录");
            LoginManager.getInstance().logInWithReadPermissions(
                    (Activity) mContext,
                    Arrays.asList("public_profile"));
        }


    }

    /**
     * facebook登录
     */
    private void loginByFaceBook() {
        // Follows the same token-or-login flow as bindFaceBook, but calls loginByFaceBook on the
        // server and saves the returned account.
        FacebookSdk.sdkInitialize(mContext);

        LoginManager.getInstance().registerCallback(mCallBackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // 登录成功的回调
                        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                        if (currentAccessToken != null) {
                            final String userId = currentAccessToken.getUserId();
                            // Status 1 saves the returned account through saveUserInfo and posts
                            // both refresh events; any other status toasts the server message.
                            RetrofitWithGsonHelper.getService().loginByFaceBook(userId).compose(RxUtil::toNewThreadSingle).subscribe(response -> {
                                if (response.getStatus() == 1) {
                                    saveUserInfo(response);
                                    RxBus.getInstance().post(new Event.WebRefesh());
                                    RxBus.getInstance().post(new RefreshUserInfoMessage());
                                } else {

                                    MyToast.showShortToast(MyApplication.getMyApplication(), "" + response.getMessage());
                                }


                            }, throwable -> {
                                ThrowableExtension.printStackTrace(throwable);
                            });

                        }
                    }

                    @Override
                    public void onCancel() {
                        // 登录取消的回调

                        MyToast.showShortToast(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.authority_canceled));


                    }

                    @Override
                    public void onError(FacebookException e) {
                        // 登录失败的回调
                        ThrowableExtension.printStackTrace(e);
                        MyToast.showShortToast(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.authority_error));

                    }
                });
        // A user id already in the current token logs in directly without opening the Facebook
        // login screen.
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken != null && !TextUtils.isEmpty(currentAccessToken.getUserId())) {
            final String userId = currentAccessToken.getUserId();
            RetrofitWithGsonHelper.getService().loginByFaceBook(userId).compose(RxUtil::toNewThreadSingle).subscribe(response -> {
                if (response.getStatus() == 1) {
                    saveUserInfo(response);
                    RxBus.getInstance().post(new Event.WebRefesh());
                    RxBus.getInstance().post(new RefreshUserInfoMessage());
                } else {
                    MyToast.showShortToast(MyApplication.getMyApplication(), "" + response.getMessage());
                }

            }, throwable -> {
                ThrowableExtension.printStackTrace(throwable);
            });


        } else {
            LoginManager.getInstance().logInWithReadPermissions(
                    (Activity) mContext,
                    Arrays.asList("public_profile"));
        }


    }

    /**
     * uid arrives as a string; a value that does not parse as a number, including null, throws
     * NumberFormatException and nothing is saved.
     */
    private void saveUserInfo(OtherLoginResponse response) {
        try {
            UserEntity user = new UserEntity();
            user.uid = Integer.parseInt(response.getUid());
            user.username = response.getUsername();
            user.nickname = response.getNickname();
            user.viplevel = response.getViplevel();
            user.groupid = response.getGroupid();
            user.groupname = response.getGroupname();

            user.avatar = response.getAvatar();
            // isauthor may be absent, in which case the entity keeps its default value.
            Integer isauthor = response.getIsauthor();
            if (isauthor != null) {
                user.isauthor = isauthor;
            }
            user.money = response.getMoney();
            user.status = response.getStatus();
            // The returned P30 fills both P30 and usercode; getParams later sends usercode to
            // pages as P30.
            user.P30 = response.getP30();
            user.message = response.getMessage();
            user.usercode = response.getP30();
            MyApplication.getMyApplication().saveDATA(MyApplication.getMyApplication(), user);
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 加载视频广告
     */
    private void loadVidioAd(String data) {
        // mData is set before any early return, so even a load that stops here replaces the
        // previous payload.
        this.mData = data;

        SharedPreferences preferences = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        web_video_adid = preferences.getString("web_video", "ADMOB_WEB_VIDEO_AD_UNIT_ID");
        // A host containing mcdn forces a fixed ad unit id in place of the stored one.
        if (Constant.HOST.contains("mcdn")) {
            web_video_adid = "ca-app-pub-3940256099942544/1712485313";
        }
        // An empty id stops here: nothing loads and no dialog follows.
        if (TextUtils.isEmpty(web_video_adid)){
            return;
        }
        MobileAds.initialize(mContext, "ADMOB_APP_ID");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        // The listener, the current uid as the ad user id and the load request are all set on the
        // UI thread; any exception is only logged.
        AppUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                try {
                    mRewardedVideoAd.setRewardedVideoAdListener(new WebVideoListener());
                    int uid = MyApplication.getMyApplication().getUserEntity(mContext).uid;
                    mRewardedVideoAd.setUserId(uid + "");
                    mRewardedVideoAd.loadAd(web_video_adid,
                            new AdRequest.Builder().build());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Does nothing until the ad has closed. After 600 ms on the worker handler, a rewarded close
     * shows dialog type 0 with the payload and resets both flags at once; a close without reward
     * shows type 1 and resets the flags when it dismisses. Either dialog is dismissed 2000 ms
     * after it appears.
     */
    private void showDialog(boolean adClosed, boolean rewarded, String data) {
        Log.e("执行了,", adClosed + "," + rewarded);
        if (adClosed) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("dede", Thread.currentThread().getName());
                    try {
                        if (rewarded) {
                            videoEgoldDialog = new VideoEgoldDialog(mContext, data, R.style.dialog, 0);
                            videoEgoldDialog.setData(data);
                            videoEgoldDialog.show();
                            JSHandler.this.mAdClosed = false;
                            JSHandler.this.mRewardResult = false;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        videoEgoldDialog.dismiss();
                                    } catch (Exception e) {

                                    }
                                }
                            }, 2000);

                        } else {
                            videoEgoldNoRewardDialog = new VideoEgoldDialog(mContext, data, R.style.dialog, 1);
                            videoEgoldNoRewardDialog.show();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    JSHandler.this.mAdClosed = false;
                                    JSHandler.this.mRewardResult = false;
                                    try {
                                        videoEgoldNoRewardDialog.dismiss();
                                    } catch (Exception e) {

                                    }
                                }
                            }, 2000);

                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                }
            }, 600);

        }
    }

    /**
     * Runs on mHandlerThread, not the main thread; the share window in SHARE_WINDOW_SHOW is
     * therefore posted to the main looper.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_GETFROMWEBERROR:
                    MyToast.showShortToast(mContext, mContext.getResources().getString(R.string.reading_error_prompt_check_network));
                    break;

                // Accepts two payloads. A Bundle from saveP30 overwrites the stored user's fields;
                // a UserEntity from WeChat login is saved whole when its status is not 0. Either
                // way WebRefesh, RefreshUserInfoMessage and the REFRESH_ONLINESECOND broadcast
                // follow, even when nothing was saved.
                case MSG_SAVEP30: {
                    MyApplication globalDATA = MyApplication.getMyApplication();
                    UserEntity userEntity = globalDATA.getUserEntity(mContext);
                    if (message.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) message.obj;
                        userEntity.uid = bundle.getInt("uid");
                        userEntity.nickname = bundle.getString("nickname");
                        userEntity.username = bundle.getString("username");
                        userEntity.usercode = bundle.getString("usercode");
                        userEntity.viplevel = bundle.getInt("viplevel");
                        userEntity.groupid = bundle.getInt("groupid");
                        userEntity.groupname = bundle.getString("groupname");
                        userEntity.avatar = bundle.getString("avatar");
                        userEntity.isauthor = bundle.getInt("isauthor");
                        userEntity.money = bundle.getInt("money");
                        globalDATA.saveDATA(mContext, userEntity);
                    } else if (message.obj instanceof UserEntity) {
                        UserEntity user = (UserEntity) message.obj;
                        String success = mContext.getResources().getString(R.string.errcode_success);
                        if (user.status != 0) {
                            // An empty usercode falls back to P30, so later requests have a user
                            // code to send.
                            if (TextUtils.isEmpty(user.usercode))
                                user.usercode = user.P30;
                            userEntity = (UserEntity) message.obj;
                            //保存P30
                            globalDATA.saveDATA(mContext, user);
                        } else {
                            String error = mContext.getResources().getString(R.string.errcode_error);
                        }
                    }
                    RxBus.getInstance().post(new Event.WebRefesh());
                    RxBus.getInstance().post(new RefreshUserInfoMessage());
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.REFRESH_ONLINESECOND");
                    mContext.sendBroadcast(intent);
                    System.out.println("uuuid--->" + userEntity.uid);
                }
                break;

                case SHARE_WINDOW_SHOW:
                    // Analytics events are recorded on the worker thread before the popup is
                    // shown.
                    MobclickAgent.onEvent(mContext, "task_share");
                    EventTool.submiteventId("share_renwu");
                    TCAgent.onEvent(mContext, "task_share");
                    final OnLineReadBean shareBook = (OnLineReadBean) message.obj;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The host context must be an Activity, because its decor view anchors
                            // the centred share window.
                            Activity activity = (Activity) mContext;

                            ShareWindow window = new ShareWindow(mContext, 2048, shareBook.getSiteBookID() + "");
                            window.showShareWindow(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    window.dissmissShareWindow();

                                }
                            });
                        }
                    });

                    break;
                case MSG_WECHATLOGIN_SEC: {
                    System.out.println("wechat auth");
                    String code = (String) message.obj;
                    // The first clipboard item is sent as package_id when it has 30 characters or
                    // fewer. Longer text, a missing clip or any error sends an empty string.
                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    String package_id = "";
                    ClipData primaryClip = clipboardManager.getPrimaryClip();
                    if (null != primaryClip) {
                        ClipData.Item currentItem = null;
                        try {
                            currentItem = primaryClip.getItemAt(0);
                            String clipText = "";
                            clipText = currentItem.getText().toString();
                            if (clipText.length() > 30) {
                                package_id = "";
                            } else {
                                package_id = clipText;
                            }
                        } catch (Exception e) {
                            package_id = "";
                        }
                        System.out.println("剪切板内容" + package_id);
                    }
                    System.out.println("codde--2>");
                    // The server answer is parsed as a UserEntity. Status 0 toasts its message;
                    // any other status saves the user through MSG_SAVEP30 on this same handler.
                    RetrofitWithStringHelper.getService().getWechatUserinfo(code, package_id).compose(RxUtil::toSimpleSingle).subscribe(body -> {
                        UserEntity user = null;
                        Log.e("wechatlogin-->", "received");
                        Gson gson = new Gson();
                        user = gson.fromJson(body, UserEntity.class);
                        if (user.status == 0) {
                            MyToast.showShortToast(MyApplication.getMyApplication(), Tools.convertToCurrentLanguage(user.message));
                        } else {
                            Message saveMessage = mHandler.obtainMessage();
                            saveMessage.what = MSG_SAVEP30;
                            saveMessage.obj = user;
                            mHandler.sendMessage(saveMessage);
                        }
                    }, error -> {
                        MyToast.showShortToast(MyApplication.getMyApplication(), Tools.convertToCurrentLanguage(mContext.getString(R.string.errcode_error)));
                    });
                }
                break;
                case MSG_WECHATLOGIN:
                    // The flag and login mode are set before WeChat opens, so the returned code is
                    // routed to MSG_WECHATLOGIN_SEC.
                    mWaitWxCode = true;
                    SharedPreferencesUtil.getInstance().putString("login_wx", "login");
                    weChatLoginNative(mContext);
                    break;
                case MSG_GOOGLEPAY:
                    AppUtils.runOnUI(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                    // The extras carry payid and productid from the googlepay command into
                    // GooglePayActivity.
                    final Bundle payExtras = (Bundle) message.obj;
                    Intent intent = new Intent(mContext, GooglePayActivity.class);
                    intent.putExtras(payExtras);
                    mContext.startActivity(intent);
                    try {
                        // The recharge analytics event gets a nan or nv suffix from the current
                        // gender; any failure here is ignored.
                        Boolean isBoy = Tools.isCurrentBoy();
                        MobclickAgent.onEvent(mContext, "recharge_" + (isBoy ? "nan" : "nv"));
                    } catch (Exception e) {

                    }
                    break;
                case OPENNEWWEB:
                    String url = (String) message.obj;
                    Tools.openBroActivity(mContext, url);
                    break;
            }
        }
    }

    private class WebVideoListener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {

            // The ad is shown as soon as it finishes loading.
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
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
            // In the usual order, onRewarded runs first and its showDialog call returns because
            // the ad is not closed yet. This close then calls showDialog with (true, true), and
            // the reward dialog appears.
            mAdClosed = true;
            Log.e("视频广告关闭", "视频广告关闭");
            showDialog(mAdClosed, mRewardResult, mData);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            mRewardResult = true;
            showDialog(mAdClosed, mRewardResult, mData);

            // Server reporting happens only when Constant.API_BASE_URL contains mcdn. reward_type
            // 'coins' reports a gold reward; any other value, or none, grants ad-free status
            // locally in the same way as adsalesOk and reports a VIP reward. If mData cannot be
            // read as a map, both paths are skipped.
            if (Constant.API_BASE_URL.contains("mcdn")) {
                try {
                    Map map = new Gson().fromJson(mData, new TypeToken<Map<String, String>>() {
                    }.getType());
                    String reward_type = (String) map.get("reward_type");
                    if ("coins".equals(reward_type)) {
                        String uid = "" + MyApplication.getMyApplication().getUserEntity(MyApplication.getMyApplication()).uid;

                        RetrofitWithStringHelper.getService().submitVideoGoldADResult(uid).doOnSuccess(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {

                            }
                        }).compose(RxUtil::toNewThreadSingle).subscribe(body -> {

                        }, error -> {

                            ThrowableExtension.printStackTrace(error);
                        });

                    } else {

                        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("isAdVip", 1);//1为vip
                        editor.commit();
                        RxBus.getInstance().post(new Event.closeAdView());
                        MyApplication.getMyApplication().startService(new Intent(MyApplication.getMyApplication(), RequestVipService.class));

                        String uid = "" + MyApplication.getMyApplication().getUserEntity(MyApplication.getMyApplication()).uid;

                        RetrofitWithStringHelper.getService().submitVideoResult(uid).doOnSuccess(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {

                            }
                        }).compose(RxUtil::toNewThreadSingle).subscribe(body -> {

                        }, error -> {

                            ThrowableExtension.printStackTrace(error);
                        });
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }


            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            // The numeric error code is shown to the user only when the host contains mcdn; it is
            // always written to the log.
            if (Constant.HOST.contains("mcdn")) {
                MyToast.showShortToast(MyApplication.getMyApplication(), "视频广告加载错误，code:" + i);
            } else {
                MyToast.showShortToast(MyApplication.getMyApplication(), "视频广告加载错误");
            }
            LogUtils.i("谷歌视频广告web吊起错误代码", i + "");
        }

        @Override
        public void onRewardedVideoCompleted() {
        }


    }


}
