/*
 * Drives the JSHandler that BrowserActivity or SmartRefreshWebFragment registers on its WebView by
 * calling do_command with JSON. Effects are checked through Robolectric shadows: started
 * activities and services, broadcasts, toasts, dialogs, popup windows, RxBus events, preferences,
 * the shelf database and requests recorded by ServerStandIn. Each test opens a page, sends
 * commands in order and waits on the main looper for results that arrive asynchronously.
 */
package cn.fenlanix.hw01.browser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.dialog.CommonActionSheetDialog;
import cn.fenlanix.hw01.entity.RefreshUserInfoMessage;
import cn.fenlanix.hw01.entity.UserEntity;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.server.ServerStandIn;
import cn.fenlanix.hw01.service.RequestVipService;
import cn.fenlanix.hw01.ui.activity.BookDeatailActivity;
import cn.fenlanix.hw01.ui.activity.HomeActivity;
import cn.fenlanix.hw01.ui.activity.LikeActivity;
import cn.fenlanix.hw01.ui.activity.ReadActivity;
import cn.fenlanix.hw01.ui.activity.SettingActivity;
import cn.fenlanix.hw01.ui.adapter.RewardShareDialog;
import cn.fenlanix.hw01.utils.HttpUtils;
import cn.fenlanix.hw01.utils.RxBus;
import cn.fenlanix.hw01.utils.SharedPreferencesUtil;
import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JS commands through the JSHandler a BrowserActivity page gets as "HongshuJs":
 * shelfAndReading (booksin, onlineRead), openRoutes (open// table), pageCommands (Toast, clientBack,
 * open/close_child_webview, bookstore, showLike, upload_icon, showDescription, adsalesOk, video_ad,
 * switch_language; googlepay: pay/GooglePayTest), shareCommands (share, doclientshare, inviteshare,
 * jifenbao(_yinbi), dodrawshare),
 * accountCommands (saveP30, facebooklogin, accountbind), getParams (with/without page params).
 * WeChat code broadcast: wechatCodeLogsInThenBinds (a closed page's handler ends; wechatlogin, then the code ->
 * login/wechat user saved;
 * accountbind wechat, then the code -> bind/wechat).
 */
