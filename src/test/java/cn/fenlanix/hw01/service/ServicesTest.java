/*
 * Exercises two background services against the ServerStandIn server. It calls a private step and
 * an anonymous timer task by reflection instead of waiting for their real timers. CheckPayService
 * is seeded with two stored Google orders: the verified one must be deleted and credited, and the
 * other kept and reported again when the report round is invoked by hand. RequestVipService is
 * started and its minute task is run twice. The test then observes the ad settings saved in
 * gdt_ad_info, the route versions in web_versions, and the open/close ad events on RxBus. Each
 * test stops its service's timer in a finally block, so the timer stops even after a failed
 * assertion.
 */
package cn.fenlanix.hw01.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.Advertises;
import cn.fenlanix.hw01.entity.db.GoogleOrderEntity;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.offline.OfflineUtils;
import cn.fenlanix.hw01.server.ServerStandIn;
import cn.fenlanix.hw01.utils.RxBus;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CheckPayService: checkPayReportsOrdersDeletesVerifiedKeepsOthers (status 2 deleted, 1 kept and reported
 * again on the next 2-minute round). RequestVipService: requestVipSavesAdSettingsEventsAndNewerRoutes (timer
 * started; the minute task saves ad settings, posts open/close ad per isAdVip, refreshes routes only when newer;
 * saveAdData ignores a status 0 answer).
 */
public class ServicesTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Counts recorded requests whose text contains path, so a path matches with or without a query
     * string.
     */
    private static long requests(String path) {
        return ServerStandIn.get().requests().stream().filter(r -> r.contains(path)).count();
    }

    /**
     * The receipt JSON, orderid and payid all derive from payid; for example, pay-1 gives orderid
     * GPA.pay-1. The two orders below differ in payid and productid, and only the hw01_coins_100
     * one ends up deleted.
     */
    private GoogleOrderEntity order(String payid, String product) {
        GoogleOrderEntity o = new GoogleOrderEntity();
        o.setPayid(payid);
        o.setRecp("{\"orderId\":\"GPA." + payid + "\"}");
        o.setOrderid("GPA." + payid);
        o.setProductid(product);
        o.setPackageName(app.getPackageName());
        return o;
    }

    @Test
    public void checkPayReportsOrdersDeletesVerifiedKeepsOthers() throws Exception {
        ServerStandIn.User u = register();
        DbSeeionHelper db = DbSeeionHelper.getInstance();
        db.saveGoogleOrderData(order("pay-1", "hw01_coins_100"));
        db.saveGoogleOrderData(order("pay-2", "hw01_coins_unknown"));
        CheckPayService pay = Robolectric.buildService(CheckPayService.class, new Intent(app, CheckPayService.class))
                .create().startCommand(0, 1).get();
        try {
            // The wait covers both conditions: two reports and one row left. Waiting on the report
            // count alone could read the table before the deletion lands.
            waitFor(() -> requests("/api/pay/checkgooglepay") == 2 && db.getGoogleOrderDataFromDB().size() == 1);
            assertEquals("pay-2", db.getGoogleOrderDataFromDB().get(0).getPayid());
            // This is the balance after the verified order is credited. The next round must leave
            // it unchanged.
            assertEquals(200, u.money);

            // The private report step is invoked directly because the service repeats it only
            // every 2 minutes. It reports pay-2 again, raising the count to 3.
            Method round = CheckPayService.class.getDeclaredMethod("queryAndReportGoogle");
            round.setAccessible(true);
            round.invoke(pay);
            waitFor(() -> requests("/api/pay/checkgooglepay") == 3);
            assertEquals(1, db.getGoogleOrderDataFromDB().size());
            // Reporting the unverified order again neither deletes it nor credits the user.
            assertEquals(200, u.money);
        } finally {
            Method stop = CheckPayService.class.getDeclaredMethod("stopTimer");
            stop.setAccessible(true);
            stop.invoke(pay);
        }
    }

    /** The task the service's timer runs every minute (the Timer itself waits a real minute). */
    private TimerTask minuteTask(RequestVipService vip) throws Exception {
        // The binary name $1 denotes the first anonymous class declared in RequestVipService. Its
        // one constructor takes the outer service and the captured web_versions preferences, in
        // that order. Reordering anonymous classes there would point this at another class.
        Constructor<?> c = Class.forName(RequestVipService.class.getName() + "$1").getDeclaredConstructors()[0];
        c.setAccessible(true);
        return (TimerTask) c.newInstance(vip, app.getSharedPreferences("web_versions", Context.MODE_PRIVATE));
    }

    /** Runs the route check the minute task posts 5 s after the answer. */
    private static void afterRouteCheckDelay() {
        // The answer arrives off the main thread and posts the route check with a 5 s delay. So
        // the test first waits until a task is scheduled later than now, then advances the looper
        // clock 5 s to run it.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        waitFor(() -> main.getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        main.idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void requestVipSavesAdSettingsEventsAndNewerRoutes() throws Exception {
        // Synchronized because events can be added from another thread while the test reads the
        // list.
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        Disposable bus = RxBus.getInstance().toObservable(Object.class)
                .filter(e -> e instanceof Event.openAdView || e instanceof Event.closeAdView).subscribe(events::add);
        RequestVipService vip = Robolectric.buildService(RequestVipService.class, new Intent(app, RequestVipService.class))
                .create().startCommand(0, 1).get();
        Field timer = RequestVipService.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        // startCommand must have created the timer; the end of the test checks that onDestroy
        // cleared it.
        assertNotNull(timer.get(vip));
        SharedPreferences ads = app.getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        SharedPreferences web = app.getSharedPreferences("web_versions", Context.MODE_PRIVATE);
        try {
            // A status 0 answer must leave the preferences and the event list untouched, even with
            // isAdVip set to 1.
            vip.saveAdData(new Gson().fromJson("{\"status\":0,\"isAdVip\":1}", Advertises.class));
            assertTrue(ads.getAll().isEmpty());
            assertTrue(events.isEmpty());

            // First round: the user is not VIP, so an openAdView is posted, and the server's
            // online version 2 is saved.
            minuteTask(vip).run();
            waitFor(() -> events.size() == 1 && "2".equals(web.getString("onlineversion", null)));
            assertTrue(events.get(0) instanceof Event.openAdView);
            assertEquals("task-banner-1", ads.getString("taskcenter_adid", null));
            assertEquals("reader-page-1", ads.getString("reader_chaye", null));
            assertEquals(5, ads.getInt("ad_page_number", 0));
            afterRouteCheckDelay();
            // The delayed route check found a newer offline version, so the routes were fetched
            // and saved.
            waitFor(() -> "2".equals(web.getString("offlineversion", null)));
            assertTrue(web.getString("routes", "").contains("find.do"));

            // Making the registered user VIP flips the next round to closeAdView.
            register().vip = true;
            // lastRequestTime is reset so the round may request again. Afterwards it is still 0
            // and the router count stays 1, so routes whose version is not newer are not fetched
            // again.
            OfflineUtils.getInstance(app).lastRequestTime = 0;
            minuteTask(vip).run();
            waitFor(() -> events.size() == 2);
            assertTrue(events.get(1) instanceof Event.closeAdView);
            afterRouteCheckDelay();
            assertEquals(0, OfflineUtils.getInstance(app).lastRequestTime);
            assertEquals(1, requests("/api/offline/router"));
        } finally {
            bus.dispose();
            vip.onDestroy();
        }
        // onDestroy must leave mTimer null.
        assertNull(timer.get(vip));
    }
}
