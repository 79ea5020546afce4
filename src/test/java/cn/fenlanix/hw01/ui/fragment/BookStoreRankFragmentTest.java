/*
 * Exercises BookStoreRankFragment with the shared store helpers. Each test hosts the fragment via
 * rank(). The fragment shows module titles in recycler_left and the chosen module's books in
 * recycler_right. It uses the cache key "store_ranklistsfalse" for "nv" and "store_rankliststrue"
 * for "nan". The tests switch the network and the failure switch between pulls, so one page passes
 * through error, cached and loaded states. loaderShown is package-private because the category
 * test also uses it.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.utils.ACache;

import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.app;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.cache;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.failRequests;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.host;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.modules;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.network;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.pull;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rank page: rankShowsModulesLeftAndTheClickedModulesBooksRight (network, cache written, left click);
 * rankShowsCacheBeforeNetworkAndKeepsItWhenAPullFails (cache first, failed pull, pull to refresh);
 * rankWithoutCacheOrAnswerShowsTheErrorViewUntilAPullSucceeds (offline error view, failed request, recovery).
 */
public class BookStoreRankFragmentTest extends AppTestSupport {

    @After
    public void requestsWorkAgain() throws Exception {
        // The failure switch is static and shared with the other store tests, so it is switched
        // off again after each test.
        failRequests(false);
    }

    @Test
    public void rankShowsModulesLeftAndTheClickedModulesBooksRight() {
        View v = rank("nv");
        RecyclerView left = v.findViewById(R.id.recycler_left);
        RecyclerView right = v.findViewById(R.id.recycler_right);
        // The wait needs both lists: two module titles on the left and at least one book row on
        // the right, because the right side fills after the left.
        waitFor(() -> visibleTexts(left).size() == 2 && right.getChildCount() > 0);
        assertEquals("人气榜", visibleTexts(left).get(0));
        // With nothing clicked, the right list shows the books of the first module.
        assertEquals("青梅雨巷", firstBook(right));
        assertTrue(requested("store/modules?type=ranklists&sex=nv&") && cache("store_ranklistsfalse").contains("新书榜"));
        assertFalse(loaderShown(v));

        // Clicking the second module swaps the right list to that module's books and marks the
        // clicked title with the accent colour.
        left.getChildAt(1).performClick();
        waitFor(() -> "星河与你".equals(firstBook(right)));
        assertEquals(getColor(R.color.colorAccent), ((TextView) left.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void rankShowsCacheBeforeNetworkAndKeepsItWhenAPullFails() throws Exception {
        // The cache is seeded under the "nan" key with a one-day lifetime, so opening the page
        // uses it without a request.
        ACache.get(app()).put("store_rankliststrue", modules("缓存榜", "旧书"), 86400);
        View v = rank("nan");
        RecyclerView left = v.findViewById(R.id.recycler_left);
        SwipeRefreshLayout swipe = v.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> visibleTexts(left).contains("缓存榜") && !swipe.isRefreshing());
        assertFalse(requested("type=ranklists"));

        // A failing pull must end the spinner, keep the cached modules and not bring up the
        // loading overlay.
        failRequests(true);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertTrue(visibleTexts(left).contains("缓存榜"));
        assertFalse(loaderShown(v));

        // Once requests work again, a pull replaces the cached modules with the server's boy rank,
        // whose first book then leads the right list.
        failRequests(false);
        pull(swipe);
        waitFor(() -> visibleTexts(left).contains("人气榜") && !swipe.isRefreshing());
        assertEquals("九霄剑主", firstBook(v.findViewById(R.id.recycler_right)));
    }

    @Test
    public void rankWithoutCacheOrAnswerShowsTheErrorViewUntilAPullSucceeds() throws Exception {
        // The online network info is kept so it can be put back before the second half of the
        // test.
        NetworkInfo online = network(null);
        View v = rank("nv");
        SwipeRefreshLayout swipe = v.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> visibleTexts(v).contains(app().getString(R.string.load_error)) && !swipe.isRefreshing());
        assertFalse(loaderShown(v));
        // While offline, the pull is expected to clear the spinner before pull() returns, since no
        // wait comes before the check, and no request is logged.
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        assertFalse(requested("type=ranklists"));

        network(online);
        failRequests(true);
        pull(swipe);
        // Back online but with failing requests, the error view comes back after the request ends.
        waitFor(() -> visibleTexts(v).contains(app().getString(R.string.load_error)) && !swipe.isRefreshing());
        assertFalse(loaderShown(v));

        failRequests(false);
        pull(swipe);
        // A working pull swaps the error view for the loaded modules.
        waitFor(() -> visibleTexts(v).contains("人气榜"));
        assertFalse(visibleTexts(v).contains(app().getString(R.string.load_error)));
    }

    private static View rank(String sex) {
        FragmentActivity a = host(new BookStoreRankFragment(), sex);
        // The hosted fragment's own view is returned, because loaderShown inspects the direct
        // children of this root.
        return a.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** The base's loading overlay (a ProgressBar over the content) is up. */
    static boolean loaderShown(View root) {
        // The root is cast to ViewGroup, and only its direct children are checked for a visible
        // ProgressBar.
        ViewGroup g = (ViewGroup) root;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ProgressBar && g.getChildAt(i).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    private static String firstBook(RecyclerView list) {
        // Returns null while the list has no rows; otherwise it returns the title of the first
        // row.
        return list.getChildCount() == 0 ? null : ((TextView) list.getChildAt(0).findViewById(R.id.book_title)).getText().toString();
    }

    private static int getColor(int id) {
        // The theme-less getColor(int) is used to compare against a TextView's current text
        // colour.
        return app().getResources().getColor(id);
    }
}
