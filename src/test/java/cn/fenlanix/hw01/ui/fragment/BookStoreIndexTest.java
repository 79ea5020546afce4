/*
 * Covers the girl and boy store index pages and holds the package-private helpers that the
 * category, rank and home tests import statically. Those helpers act on process-wide state: the
 * application's ACache, the shadowed ConnectivityManager, the static NvApi service field of
 * NvRetrofitWithGsonHelper and the request log of ServerStandIn.get(). Tests therefore prepare
 * that state before calling host(), and every class resets the failure switch in @After. host()
 * commits the fragment synchronously. A test then waits for the page to fill and checks the order
 * of the visible texts, the request paths and the cache keys.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.api.NvApi;
import cn.fenlanix.hw01.api.NvRetrofitWithGsonHelper;
import cn.fenlanix.hw01.server.ServerStandIn;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.utils.ACache;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Girl store index: girlIndexShowsModulesThenShopFlowAndBanner (modules, shop, flow after the modules, more
 * flow at the bottom, banner click, pull to refresh, the day cache written); girlIndexShowsItsDayCacheWhenRequestsFail
 * (cache shown first and kept when the network fails; an expired entry is not shown).
 * Boy store index: boyIndexShowsNanModulesAndItsRankTab.
 * The package-private helpers here serve the other store tests too.
 */
public class BookStoreIndexTest extends AppTestSupport {

    @After
    public void requestsWorkAgain() throws Exception {
        // Drops the failing NvApi service from the static field, which would otherwise carry over
        // into the tests that run after this one.
        failRequests(false);
    }

    @Test
    public void girlIndexShowsModulesThenShopFlowAndBanner() throws Exception {
        // The "nv" sex flag makes HomeFragment show BookStoreIndexFragment, and "9,8" sets the
        // class ids for the flow: 9 is requested after the modules load and 8 when the page is
        // scrolled to the bottom.
        Tools.saveSexFlag(app(), "nv");
        app().getSharedPreferences("select_class_id_file", Context.MODE_PRIVATE).edit().putString("nv_select_class_id", "9,8").commit();
        FragmentActivity a = host(new HomeFragment(), null);
        View v = child(a, BookStoreIndexFragment.class).getView();
        waitFor(() -> visibleTexts(v).containsAll(Arrays.asList("主编推荐", "精品推荐", "猜你喜欢")));
        List<String> t = visibleTexts(v);
        // lastIndexOf is used for the flow book because the same title can appear more than once;
        // its last copy must come after the flow heading, which in turn follows every module
        // title.
        assertTrue(t.indexOf("主编推荐") < t.indexOf("热门连载") && t.indexOf("热门连载") < t.indexOf("精品推荐")
                && t.indexOf("精品推荐") < t.indexOf("猜你喜欢") && t.indexOf("猜你喜欢") < t.lastIndexOf("长安月下"));
        assertTrue(requested("store/modules?type=3&") && requested("store/shop?") && requested("target_id=9&"));
        // The cache is written after the answer is handled, so the test waits for it;
        // "store_3nvzh" is the girl index's key.
        waitFor(() -> cache("store_3nvzh") != null);
        assertTrue(cache("store_3nvzh").contains("主编推荐"));

        // The flow book is counted before scrolling, so that the next page of flow, requested with
        // target_id=8, can be recognised as exactly one more copy.
        int shown = Collections.frequency(t, "星河与你");
        ((NestedScrollView) v.findViewById(R.id.store_scroll)).scrollTo(0, 100000);
        waitFor(() -> requested("target_id=8&") && Collections.frequency(visibleTexts(v), "星河与你") == shown + 1);

        // The banner is the first child of store_content, above the modules.
        View banner = ((ViewGroup) v.findViewById(R.id.store_content)).getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertTrue(openedUrl(a).startsWith(ServerStandIn.get().host() + "books/1001?"));

        SwipeRefreshLayout refresh = v.findViewById(R.id.store_refresh);
        pull(refresh);
        // The count reaches 2 because the request log keeps the first modules request; the pull
        // adds the second one.
        waitFor(() -> count("store/modules?type=3&") == 2 && !refresh.isRefreshing());
        assertTrue(visibleTexts(v).contains("主编推荐"));
    }

