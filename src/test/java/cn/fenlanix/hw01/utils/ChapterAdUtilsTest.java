/*
 * Drives ReadActivity under Robolectric and checks its chapter-end ad chain by reading log lines
 * whose tag starts with ChapterAdUtils. Each test first stores the ad settings through adSettings.
 * It then opens chapter 0 of book 1001 and waits for the mintegral error line, which is the last
 * step of a round in which every network fails. The trace is the only record of which networks
 * ran, so the expected lists and contains checks depend on the exact log texts.
 */
package cn.fenlanix.hw01.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.api.RetrofitWithGsonHelper;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.server.ServerStandIn;
import cn.fenlanix.hw01.service.RequestVipService;
import cn.fenlanix.hw01.ui.activity.ReadActivity;
import cn.fenlanix.hw01.ui.presenter.HomePresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chapter-end ad waterfall as ReadActivity runs it: readerTriesEveryNetworkInOrder (facebook -> admob ->
 * mopub -> mintegral, each stand-in answers no ad; also the reading time ReadActivity records on pause);
 * rules: networkInCooldownIsSkipped (readpage_ad_notes); adFreeUserGetsNoAdRoundUntilOpenAdView (RequestVipService's isAdVip and
 * close/openAdView as the reader receives them).
 */
public class ChapterAdUtilsTest extends AppTestSupport {

    /** The ad settings as the app gets them: ad/settings (HomePresenter) and ad/config (RequestVipService). */
    private static void adSettings() {
        // The settings come from two sources: the presenter's fetch, and the service's saveAdData,
        // which receives the ad config from a blocking call.
        new HomePresenter().getadvertises();
        RequestVipService vip = Robolectric.buildService(RequestVipService.class).get();
        vip.saveAdData(RetrofitWithGsonHelper.getService().getadvertises().blockingGet());
        // Polls until gdt_ad_info holds the mintegral reader key, so the test goes on only once
        // that setting is stored.
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE)
                .contains("reader_page_mintegralidnativeid"));
    }

    private static ActivityController<ReadActivity> readUntilChainEnds() {
        // setup() takes the activity through create, start and resume before the wait below.
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, new Intent()
                .putExtra("bookId", "1001").putExtra("chapterId", "0")).setup();
        // The mintegral error is the last entry of the expected chain, so its appearance marks the
        // end of the round.
        waitFor(() -> trace().stream().anyMatch(l -> l.startsWith("loadmintegralNativeAderrror")));
        // After every network has failed, the ad container must stay hidden.
        assertEquals(View.GONE, reader.get().findViewById(R.id.read_ad_container).getVisibility());
        return reader;
    }

    private static List<String> trace() {
        return ShadowLog.getLogs().stream().filter(l -> l.tag.startsWith("ChapterAdUtils"))
                .map(l -> l.msg.trim()).collect(Collectors.toList());
    }

    @Test
    public void readerTriesEveryNetworkInOrder() {
        adSettings();
        ActivityController<ReadActivity> reader = readUntilChainEnds();
        // Worked order: Facebook's NO_FILL has code 1001 and message "No fill", which are logged
        // joined as "1001No fill". Then a reloadAdView line names each next network in turn:
        // admob, mopub and mintegral. Mopub logs only that line, and mintegral logs its unit id
        // reader-mtg-1 before its error.
        assertEquals(java.util.Arrays.asList(
                "Native ad failed to load: 1001No fill",
                "reloadAdView: 广告获取失败 获取其他广告admob_native",
                "loadAdmobNativeAd:",
                "3loadAdmobNativeAd",
                "reloadAdView: 广告获取失败 获取其他广告mopub_native",
                "reloadAdView: 广告获取失败 获取其他广告mintegral_native",
                "loadmintegralNativeAd:",
                "reader_page_mintegral_idreader-mtg-1",
                "loadmintegralNativeAderrror no ad for unit reader-mtg-1"), trace());

        // idleFor advances the main looper's clock by 30 s without real waiting, so the reading
        // time recorded on pause is expected to be 30, with a tolerance of 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        reader.pause();
        assertEquals(30, DbSeeionHelper.getInstance().getReadTime(), 1);
    }

    @Test
    public void networkInCooldownIsSkipped() {
        adSettings();
        long now = System.currentTimeMillis();
        // Admob was last shown now with a 60 000 ms interval, so it is still in cooldown. Mopub
        // was shown 120 000 ms ago with the same interval, so its cooldown has passed. commit()
        // writes synchronously, before the reader is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("readpage_ad_notes", Context.MODE_PRIVATE).edit()
                .putLong("admob_native_time", now).putLong("admob_native_ad_time_interval", 60_000)
                .putLong("mopub_native_time", now - 120_000).putLong("mopub_native_ad_time_interval", 60_000)
                .commit();
        readUntilChainEnds();
        List<String> trace = trace();
        // The whole trace is the failure message, so a failure shows which networks ran.
        assertFalse(trace.toString(), trace.contains("loadAdmobNativeAd:"));
        assertTrue(trace.contains("reloadAdView: 广告获取失败 获取其他广告mintegral_native"));
        // Mintegral is still reached, so skipping a network in cooldown does not end the chain.
        assertTrue(trace.contains("loadmintegralNativeAd:"));
    }

    @Test
    public void adFreeUserGetsNoAdRoundUntilOpenAdView() {
        ServerStandIn.User u = register();
        // The flag is set before adSettings, so the settings fetched there already mark this user
        // as VIP.
        u.vip = true;
        adSettings();
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, new Intent()
                .putExtra("bookId", "1001").putExtra("chapterId", "0")).setup();
        TextView title = reader.get().findViewById(R.id.read_title);
        // A non-empty title shows the chapter has loaded, so the empty trace means the VIP user
        // got no ad round, not that the round had yet to start.
        waitFor(() -> title.length() > 0);
        assertTrue(trace().toString(), trace().isEmpty());

        u.vip = false;
        // The settings are fetched again so the non-VIP state reaches the reader that is already
        // open. The next-chapter click must then run a full round that ends in the mintegral
        // error.
        adSettings();
        reader.get().findViewById(R.id.read_next).performClick();
        waitFor(() -> trace().stream().anyMatch(l -> l.startsWith("loadmintegralNativeAderrror")));
    }
}
