/*
 * Tests HomeFragment's top area: the boy/girl ViewPager and its tab strip, the saved channel, the
 * search button and the banner carousel. Each test hosts HomeFragment in a bare activity without a
 * sex argument. Advancing the main looper by three seconds moves the carousel one page, and page()
 * finds the page that is laid out at the pager's current item. Clicks are checked through the
 * intents the activity starts, read with openedUrl or the Robolectric shadow.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.server.ServerStandIn;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.activity.SearchActivity;
import cn.fenlanix.hw01.utils.SharedPreferencesUtil;

import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.app;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.host;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.openedUrl;
import static cn.fenlanix.hw01.ui.fragment.BookStoreIndexTest.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Store: storeOpensTheSavedSexPageAndSavesTheChannelOnSwipes (pages, tab strip, saved sex, channel, search);
 * bannerCarouselOpensEachImagesLink (store/banner carousel, click opens clickurl, none without one);
 * adSlotTakesTheFirstBannerPage (both store_banner ids set).
 */
public class HomeFragmentTest extends AppTestSupport {

    @Test
    public void storeOpensTheSavedSexPageAndSavesTheChannelOnSwipes() {
        // The saved sex and the saved channel are deliberately different, so the page that opens
        // and the channel written over it both show that the sex flag decides.
        Tools.saveSexFlag(app(), "nan");
        SharedPreferencesUtil.setSelectedchannal("nv");
        FragmentActivity a = host(new HomeFragment(), null);
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The clickable tabs sit inside the first child of the tab layout, not directly under it.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tablayout)).getChildAt(0);
        assertEquals(Arrays.asList("男生", "女生"), visibleTexts(strip));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("nan", SharedPreferencesUtil.getSelectedchannal(a));

        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("nv", SharedPreferencesUtil.getSelectedchannal(a));
        // Switching to the girl page makes that page load its modules.
        waitFor(() -> requested("store/modules?type=3&"));
        // Setting the pager directly also saves the channel, so the channel follows swipes and not
        // only tab clicks.
        pager.setCurrentItem(0);
        assertEquals("nan", SharedPreferencesUtil.getSelectedchannal(a));

        a.findViewById(R.id.top_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerCarouselOpensEachImagesLink() {
        FragmentActivity a = host(new HomeFragment(), null);
        ViewPager banner = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        String host = ServerStandIn.get().host();
        waitFor(() -> page(banner) != null);
        // No banner ad ids are set, so the ad container on the first page stays hidden.
        assertEquals(View.GONE, page(banner).findViewById(R.id.banner_ad_container).getVisibility());
        page(banner).findViewById(R.id.banner_img_container).performClick();
        // The first image's clickurl opens in the browser activity.
        assertTrue(openedUrl(a).startsWith(host + "books/1001?"));

        // Three seconds of main-looper time move the carousel to the next page; the wait then
        // finds that page laid out.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> page(banner) != null);
        page(banner).findViewById(R.id.banner_img_container).performClick();
        assertTrue(openedUrl(a).startsWith(host + "books/2001?"));

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> page(banner) != null);
        page(banner).findViewById(R.id.banner_img_container).performClick();
        // The third image has no clickurl, so clicking it starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void adSlotTakesTheFirstBannerPage() {
        // Both the ad id and the app id are written, since the test expects the ad to take the
        // first banner page.
        app().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE).edit()
                .putString("store_banner_adid", "store-banner-1").putString("store_banner_appid", "store-app-1").commit();
        FragmentActivity a = host(new HomeFragment(), null);
        ViewPager banner = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> page(banner) != null);
        // With both ids set, the first page shows the ad container.
        assertEquals(View.VISIBLE, page(banner).findViewById(R.id.banner_ad_container).getVisibility());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> page(banner) != null);
        // One page after the ad comes the first image, which still opens books/1001: the ad takes
        // its own page and the images follow it.
        page(banner).findViewById(R.id.banner_img_container).performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertTrue(browser.getStringExtra("go_url").startsWith(ServerStandIn.get().host() + "books/1001?"));
    }

    /** The carousel page the user sees (laid out at the current item), or null before it is. */
    private static View page(ViewPager pager) {
        // The visible page is the child whose left edge equals currentItem times the pager width;
        // for example, with item 2 and a width of 1080, that is left 2160. A width above 0
        // excludes children that have not been laid out.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (p.getWidth() > 0 && p.getLeft() == pager.getCurrentItem() * pager.getWidth()) return p;
        }
        return null;
    }
}