    @Test
    public void girlIndexShowsItsDayCacheWhenRequestsFail() throws Exception {
        // Requests fail in both halves of this test, so only the cache can put titles on screen.
        failRequests(true);
        // A lifetime of 1 second lets the entry expire; the wait then confirms that ACache returns
        // null for it.
        ACache.get(app()).put("store_3nvzh", modules("过期推荐", "旧书"), 1);
        waitFor(() -> cache("store_3nvzh") == null);
        // Hosted without a sex argument, as HomeFragment would host it.
        SwipeRefreshLayout expired = host(new BookStoreIndexFragment(), null).findViewById(R.id.store_refresh);
        waitFor(() -> !expired.isRefreshing());
        // An expired entry is neither shown nor used as a fallback when the request fails.
        assertFalse(visibleTexts(expired).contains("过期推荐"));

        ACache.get(app()).put("store_3nvzh", modules("昨日推荐", "旧书"), 86400);
        SwipeRefreshLayout fresh = host(new BookStoreIndexFragment(), null).findViewById(R.id.store_refresh);
        // The check runs right after host() returns, without waiting, so the cached modules must
        // be shown during the synchronous creation of the page.
        assertTrue(visibleTexts(fresh).contains("昨日推荐"));
        waitFor(() -> !fresh.isRefreshing());
        // The failed refresh must leave the cached modules on screen instead of replacing them
        // with an error.
        assertTrue(visibleTexts(fresh).contains("昨日推荐"));
    }

    @Test
    public void boyIndexShowsNanModulesAndItsRankTab() {
        // The "nan" flag makes HomeFragment show BookStoreIndexBoyFragment.
        Tools.saveSexFlag(app(), "nan");
        FragmentActivity a = host(new HomeFragment(), null);
        View v = child(a, BookStoreIndexBoyFragment.class).getView();
        waitFor(() -> visibleTexts(v).contains("九霄剑主"));
        assertTrue(visibleTexts(v).containsAll(java.util.Arrays.asList("主编推荐", "都市修真录", "热门连载")));
        // A title from the girl rank must not leak onto the boy page.
        assertFalse(visibleTexts(v).contains("青梅雨巷"));
        assertTrue(requested("store/modules?type=index&sex=nan&") && cache("store_indextrue").contains("九霄剑主"));

        ((LinearLayout) v.findViewById(R.id.store_tabs)).getChildAt(1).performClick();
        // The second tab loads the boy rank into store_child, which is why a rank module title and
        // a boy book show up there.
        waitFor(() -> visibleTexts(v.findViewById(R.id.store_child)).containsAll(java.util.Arrays.asList("人气榜", "九霄剑主")));
        assertTrue(requested("store/modules?type=ranklists&sex=nan&"));
        // The index's refresh layout is hidden while the rank tab is shown.
        assertEquals(View.GONE, v.findViewById(R.id.store_refresh).getVisibility());
    }

    // ---- helpers for the store tests ----

    static Context app() {
        // Every preference, cache and connectivity call in these helpers goes through the
        // Robolectric application.
        return RuntimeEnvironment.getApplication();
    }

    /** A plain activity holding the fragment as the app adds it, with the "sex" argument when given. */
    static FragmentActivity host(Fragment f, String sex) {
        // The argument is set only when given, so passing null leaves the fragment on its default
        // sex.
        if (sex != null) {
            Bundle args = new Bundle();
            args.putString("sex", sex);
            f.setArguments(args);
        }
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists by the time host()
        // returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    /** The store page of that class inside the activity's HomeFragment, once its view is made. */
    static Fragment child(FragmentActivity a, Class<? extends Fragment> type) {
        // A one-element array holds the result because the lambda may only capture effectively
        // final locals.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            // HomeFragment is the activity's first fragment, and the store pages sit in its child
            // fragment manager.
            for (Fragment f : a.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
                // A page whose view is still null has not been created yet, so it is skipped until
                // the next check.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Sets the device on- or offline; returns the network it had. */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        // Passing null makes getActiveNetworkInfo return null, which is how the tests go offline.
        // The returned old value lets a test go back online later.
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    /** The store requests (NvApi) fail to connect while on. */
    static void failRequests(boolean on) throws Exception {
        Field service = NvRetrofitWithGsonHelper.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(null, !on ? null : new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(NvApi.class));
    }

    /** The user's pull: the spinner shows, then the listener runs. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // private listener is read by reflection and its onRefresh is called directly, in the same
        // order as a real pull.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    static String cache(String key) {
        // Returns null for a missing key and, as the expiry test relies on, for an expired one.
        return ACache.get(app()).getAsString(key);
    }

    static String modules(String title, String item) {
        // Builds one module holding one book with bookid 1 and classid 1; for example,
        // modules("缓存类", "X") yields a single module titled "缓存类" whose only item is "X".
        return "{\"data\":[{\"title\":\"" + title + "\",\"content\":[{\"bookid\":1,\"classid\":1,\"title\":\"" + item + "\"}]}]}";
    }

    static int count(String part) {
        // Counts every logged request that contains the substring; the log builds up over the
        // whole test, so a repeated request is counted again.
        int n = 0;
        for (String r : ServerStandIn.get().requests()) {
            if (r.contains(part)) n++;
        }
        return n;
    }

    static boolean requested(String part) {
        return count(part) > 0;
    }

    /** go_url of the BrowserActivity the activity started (null if none). */
    static String openedUrl(Activity a) {
        // getNextStartedActivity consumes the intent, so each call reports only the activity
        // started after the previous call.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getStringExtra("go_url");
    }
}
