/*
 * Tests the native person centre and PersonPresenter against the server's user records. meTab()
 * builds a HomeActivity with money display off and waits until the application has registered a
 * user. It marks the bind event and opens the me tab, then waits until the tasks, menu, buttons,
 * sign-in and name are filled. The UI tests click in that fragment and compare its texts, toasts,
 * dialogs and started intents with the server's User fields. The rule tests instead attach a proxy
 * PersonView that records each call as a method name and its first argument.
 */
package cn.fenlanix.hw01.ui.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.entity.PersonMenuEntity;
import cn.fenlanix.hw01.entity.UserMessageEntity;
import cn.fenlanix.hw01.server.ServerStandIn;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.activity.HomeActivity;
import cn.fenlanix.hw01.ui.activity.ReadActivity;
import cn.fenlanix.hw01.ui.fragment.PersonFragmentWithNoGlod;
import cn.fenlanix.hw01.ui.view.PersonContact;
import cn.fenlanix.hw01.utils.ACache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Person centre (HomeActivity, money status 0, me tab -> PersonFragmentWithNoGlod on PersonPresenter):
 * meTabShowsNativePersonCentre (user info, sign-in once a day, menu, buttons, tasks),
 * vipUpgradeChargesCoinsOrShowsServerMessage, taskGoDialogSwapsBookAndOpensReader,
 * taskRewardAddsCoinsOnce, avatarPickerResultBecomesServerAvatar;
 * rules: menuShowsCacheThenNetworkFlattened, messageCountAndStatusZeroBranches.
 */
public class PersonPresenterTest extends AppTestSupport {

    /**
     * Set by meTab() and read by the tests for started intents and for the cache that the page
     * writes.
     */
    private HomeActivity home;

