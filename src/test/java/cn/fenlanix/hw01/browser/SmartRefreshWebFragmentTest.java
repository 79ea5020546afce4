/*
 * Exercises the app's web pages under Robolectric: the browser activity, the home screen's web
 * tabs, the task-centre banner setup, the test activity and the bounce fragment. Most tests start
 * an activity with a go_url extra, drain the main looper, and then inspect the WebView through its
 * shadow: the last loaded URL, the registered JavaScript interfaces and the WebViewClient. The
 * reflective helpers reach the private bridge methods and fields that the bridge and page tests
 * need. Several bridge checks depend on first calling onPageStarted, because the bridge decides
 * what to serve from the page it believes is loaded.
 */
package cn.fenlanix.hw01.browser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.entity.UserEntity;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.activity.HomeActivity;
import cn.fenlanix.hw01.ui.fragment.FindWebFragment;
import cn.fenlanix.hw01.ui.fragment.PersonWebFragment;
import cn.fenlanix.hw01.utils.HttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web page with pull-to-refresh: browserPageRefreshesAndBridges (BrowserActivity from openBroActivity: P30
 * url, both JS interfaces, getP30 / local cache, spinner done on page finish, pull reloads), cacheRules
 * (values stored, missing key empty, only the app's own site's pages served), findAndMeTabs (HomeActivity's find/me pages), taskCenterBannerWaterfall.
 * testActivityLoadsGoUrl. bounceLayoutIsTwinkling (BounceWebFragment's default WebLayout).
 */
public class SmartRefreshWebFragmentTest extends AppTestSupport {

    /**
     * One Robolectric application shared by every helper here; intents, shared preferences and
     * started-activity checks all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Invokes the first declared method whose name matches, ignoring overloads and parameter
     * types, so callers must pass arguments that fit that one method exactly.
     */
    private static Object call(Object target, String method, Object... args) throws Exception {
        // getDeclaredMethods only sees the target's own class, so a method inherited from a
        // superclass ends in NoSuchMethodException.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Reads a private field declared directly on the target's class; an inherited field throws
     * NoSuchFieldException instead.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Starts BrowserActivity for the given URL through create, start and resume.
     */
    private Activity browser(String goUrl) {
        Activity a = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("go_url", goUrl)).setup().get();
        // Runs the tasks the activity posted during setup, so the WebView has already received its
        // first load when this returns.
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void browserPageRefreshesAndBridges() throws Exception {
        UserEntity user = new UserEntity();
        user.usercode = "u5";
        MyApplication.getMyApplication().saveDATA(app, user);
        // Builds the launch intent from a relative path; the activity under test is created from
        // exactly that intent, so the test sees what the app would start.
        Tools.openBroActivity(app, "find.do");
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();

        WebView web = a.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The relative path gets the host prepended and the saved user code carried as P30, for
        // example "u5" becomes P30=u5.
        assertTrue(url, url.startsWith(Constant.HOST + "find.do?P30=u5&P27="));
        assertSame(a, field(shadowOf(web).getJavascriptInterface("HongshuJs"), "mContext"));
        // Tells the client the page has started; the bridge checks the current page before it
        // answers, so the calls below would return empty strings without this step.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
        // getP30 returns what buildP30 produces for an empty URL, minus its first character.
        assertEquals(HttpUtils.buildP30("").substring(1), call(bridge, "getP30"));
        call(bridge, "setLocalCacheData", "history", "[\"12\"]");
        assertEquals("[\"12\"]", call(bridge, "getLocalCacheData", "history"));

        SmartRefreshLayout refresh = a.findViewById(R.id.smarkLayout);
        // The spinner is already running while the first load is in progress.
        assertTrue(refresh.isRefreshing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Only after onPageFinished and 300 ms of simulated time does the spinner stop.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(refresh.isRefreshing());

        // A pull (autoRefresh) reloads the page once rather than loading the URL again.
        refresh.autoRefresh();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(refresh.isRefreshing());
        // The spinner stops within 5 simulated seconds even though no onPageFinished is delivered
        // for the reload.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void cacheRules() throws Exception {
        Activity a = browser(Constant.HOST + "find.do");
        WebView web = a.findViewById(R.id.webView);
        // File URLs must not be able to reach other origins from this WebView.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
        shadowOf(web).getWebViewClient().onPageStarted(web, Constant.HOST + "find.do", null);
        call(bridge, "setLocalCacheData", "digits", "123");
        call(bridge, "setLocalCacheData", "empty", "");
        assertEquals("123", call(bridge, "getLocalCacheData", "digits"));
        // A stored empty value and a missing key both come back as "", so the two cases cannot be
        // told apart.
        assertEquals("", call(bridge, "getLocalCacheData", "empty"));
        assertEquals("", call(bridge, "getLocalCacheData", ""));

        // a page from another site gets neither the cache nor the session
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.org/page.html", null);
        // Once a page from another site has started, reads are blocked as well as writes: "digits"
        // still held "123" from the app's page, yet it reads back as "".
        call(bridge, "setLocalCacheData", "digits", "9");
        assertEquals("", call(bridge, "getLocalCacheData", "digits"));
        assertEquals("", call(bridge, "getP30"));
    }

    @Test
    public void findAndMeTabs() {
        // Registers a user first, since the tabs build their URLs from the session.
        register();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("index", 3)).setup().get();
        ShadowLooper.idleMainLooper();
        // Opening the find tab makes sure both web fragments exist when the fragment list is read.
        home.findViewById(R.id.find_relative).performClick();
        ShadowLooper.idleMainLooper();
        List<Fragment> tabs = home.getSupportFragmentManager().getFragments();
        for (Class<?> tab : new Class<?>[]{PersonWebFragment.class, FindWebFragment.class}) {
            Fragment f = null;
            // Keeps the last fragment of the wanted class; if none is found, f stays null and the
            // next line throws.
            for (Fragment t : tabs) if (tab.isInstance(t)) f = t;
            WebView web = f.getView().findViewById(R.id.webView);
            // Both tabs load their page through buildP30 with the full host URL, unlike the bounce
            // fragment below, which loads the plain URL.
            assertEquals(HttpUtils.buildP30(Constant.HOST + (f instanceof FindWebFragment ? "find.do" : "usercenter.do")),
                    shadowOf(web).getLastLoadedUrl());
            assertNotNull(shadowOf(web).getJavascriptInterface("HongshuJs"));
            assertNotNull(shadowOf(web).getJavascriptInterface("AndroidWebView"));
            ((JSHandler) shadowOf(web).getJavascriptInterface("HongshuJs"))
                    .do_command("{\"Action\":\"doclientshare\",\"Data\":{\"SiteBookID\":\"12\"}}");
            // The share command answers asynchronously, so the test polls until a popup is
            // showing.
            waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
            // Dismissing it means the next pass can only succeed with a newly shown popup, not
            // this one.
            shadowOf(app).getLatestPopupWindow().dismiss();
        }
    }

    /**
     * Writes the banner order and ad ids, then opens the task-centre page and returns its first
     * fragment.
     */
    private Fragment taskCenter(String order, String mopubId) {
        app.getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE).edit().putString("banner_qudao_taskcenter", order)
                .putString("taskcenter_mopubid", mopubId).putString("taskcenter_adid", "admob-1").commit();
        FragmentActivity a = (FragmentActivity) browser(Constant.HOST + "taskcenter.do");
        ViewGroup group = a.findViewById(R.id.ad_view_group);
        assertEquals(View.VISIBLE, group.getVisibility());
        // The ad group is visible but still has no child when the page opens.
        assertEquals(0, group.getChildCount());
        return a.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void taskCenterBannerWaterfall() throws Exception {
        Fragment page = taskCenter("moPub,google", "mopub-1");
        // With the order "moPub,google" and a MoPub id, both banner views are created and the
        // order list ends empty.
        assertNotNull(field(page, "moPubView"));
        assertNotNull(field(page, "mAdView"));
        assertTrue(((List<?>) field(page, "bannerQuDao")).isEmpty());

        page = taskCenter("google,moPub", "");
        assertNotNull(field(page, "mAdView"));
        // With an empty MoPub id, no MoPub view is created even though moPub appears in the order.
        assertNull(field(page, "moPubView"));
        assertTrue(((List<?>) field(page, "bannerQuDao")).isEmpty());
    }

    @Test
    public void testActivityLoadsGoUrl() {
        Activity a = Robolectric.buildActivity(TestActivity.class,
                new Intent(app, TestActivity.class).putExtra("go_url", Constant.HOST + "find.do")).setup().get();
        WebView web = a.findViewById(R.id.webView);
        // TestActivity applies buildP30 to the full go_url and turns JavaScript on.
        assertEquals(HttpUtils.buildP30(Constant.HOST + "find.do"), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void bounceLayoutIsTwinkling() {
        Bundle args = new Bundle();
        args.putString("url", Constant.HOST + "find.do");
        // A bare FragmentActivity hosts the fragment, so only the fragment's own layout is being
        // tested.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists before the lookups below.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, BounceWebFragment.getInstance(args)).commitNow();
        ShadowLooper.idleMainLooper();
        WebView web = a.findViewById(R.id.webView);
        assertTrue(web.getParent() instanceof TwinklingRefreshLayout);
        // The URL from the "url" argument is loaded exactly as given, with no P30 appended.
        assertEquals(Constant.HOST + "find.do", shadowOf(web).getLastLoadedUrl());
    }
}
