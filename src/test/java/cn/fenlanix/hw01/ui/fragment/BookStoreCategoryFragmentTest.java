/*
 * Exercises BookStoreCategoryFragment with the static helpers of BookStoreIndexTest. Each test
 * first sets the network, the request-failure switch or an ACache entry, then hosts the fragment
 * in a bare FragmentActivity with a "sex" argument. It then checks the RecyclerView's visible
 * texts, the server's request log and the cache. The cache key depends on the sex:
 * "store_categorytrue" for "nan" and "store_categoryfalse" for "nv". The failure switch is static
 * state shared with the other store tests, so it must be switched off after every test.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.utils.ACache;

import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.app;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.cache;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.failRequests;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.host;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.modules;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.network;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.openedUrl;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.pull;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.requested;
import static cn.fenlanix.hw01.ui.fragment.BookStoreRankFragmentTest.loaderShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Category page: categoryOnlineShowsTheServersClassesWithTheAdSlot (network, cache written, ad slot with no
 * fill, class click); categoryOfflineShowsTheBundledAssetOfItsSex (category.json / categoryboy.json);
 * categoryShowsCacheBeforeNetworkAndPullsTheServer (cache first, pull to refresh);
 * categoryFailedRequestWithoutCacheShowsTheErrorView (error view, offline pull).
 */
public class BookStoreCategoryFragmentTest extends AppTestSupport {

    @After
    public void requestsWorkAgain() throws Exception {
        // Drops the NvApi service that failRequests(true) puts into a static field; that field
        // outlives this test, so without this reset later store tests would keep sending requests
        // to the address it points at.
        failRequests(false);
    }

    @Test
    public void categoryOnlineShowsTheServersClassesWithTheAdSlot() {
        // The class ad id is written before the fragment is hosted, so the fragment can find it
        // when it builds its ad slot; the slot still gets no view, which the zero-children check
        // below relies on.
        app().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE).edit().putString("class_ad_id", "class-ad-1").commit();
        FragmentActivity a = host(new BookStoreCategoryFragment(), "nan");
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Exact equality also checks the order of the server's two "nan" classes and that nothing
        // else, such as a bundled asset entry, was mixed in.
        waitFor(() -> visibleTexts(list).equals(Arrays.asList("玄幻奇幻", "都市生活")));
        // The query carries the page's sex, and the raw answer is stored under the key ending in
        // "true", the suffix the "nan" page uses.
        assertTrue(requested("store/modulesnew?type=category&sex=nan&") && cache("store_categorytrue").contains("男生分类"));
        assertFalse(visibleTexts(a.getWindow().getDecorView()).contains(app().getString(R.string.load_error)));
        // The ad slot was configured but nothing filled it, so its container stays empty instead
        // of holding a placeholder.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.ad_view_group)).getChildCount());

        // The first row is the class with classid 1, and the URL it opens keeps the page's sex.
        list.getChildAt(0).performClick();
        assertTrue(openedUrl(a).contains("category.do?classid=1&sex=nan"));
    }

    @Test
    public void categoryOfflineShowsTheBundledAssetOfItsSex() {
        // With no active network, each page falls back to its bundled asset instead of asking the
        // server.
        network(null);
        View girl = host(new BookStoreCategoryFragment(), "nv").findViewById(R.id.recycler_view);
        View boy = host(new BookStoreCategoryFragment(), "nan").findViewById(R.id.recycler_view);
        // The two pages live in separate activities and load independently, so a single wait
        // covers both of them.
        waitFor(() -> visibleTexts(girl).contains("幻想言情") && visibleTexts(boy).contains("武侠仙侠"));
        // A boy-only class missing from the girl page shows that the asset is picked by sex, not
        // shared.
        assertFalse(visibleTexts(girl).contains("武侠仙侠"));
        assertFalse(requested("type=category"));
    }

    @Test
    public void categoryShowsCacheBeforeNetworkAndPullsTheServer() throws Exception {
        // The cache is seeded under the "nv" key with a lifetime of 86400 seconds (one day), so it
        // is still fresh when the fragment reads it.
        ACache.get(app()).put("store_categoryfalse", modules("缓存分类", "缓存类"), 86400);
        FragmentActivity a = host(new BookStoreCategoryFragment(), "nv");
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> visibleTexts(list).contains("缓存类"));
        // A fresh cache hit is enough on its own: no category request is sent until the user
        // pulls.
        assertFalse(requested("type=category"));

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);
        pull(swipe);
        // After the pull, the server's two "nv" classes replace the cached entry completely
        // instead of being appended to it.
        waitFor(() -> visibleTexts(list).equals(Arrays.asList("古代言情", "现代言情")));
        // pull() turned the spinner on, so the fragment itself must turn it off when the answer
        // arrives.
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void categoryFailedRequestWithoutCacheShowsTheErrorView() throws Exception {
        failRequests(true);
        FragmentActivity a = host(new BookStoreCategoryFragment(), "nv");
        // loaderShown inspects only the direct children of this root, so the fragment's own view
        // is needed here, not the activity's decor view.
        View root = a.getSupportFragmentManager().getFragments().get(0).getView();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);
        // The check waits for both the spinner and the loading overlay to go away, so the error
        // view is read only after the failed request has ended.
        waitFor(() -> !swipe.isRefreshing() && !loaderShown(root));
        assertTrue(visibleTexts(root).contains(app().getString(R.string.load_error)));
        assertEquals(View.GONE, a.findViewById(R.id.recycler_view).getVisibility());

        // Going offline after the failure makes the next pull end without sending a request.
        network(null);
        pull(swipe);
        // Half a second of main-looper time is enough for the offline refresh to clear the spinner
        // that pull() set.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(swipe.isRefreshing());
    }
}