    private View meTab() throws Exception {
        // moneyShow is set before the activity is built, so the application takes its no-gold
        // branch.
        ServerStandIn.get().moneyShow = 0;
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // showMoney is private, so it is read by reflection. The wait also needs a usercode,
        // because user() looks up the server record by it.
        Field gold = MyApplication.class.getDeclaredField("showMoney");
        gold.setAccessible(true);
        waitFor(() -> !gold.getBoolean(MyApplication.getMyApplication()) && !usercode().isEmpty());
        // Marking the bind event on the server first makes the bind task claimable, so its button
        // reads "领取".
        user().events.add("bind");
        home.findViewById(R.id.person_relative).performClick();
        View me = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonFragmentWithNoGlod).findFirst().get().getView();
        // All five parts load independently, so the wait needs every one of them filled before a
        // test reads the page.
        waitFor(() -> ((LinearLayout) me.findViewById(R.id.person_tasks)).getChildCount() > 0
                && ((LinearLayout) me.findViewById(R.id.person_menu)).getChildCount() > 0
                && ((LinearLayout) me.findViewById(R.id.person_buttons)).getChildCount() > 0
                && text(me, R.id.person_sign).length() > 0 && text(me, R.id.person_name).length() > 0);
        return me;
    }

    private static String usercode() {
        String code = MyApplication.getMyApplication().getUserEntity(MyApplication.getMyApplication()).usercode;
        // Returns an empty string instead of null before registration, so callers can test
        // isEmpty().
        return code == null ? "" : code;
    }

    private static ServerStandIn.User user() {
        return ServerStandIn.get().user(usercode());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The button of the task row whose text starts with title. */
    private static Button taskButton(View me, String title) {
        // Only LinearLayout rows are task rows, with the title at child 0 and the button at child
        // 1; other children are skipped. The method fails the test if no row's title starts with
        // the given text.
        LinearLayout tasks = me.findViewById(R.id.person_tasks);
        for (int i = 0; i < tasks.getChildCount(); i++) {
            View row = tasks.getChildAt(i);
            if (row instanceof LinearLayout && ((TextView) ((LinearLayout) row).getChildAt(0)).getText().toString().startsWith(title)) {
                return (Button) ((LinearLayout) row).getChildAt(1);
            }
        }
        throw new AssertionError("no task " + title);
    }

    @Test
    public void meTabShowsNativePersonCentre() throws Exception {
        View me = meTab();
        ServerStandIn.User u = user();
        assertEquals("读者" + u.uid, text(me, R.id.person_name));
        // The first opening of the day signs the user in, which shows one day.
        assertEquals("已签到1天", text(me, R.id.person_sign));
        List<String> texts = visibleTexts(me);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("充值", "签到", "新手任务", "日常任务",
                "签到  10", "阅读任意一章  15", "任务中心", "设置")));
        LinearLayout menu = me.findViewById(R.id.person_menu);
        // Two group separators plus five items make seven children; groups sit at positions 0 and
        // 4 and are not TextViews, matching the flattened order that
        // menuShowsCacheThenNetworkFlattened checks.
        assertEquals(2 + 5, menu.getChildCount());
        assertFalse(menu.getChildAt(0) instanceof TextView);
        assertFalse(menu.getChildAt(4) instanceof TextView);
        assertTrue(ACache.get(home).getAsString(PersonPresenter.PERSON_MENU_LIST_FILENAME).contains("我的金币"));
        assertEquals("领取", taskButton(me, "绑定").getText().toString());
        assertEquals("去完成", taskButton(me, "阅读任意一章").getText().toString());

        // Child 2 is the task centre entry, the second item of the first group.
        menu.getChildAt(2).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("go_url").contains("taskcenter.do"));
        // The regex accepts both 100 and 105 coins, so the check holds whichever of the two the
        // label shows at this point.
        assertTrue(text(me, R.id.person_coins).matches("金币：10[05]　普通用户"));

        // opened again the same day: still signed in, coins credited once
        int coins = user().money;
        // A second meTab() builds a new HomeActivity on the same day: the sign-in count stays at
        // one and no second credit is paid.
        assertEquals("已签到1天", text(meTab(), R.id.person_sign));
        assertEquals(coins, user().money);
    }

    @Test
    public void vipUpgradeChargesCoinsOrShowsServerMessage() throws Exception {
        View me = meTab();
        ServerStandIn.User u = user();
        int before = u.money;
        me.findViewById(R.id.person_vip).performClick();
        waitFor(() -> text(me, R.id.person_coins).contains("VIP1"));
        // Opening VIP costs 60 coins, taken from the server's record.
        assertEquals(before - 60, u.money);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // The user is reset to non-VIP with 10 coins, below the 60 needed, so the server refuses
        // and the balance stays unchanged.
        u.vip = false;
        u.money = 10;
        me.findViewById(R.id.person_vip).performClick();
        waitFor(() -> "金币不足，开通VIP需要60金币，当前10金币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, u.money);
    }

    @Test
    public void taskGoDialogSwapsBookAndOpensReader() throws Exception {
        View me = meTab();
        // The latest dialog is remembered before the click, so a newly shown dialog can be
        // detected by identity.
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        taskButton(me, "阅读任意一章").performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != none);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("青梅雨巷", shadowOf(first).getTitle().toString());

        // The neutral button swaps in another book, which shows up as a new dialog with a
        // different title.
        first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("长安月下", shadowOf(second).getTitle().toString());

        // The positive button opens ReadActivity with the second book's id, 1002.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent read = shadowOf(home).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1002", read.getStringExtra("bookId"));
    }

    @Test
    public void taskRewardAddsCoinsOnce() throws Exception {
        View me = meTab();
        ServerStandIn.User u = user();
        // Waiting for 105 makes sure the sign-in credit has arrived, so the claim can be measured
        // as exactly 20 more: 105 + 20 = 125.
        waitFor(() -> u.money == 105);
        taskButton(me, "绑定").performClick();
        waitFor(() -> "已领取".contentEquals(taskButton(me, "绑定").getText()));
        assertEquals("获得20金币", ShadowToast.getTextOfLatestToast());
        assertEquals(125, u.money);
        assertFalse(taskButton(me, "绑定").isEnabled());

        // A second presenter claims the same reward directly: the server answers that it was
        // already claimed, and the balance stays at 125.
        PersonPresenter again = new PersonPresenter();
        List<Object[]> calls = record(again);
        again.getTaskReward("bind");
        waitFor(() -> !calls.isEmpty());
        assertEquals(125, u.money);
        // calls.get(0)[1] is the first argument of the first view call the presenter made.
        assertEquals("奖励已领取", ((cn.fenlanix.hw01.entity.TaskGetRewardEntity) calls.get(0)[1]).getMessage());
    }

    @Test
    public void avatarPickerResultBecomesServerAvatar() throws Exception {
        View me = meTab();
        me.findViewById(R.id.person_avatar).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture, from the base class's gallery helper, is delivered as the picker's
        // result.
        shadowOf(home).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(galleryPicture(Color.RED)));

        // user/info's avatar is the server's copy of the picture, and the person centre loads it
        String host = ServerStandIn.get().host();
        // The server replaces the avatar with its own copy under the upload path.
        waitFor(() -> user().avatar != null && user().avatar.startsWith(host + "upload/"));
        // The log stores requests as "GET /path", so this waits for the person centre to fetch
        // that copy.
        waitFor(() -> ServerStandIn.get().requests().contains("GET /" + user().avatar.substring(host.length())));
        try (InputStream served = new URL(user().avatar).openStream()) {
            // Pixel (4, 4) of the served file must still be red, which shows that the uploaded
            // image is the picked one.
            assertEquals(Color.RED, BitmapFactory.decodeStream(served).getPixel(4, 4));
        }
    }

    /** A PersonView that records each call as {method name, first argument}. */
    private static List<Object[]> record(PersonPresenter presenter) {
        List<Object[]> calls = new ArrayList<>();
        // The dynamic proxy implements PersonView, records the name and first argument of every
        // call (null when there are none), and returns null.
        presenter.attachView((PersonContact.PersonView) Proxy.newProxyInstance(PersonContact.class.getClassLoader(),
                new Class[]{PersonContact.PersonView.class}, (p, m, args) -> {
                    calls.add(new Object[]{m.getName(), args == null ? null : args[0]});
                    return null;
                }));
        return calls;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void menuShowsCacheThenNetworkFlattened() {
        // The cached menu holds one group with one link item.
        ACache.get(RuntimeEnvironment.getApplication()).put(PersonPresenter.PERSON_MENU_LIST_FILENAME,
                "[{\"title\":\"旧\",\"sub\":[{\"item_title\":\"缓存项\",\"item_type\":\"link\"}]}]");
        PersonPresenter presenter = new PersonPresenter();
        List<Object[]> calls = record(presenter);
        presenter.getPersonMenuData(RuntimeEnvironment.getApplication());
        // The cached answer reaches the view synchronously, as the first call. Each group becomes
        // a "group" entry followed by its sub items.
        List<PersonMenuEntity> cached = (List<PersonMenuEntity>) calls.get(0)[1];
        assertEquals("group", cached.get(0).getItem_type());
        assertEquals("缓存项", cached.get(1).getItem_title());

        // The second call carries the network answer, flattened the same way; "|" marks each group
        // in the comparison.
        waitFor(() -> calls.size() == 2);
        List<String> flat = new ArrayList<>();
        for (PersonMenuEntity e : (List<PersonMenuEntity>) calls.get(1)[1]) {
            flat.add("group".equals(e.getItem_type()) ? "|" : e.getItem_title());
        }
        assertEquals("[|, 我的金币, 任务中心, 我的收藏, |, 开通VIP, 设置]", flat.toString());
        // The network answer also replaces the cached menu.
        assertTrue(ACache.get(RuntimeEnvironment.getApplication())
                .getAsString(PersonPresenter.PERSON_MENU_LIST_FILENAME).contains("开通VIP"));
    }

    @Test
    public void messageCountAndStatusZeroBranches() {
        PersonPresenter presenter = new PersonPresenter();
        List<Object[]> calls = record(presenter);
        // No user is registered yet: the task list is still requested from /api/task/all, and the
        // VIP request comes back as the only view call, asking the user to log in.
        presenter.getTaskList();
        presenter.sendVipRecharge();
        waitFor(() -> calls.size() == 1);
        assertEquals("vipRechargeResult", calls.get(0)[0]);
        assertEquals("请先登录", calls.get(0)[1]);
        assertTrue(ServerStandIn.get().requests().stream().anyMatch(r -> r.contains("/api/task/all")));

        // After registration the message query reports client_point 1; the same query after
        // getUserInfo reports 0.
        Tools.autoRegister();
        waitFor(() -> !usercode().isEmpty());
        calls.clear();
        presenter.getUserMessage();
        waitFor(() -> calls.size() == 1);
        assertEquals(1, ((UserMessageEntity) calls.get(0)[1]).getClient_point());
        presenter.getUserInfo();
        waitFor(() -> calls.size() == 2);
        presenter.getUserMessage();
        waitFor(() -> calls.size() == 3);
        assertEquals(0, ((UserMessageEntity) calls.get(2)[1]).getClient_point());
    }
}