public class JSHandlerTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because events may be posted from background threads while posted() iterates
     * on the test thread.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Subscribed when the test instance is built, before the test runs, so every RxBus event of
     * the test is captured; it is disposed afterwards.
     */
    private final Disposable sub = RxBus.getInstance().toObservable(Object.class).subscribe(events::add);
    private ActivityController<BrowserActivity> opened;
    private Activity page;
    private JSHandler js;

    @After
    public void dispose() {
        sub.dispose();
        // params is static and outlives the Application, so entries set in getParams would
        // otherwise leak into later tests.
        MyApplication.params.clear();
    }

    /**
     * Runs BrowserActivity through create, start and resume with go_url, then takes the handler
     * registered as "HongshuJs" on its WebView. opened keeps the controller so a test can destroy
     * the page.
     */
    private void open(String url) {
        opened = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("go_url", url)).setup();
        page = opened.get();
        js = (JSHandler) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("HongshuJs");
    }

    private String cmd(String json) {
        // Test JSON is written with single quotes, which are swapped for double quotes here, so no
        // value may contain an apostrophe.
        return js.do_command(json.replace('\'', '"'));
    }

    private Intent started() {
        // Waits for a start and then takes it off the queue, so successive calls return starts in
        // the order they happened.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void shelfAndReading() {
        open(Constant.HOST + "books/12");
        String book = "'Data':{'SiteBookID':'12','name':'Book','chapterid':3},'Chpid':3";
        assertEquals("1", cmd("{'Action':'booksin'," + book + "}"));
        // Adding the same book a second time returns "0", and the shelf entry for id 12 stays in
        // place.
        assertEquals("0", cmd("{'Action':'booksin'," + book + "}"));
        assertEquals("Book", DbSeeionHelper.getInstance().getBookShelf(12).get(0).getName());

        cmd("{'Action':'onlineRead','Data':{'SiteBookID':'12','Name':'Book'},'Chpid':5}");
        Intent read = started();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("12", read.getStringExtra("bookId"));
        // The chapter comes from this command's Chpid 5 and arrives as a string extra.
        assertEquals("5", read.getStringExtra("chapterId"));
    }

    @Test
    public void openRoutes() {
        open(Constant.HOST + "find.do");
        // Each row holds the path after open//, the activity expected to start, and the expected
        // go_url, or null to skip that check. Expected URLs go through buildP30, so they carry the
        // same common parameters.
        String[][] routes = {
                {"userlogin", BrowserActivity.class.getName(), HttpUtils.buildP30(Constant.PHONE_LOGIN)},
                {"Choujiang/Person.do?", HomeActivity.class.getName(), null},
                {"usercenter.do", HomeActivity.class.getName(), null},
                {"myshelf.do?", HomeActivity.class.getName(), null},
                {"like.do", LikeActivity.class.getName(), null},
                {"setting.do", SettingActivity.class.getName(), null},
                {"books/12", BookDeatailActivity.class.getName(), null},
                {"signin.do?", BrowserActivity.class.getName(), HttpUtils.buildP30(Constant.HOST + "qiandaosy/action/form.do?")},
                {"changeaccount.do?", BrowserActivity.class.getName(), HttpUtils.buildP30(Constant.PHONE_LOGIN)},
                {"rank.do", BrowserActivity.class.getName(), HttpUtils.buildP30(Constant.HOST + "rank.do")},
        };
        for (String[] r : routes) {
            cmd("{'Action':'open//" + r[0] + "'}");
            Intent i = started();
            assertEquals(r[0], r[1], i.getComponent().getClassName());
            if (r[2] != null) assertEquals(r[2], i.getStringExtra("go_url"));
        }
        cmd("{'Action':'open//usercenter.do'}");
        // The usercenter route's start carries the name openPhoto.
        assertEquals("openPhoto", started().getStringExtra("name"));
        cmd("{'Action':'open//books/12'}");
        // The book route passes the full page address as book_detail_url.
        assertEquals(Constant.HOST + "books/12", started().getStringExtra("book_detail_url"));
        // This dashang command and myshelf.do together lead to one activity start, which started()
        // takes. The last broadcast then selects home index 1, and the final check proves no
        // further start is queued.
        cmd("{'Action':'open//books/12?type=dashang'}");
        cmd("{'Action':'open//myshelf.do?'}");
        started();
        Intent select = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("home_select_index", select.getAction());
        assertEquals(1, select.getIntExtra("index", 0));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private void toast(String text) {
        // Toasts may be shown from a posted runnable, so the latest text is polled rather than
        // read once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private <T> T posted(Class<T> type) {
        // Returns the first captured event of the type, in posting order, or null when none was
        // posted.
        for (Object e : events) if (type.isInstance(e)) return type.cast(e);
        return null;
    }

    private static void shown(Class<?> dialog) {
        // Polls the latest dialog until it is of the given class and showing.
        waitFor(() -> dialog.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageCommands() {
        open(Constant.HOST + "usercenter.do");
        cmd("{'Action':'Toast','Message':'hello'}");
        toast("hello");
        cmd("{'Action':'upload_icon'}");
        // showDescription is called directly on the handler rather than through do_command.
        js.showDescription("<p>intro</p>");
        // Both events are asserted without waiting, so each is posted during its call; OrderTitle
        // carries the HTML unchanged.
        assertNotNull(posted(Event.uploadIcon.class));
        assertEquals("<p>intro</p>", posted(Event.OrderTitle.class).str);

        cmd("{'Action':'showLike'}");
        assertEquals(LikeActivity.class.getName(), started().getComponent().getClassName());
        cmd("{'Action':'bookstore'}");
        assertEquals(0, started().getIntExtra("tab", -1));
        cmd("{'Action':'open_child_webview','Url':'" + Constant.HOST + "child.do'}");
        // The child page's Url gets the common parameters appended, just as buildP30 does.
        assertEquals(HttpUtils.buildP30(Constant.HOST + "child.do"), started().getStringExtra("go_url"));

        cmd("{'Action':'adsalesOk'}");
        assertEquals(1, app.getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE).getInt("isAdVip", 0));
        assertNotNull(posted(Event.closeAdView.class));
        assertEquals(RequestVipService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        cmd("{'Action':'video_ad','Data':{'reward_type':'coins'}}");
        toast("视频广告加载错误");
        cmd("{'Action':'switch_language'}");
        shown(CommonActionSheetDialog.class);

        // close_child_webview ends the page, so a fresh page is opened before clientBack.
        cmd("{'Action':'close_child_webview'}");
        assertNotNull(posted(Event.WebRefesh.class));
        assertTrue(page.isFinishing());
        open(Constant.HOST + "usercenter.do");
        cmd("{'Action':'clientBack','Message':'bye'}");
        // clientBack shows its Message as a toast and then finishes the page.
        toast("bye");
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareCommands() {
        open(Constant.HOST + "books/12");
        for (String action : new String[]{"share", "doclientshare"}) {
            cmd("{'Action':'" + action + "','Data':{'SiteBookID':'12'}}");
            waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
            // Dismissing lets the next action's check see its own popup rather than the previous
            // one still showing.
            shadowOf(app).getLatestPopupWindow().dismiss();
        }
        cmd("{'Action':'inviteshare','Data':{'title':'Invite','url':'" + Constant.HOST + "invite.do'}}");
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        Intent invite = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(Constant.HOST + "invite.do"));

        for (String action : new String[]{"jifenbao", "jifenbao_yinbi"}) {
            // Cleared so that posted() finds this iteration's goShare and ShareDone, not the
            // previous ones.
            events.clear();
            cmd("{'Action':'" + action + "','Data':{'money':'5','qrcontenturl':'http://q','type':'circle','reward_type':'" + action + "'}}");
            // goShare is posted before do_command returns; ShareDone arrives later and is awaited.
            assertNotNull(posted(Event.goShare.class));
            waitFor(() -> posted(Event.ShareDone.class) != null);
            // The request path carries the money, the encoded qrcontenturl and the action name as
            // reward_type.
            assertTrue(ServerStandIn.get().requests().toString().contains("/api/invite/image/money/5/qrcode/aHR0cDovL3E=/reward_type/" + action));
            Intent image = started().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", image.getType());
            assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        cmd("{'Action':'dodrawshare','Data':{'title':'Draw','money':'8','url':'draw.do'}}");
        shown(RewardShareDialog.class);
    }

    @Test
    public void accountCommands() throws Exception {
        open(Constant.HOST + "usercenter.do");
        cmd("{'Action':'saveP30','P30':'u1','username':'name','avatar':'a.png','uid':7,'nickname':'nick',"
                + "'viplevel':1,'groupid':2,'groupname':'g','isauthor':0,'money':50}");
        // Waits for RefreshUserInfoMessage before reading the saved user.
        waitFor(() -> posted(RefreshUserInfoMessage.class) != null);
        UserEntity user = MyApplication.getMyApplication().getUserEntity(app);
        assertEquals("u1", user.usercode);
        assertEquals(50, user.money);
        assertEquals("nick", user.nickname);
        assertNotNull(posted(Event.WebRefesh.class));
        waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        // Only the first broadcast is checked, so REFRESH_ONLINESECOND must be the first one sent
        // in this test.
        assertEquals("android.intent.action.REFRESH_ONLINESECOND", shadowOf(app).getBroadcastIntents().get(0).getAction());

        cmd("{'Action':'facebooklogin'}");
        toast("您未安装FaceBook!");
        // Clears the recorded toasts so that the next wait cannot pass on the identical toast
        // already shown.
        ShadowToast.reset();
        cmd("{'Action':'accountbind','type':'facebook'}");
        toast("您未安装FaceBook!");
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Once the package is known to the shadow PackageManager, the login gets past the install
        // check and ends with the authority-canceled toast.
        shadowOf(app.getPackageManager()).installPackage(fb);
        cmd("{'Action':'facebooklogin'}");
        toast(app.getString(R.string.authority_canceled));
    }

    @Test
    public void getParams() throws Exception {
        open(Constant.HOST + "find.do");
        UserEntity user = new UserEntity();
        user.usercode = "u9";
        // Stored before the command so that P30 reads u9; the version "1" and P31 "nv" are what
        // this test app reports.
        MyApplication.getMyApplication().saveDATA(app, user);
        JSONObject p = new JSONObject(cmd("{'Action':'getParams'}"));
        assertEquals("u9", p.getString("P30"));
        assertEquals(Constant.HOST, p.getString("Domain"));
        assertEquals("1", p.getString("version"));
        assertEquals("nv", p.getString("P31"));

        String url = Constant.HOST + "books/12";
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putStringArrayList("paramKey", new ArrayList<>(Arrays.asList("bookid", "from")));
        // A plain FragmentActivity hosts SmartRefreshWebFragment, which gets url and paramKey
        // through its arguments. commitNow attaches it at once, so its WebView can be found on the
        // next line.
        page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ((FragmentActivity) page).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SmartRefreshWebFragment.getInstance(args)).commitNow();
        js = (JSHandler) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("HongshuJs");
        // Values stored for the page url are paired with paramKey by position: bookid gets 12 and
        // from gets shelf.
        MyApplication.params.put(url, Arrays.asList("12", "shelf"));
        p = new JSONObject(cmd("{'Action':'getParams'}"));
        assertEquals("12", p.getString("bookid"));
        assertEquals("shelf", p.getString("from"));
        // With one value for two keys, bookid comes back null.
        MyApplication.params.put(url, Arrays.asList("12"));
        assertTrue(new JSONObject(cmd("{'Action':'getParams'}")).isNull("bookid"));
    }

    @Test
    public void wechatCodeLogsInThenBinds() throws Exception {
        open(Constant.HOST + "find.do");
        // The first page's handler thread is read by reflection to check that destroying the page
        // ends it.
        Field thread = JSHandler.class.getDeclaredField("mHandlerThread");
        thread.setAccessible(true);
        Thread closedPage = (Thread) thread.get(js);
        opened.destroy();
        waitFor(() -> !closedPage.isAlive());
        open(Constant.HOST + "usercenter.do");
        cmd("{'Action':'wechatlogin'}");
        // wechatlogin records login_wx = login before the code arrives.
        waitFor(() -> "login".equals(SharedPreferencesUtil.getInstance().getString("login_wx", "")));
        // Sent as WXEntryActivity does after a successful authorization; the open page's handler
        // logs in with code wx1.
        app.sendBroadcast(new Intent("cn.fenlanix.hw01.android.intent.action.WX_CODE").putExtra("code", "wx1"));
        waitFor(() -> !MyApplication.getMyApplication().getUserEntity(app).usercode.isEmpty());
        ServerStandIn.User user = ServerStandIn.get().user(MyApplication.getMyApplication().getUserEntity(app).usercode);
        assertTrue(ServerStandIn.get().requests().toString().contains("login/wechat?code=wx1"));
        // The saved uid must match the user ServerStandIn created for that code.
        assertEquals(user.uid, MyApplication.getMyApplication().getUserEntity(app).uid);

        // The WeChat-not-installed toast is shown, yet the code broadcast that follows is still
        // handled as a bind.
        cmd("{'Action':'accountbind','type':'wechat'}");
        toast("您未安装微信!");
        app.sendBroadcast(new Intent("cn.fenlanix.hw01.android.intent.action.WX_CODE").putExtra("code", "wx2"));
        toast("绑定成功");
        // The server records the bind against the same user that logged in.
        assertTrue(user.events.contains("bind"));
    }
}
