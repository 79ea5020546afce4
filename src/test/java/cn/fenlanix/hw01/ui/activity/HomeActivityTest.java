/*
 * Runs HomeActivity under Robolectric against the ServerStandIn server and checks what the user
 * meets after start-up. This covers the selected bottom tab and its fragment, dialogs, started
 * activities and services, clipboard and push routing, and the back key. Every launch goes through
 * launch(), which drains the main looper, and server answers are awaited with waitFor on recorded
 * requests or on view state. next() consumes started activities from the shadow queue, dropping
 * those before the first match. shown() matches dialogs by walking their context back to the given
 * activity.
 */
package cn.fenlanix.hw01.ui.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.browser.BrowserActivity;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.dialog.ExitApplicationDialog;
import cn.fenlanix.hw01.dialog.HomeDialog;
import cn.fenlanix.hw01.dialog.InstallShowDialog;
import cn.fenlanix.hw01.dialog.UpdateMessageDialog;
import cn.fenlanix.hw01.server.ServerStandIn;
import cn.fenlanix.hw01.service.CheckPayService;
import cn.fenlanix.hw01.service.RequestVipService;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.fragment.BookShelfFragment;
import cn.fenlanix.hw01.ui.fragment.FindWebFragment;
import cn.fenlanix.hw01.ui.fragment.HomeFragment;
import cn.fenlanix.hw01.ui.fragment.PersonFragmentWithNoGlod;
import cn.fenlanix.hw01.ui.fragment.PersonWebFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bottom tabs: tabsSwapFragmentsShelfFirst. Start-up: startUpRegistersLoadsAdsAndChecksMessages,
 * clipboardLinkOpensReaderOrBrowser, pushExtrasOpenBookDetailOrBrowser. Pop-ups: floatButtonPerPageOpensItsLink,
 * homeDialogShowsWithBookkeeping, homeDialogRespectsDailyLimit. Version update: newVersionOnWifiDownloadsThenOffersInstall,
 * newVersionOnMobileAsksFirst. Back key: backShowsExitDialog, exitDataStatus0UsesAdLinks, backOutsideGoldModeWarnsFirst.
 * New intents: newIntentsSelectTabsAndRoutePush (openPhoto: the picked picture becomes the server avatar),
 * openPhotoWithoutGoldUsesNativePersonPage.
 */
public class HomeActivityTest extends AppTestSupport {

    @Test
    public void tabsSwapFragmentsShelfFirst() {
        // Launched without extras, the shelf tab is the initial one.
        HomeActivity a = launch(home()).get();
        assertShown(a, BookShelfFragment.class, R.id.shelf_relative);
        click(a, R.id.home_relative);
        assertShown(a, HomeFragment.class, R.id.home_relative);
        // Once the home tab is selected, its icon holds an AnimationDrawable.
        assertTrue(((ImageView) a.findViewById(R.id.homeImage)).getDrawable() instanceof AnimationDrawable);
        click(a, R.id.find_relative);
        assertShown(a, FindWebFragment.class, R.id.find_relative);
        click(a, R.id.person_relative);
        assertShown(a, PersonWebFragment.class, R.id.person_relative);
        click(a, R.id.shelf_relative);
        assertShown(a, BookShelfFragment.class, R.id.shelf_relative);

        // index 3 in the launch intent selects the person tab directly.
        assertShown(launch(home().putExtra("index", 3)).get(), PersonWebFragment.class, R.id.person_relative);
    }

    @Test
    public void startUpRegistersLoadsAdsAndChecksMessages() {
        MyApplication app = MyApplication.getMyApplication();
        ActivityController<HomeActivity> c = launch(home());
        HomeActivity a = c.get();
        // Activation is not sent during launch. It is posted with a delay that 4 s of looper time
        // covers.
        assertFalse(requested("app/activate"));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        waitFor(() -> requested("app/activate?imei=" + MyApplication.IMEI));

        waitFor(() -> !app.getUserEntity(app).usercode.isEmpty());
        // The usercode saved locally must match the user the server registered for this device id.
        assertEquals(ServerStandIn.get().deviceUser(MyApplication.mDeviceId).usercode, app.getUserEntity(app).usercode);
        SharedPreferences ads = app.getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        waitFor(() -> ads.contains("exit_app_set_nv_link"));
        assertEquals(Constant.HOST + "books/1001", ads.getString("exit_app_set_nv_link", null));
        assertEquals(3, ads.getInt("taskcenter_trycount", 0));
        List<String> services = new ArrayList<>();
        // Drains the shadow's started-service queue; each call removes one intent.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(String.valueOf(i.getComponent()));
        }
        assertTrue(services.toString().contains(RequestVipService.class.getName()));
        assertTrue(services.toString().contains(CheckPayService.class.getName()));
        // Start-up must also leave at least one service bound.
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        waitFor(() -> requested("app/moneystatus"));
        assertEquals("我的", ((TextView) a.findViewById(R.id.text_mine)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.person_relative).getVisibility());

        // Cycling back to resume checks messages again, which shows the person tab's red dot.
        // Opening that tab hides it.
        c.pause().stop().restart().resume();
        View red = a.findViewById(R.id.person_red_point);
        waitFor(() -> red.getVisibility() == View.VISIBLE);
        click(a, R.id.person_relative);
        assertEquals(View.GONE, red.getVisibility());
        assertTrue(DbSeeionHelper.getInstance().getGoogleOrderDataFromDB().isEmpty());
    }

    @Test
    public void clipboardLinkOpensReaderOrBrowser() {
        clip("xingreadhw01://reader/2001/20012");
        ActivityController<HomeActivity> c = launch(home());
        HomeActivity a = c.get();
        Intent read = next(a, ReadActivity.class);
        assertEquals("2001", read.getStringExtra("bookId"));
        assertEquals("20012", read.getStringExtra("chapterId"));
        assertEquals("", Tools.getPasteString(a));

        // The clipboard is read again on each resume. Any other path after the scheme opens the
        // browser at Constant.HOST plus that path.
        clip("xingreadhw01://taskcenter.do");
        c.pause().stop().restart().resume();
        assertTrue(next(a, BrowserActivity.class).getStringExtra("go_url").startsWith(Constant.HOST + "taskcenter.do"));

        // A clip without the scheme starts nothing and stays on the clipboard.
        clip("reader/2001/20012");
        c.pause().stop().restart().resume();
        assertNull(next(a, Object.class));
        assertEquals("reader/2001/20012", Tools.getPasteString(a));
    }

    @Test
    public void pushExtrasOpenBookDetailOrBrowser() {
        // Push data arriving as launch extras routes by url: books/<id> goes to book detail,
        // taskcenter.do to the browser.
        HomeActivity a = launch(push("books/1001")).get();
        assertEquals(Constant.HOST + "books/1001", next(a, BookDeatailActivity.class).getStringExtra("book_detail_url"));
        a = launch(push("taskcenter.do")).get();
        assertEquals(Constant.HOST + "taskcenter.do", next(a, BrowserActivity.class).getStringExtra("go_url"));
    }

    @Test
    public void floatButtonPerPageOpensItsLink() {
        HomeActivity a = launch(home()).get();
        View flooat = a.findViewById(R.id.flooat);
        click(a, R.id.home_relative);
        // The floating button appears on the home tab once its pop/info?page=home answer arrives.
        // It hides on the find tab and comes back on return.
        waitFor(() -> flooat.getVisibility() == View.VISIBLE && requested("pop/info?page=home"));
        flooat.performClick();
        assertTrue(next(a, BrowserActivity.class).getStringExtra("go_url").startsWith(Constant.HOST + "taskcenter.do"));
        click(a, R.id.find_relative);
        assertEquals(View.GONE, flooat.getVisibility());
        click(a, R.id.home_relative);
        assertEquals(View.VISIBLE, flooat.getVisibility());
    }

    @Test
    public void homeDialogShowsWithBookkeeping() throws Exception {
        // On a mobile network the update offer comes as a dialog, and it must be declined before
        // the home pop-up can show.
        network(ConnectivityManager.TYPE_MOBILE);
        HomeActivity a = launch(home()).get();
        declineUpdate(a);
        click(a, R.id.home_relative);
        // The pop-up is posted with a delay that 5 s of looper time releases.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> shown(a, HomeDialog.class) != null);

        // Showing the pop-up counts one for today and stores the time it was shown.
        assertEquals(1, DbSeeionHelper.getInstance().getPopWindowNumbers(Tools.formatCurrentDay()));
        assertTrue(a.getSharedPreferences("last_pop_window_time_file", Context.MODE_PRIVATE).getLong("last_pop_window_time", 0) > 0);
        waitFor(() -> requested("pop/statistic?action=open&type=1"));
        // Tapping the image opens its link in the browser and dismisses the dialog.
        shown(a, HomeDialog.class).findViewById(R.id.home_dialog_img).performClick();
        assertTrue(next(a, BrowserActivity.class).getStringExtra("go_url").startsWith(Constant.HOST + "books/1003"));
        assertNull(shown(a, HomeDialog.class));
    }

    @Test
    public void homeDialogRespectsDailyLimit() throws Exception {
        // Today's count is set to three before launch. With that count the dialog field must stay
        // null, though pop/config is still requested.
        for (int i = 0; i < 3; i++) {
            DbSeeionHelper.getInstance().savePopWindowNumbers(Tools.formatCurrentDay());
        }
        network(ConnectivityManager.TYPE_MOBILE);
        HomeActivity a = launch(home()).get();
        declineUpdate(a);
        click(a, R.id.home_relative);
        View flooat = a.findViewById(R.id.flooat);
        waitFor(() -> flooat.getVisibility() == View.VISIBLE);
        // The button is hidden by hand so the next wait sees the delayed pop-up step make it
        // visible again, this time without a dialog.
        flooat.setVisibility(View.GONE);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> flooat.getVisibility() == View.VISIBLE);
        Field dialog = HomeActivity.class.getDeclaredField("homeDialog");
        dialog.setAccessible(true);
        assertNull(dialog.get(a));
        assertTrue(requested("pop/config"));
    }

    @Test
    public void newVersionOnWifiDownloadsThenOffersInstall() {
        // On Wi-Fi the APK is downloaded without asking, and only the install dialog appears.
        network(ConnectivityManager.TYPE_WIFI);
        HomeActivity a = launch(home()).get();
        waitFor(() -> shown(a, InstallShowDialog.class) != null);
        assertTrue(requested("download/hw01.apk"));
        assertNull(shown(a, UpdateMessageDialog.class));
        shown(a, InstallShowDialog.class).findViewById(R.id.confirm_yes).performClick();
        // Confirming starts an ACTION_VIEW for the package-archive type, whichever component
        // handles it, so any target is accepted.
        Intent install = next(a, Object.class);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void newVersionOnMobileAsksFirst() {
        // On mobile, the download waits until the user confirms the version dialog.
        network(ConnectivityManager.TYPE_MOBILE);
        HomeActivity a = launch(home()).get();
        waitFor(() -> shown(a, UpdateMessageDialog.class) != null);
        UpdateMessageDialog ask = shown(a, UpdateMessageDialog.class);
        assertTrue(visibleTexts(ask.getWindow().getDecorView()).contains("发现新版本 v1.1.0"));
        assertFalse(requested("download/hw01.apk"));
        ask.findViewById(R.id.confirm_yes).performClick();
        waitFor(() -> shown(a, InstallShowDialog.class) != null);
        assertTrue(requested("download/hw01.apk"));
    }

    @Test
    public void backShowsExitDialog() {
        ActivityController<HomeActivity> c = launch(home());
        HomeActivity a = c.get();
        // The exit dialog's image shows once its ad answer arrives. Tapping it opens books/1002
        // and closes the dialog.
        ExitApplicationDialog exit = back(a);
        View img = exit.findViewById(R.id.exit_app_dialog_img);
        waitFor(() -> img.getVisibility() == View.VISIBLE);
        img.performClick();
        assertTrue(next(a, BrowserActivity.class).getStringExtra("go_url").startsWith(Constant.HOST + "books/1002"));
        assertFalse(exit.isShowing());

        // Each back press shows the dialog again. The go button only closes it, while the exit
        // button finishes the activity.
        back(a).findViewById(R.id.exit_dialog_go_button).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        back(a).findViewById(R.id.exit_dialog_exit_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitDataStatus0UsesAdLinks() throws Exception {
        MyApplication app = MyApplication.getMyApplication();
        HomeActivity a = launch(home()).get();
        // The exit ad settings must be saved first so that the status 0 path has a stored link.
        waitFor(() -> app.getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE).contains("exit_app_set_nv_link"));
        ExitApplicationDialog exit = back(a);
        waitFor(() -> exit.findViewById(R.id.exit_app_dialog_img).getVisibility() == View.VISIBLE);
        // app/exit of the server stand-in always has status 1: the presenter's callback gets a status 0 answer
        a.exitData(new JSONObject("{\"status\":0,\"url\":\"\",\"img\":\"x\"}"));
        ShadowLooper.idleMainLooper();
        // With status 0 the image falls back to the saved exit_app_set_nv_link, books/1001,
        // instead of the answer's url.
        exit.findViewById(R.id.exit_app_dialog_img).performClick();
        assertTrue(next(a, BrowserActivity.class).getStringExtra("go_url").startsWith(Constant.HOST + "books/1001"));
    }

    @Test
    public void backOutsideGoldModeWarnsFirst() throws Exception {
        HomeActivity a = launchWithoutGold().get();
        // With gold mode off, the first back press only shows a toast, not the exit dialog.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        assertNull(shown(a, ExitApplicationDialog.class));
    }

    @Test
    public void newIntentsSelectTabsAndRoutePush() {
        ActivityController<HomeActivity> c = launch(home());
        HomeActivity a = c.get();
        // tab 0 in a new intent selects the home tab. The home_select_index broadcast with index 1
        // then selects the shelf.
        c.newIntent(home().putExtra("tab", 0));
        assertShown(a, HomeFragment.class, R.id.home_relative);
        MyApplication.getMyApplication().sendBroadcast(new Intent("home_select_index").putExtra("index", 1));
        // The broadcast is delivered on the main looper, so the looper is drained before checking.
        ShadowLooper.idleMainLooper();
        assertShown(a, BookShelfFragment.class, R.id.shelf_relative);

        // openPhoto switches to the person tab and starts an image picker.
        c.newIntent(home().putExtra("name", "openPhoto"));
        assertShown(a, PersonWebFragment.class, R.id.person_relative);
        Intent pick = assertPicker(a);
        MyApplication app = MyApplication.getMyApplication();
        // The upload is tied to a usercode, so registration is awaited before returning the picked
        // picture.
        waitFor(() -> !app.getUserEntity(app).usercode.isEmpty());
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(galleryPicture(Color.BLUE)));
        ServerStandIn.User u = ServerStandIn.get().user(app.getUserEntity(app).usercode);
        // Returning the picture uploads it, and the server user's avatar then points under
        // upload/.
        waitFor(() -> u.avatar != null && u.avatar.startsWith(ServerStandIn.get().host() + "upload/"));

        // A push delivered to the running activity as a new intent routes the same way as one at
        // launch.
        c.newIntent(push("books/2001"));
        assertEquals(Constant.HOST + "books/2001", next(a, BookDeatailActivity.class).getStringExtra("book_detail_url"));
    }

    @Test
    public void openPhotoWithoutGoldUsesNativePersonPage() throws Exception {
        ActivityController<HomeActivity> c = launchWithoutGold();
        HomeActivity a = c.get();
        c.newIntent(home().putExtra("name", "openPhoto"));
        // With gold mode off, the person tab shows PersonFragmentWithNoGlod instead of
        // PersonWebFragment.
        assertShown(a, PersonFragmentWithNoGlod.class, R.id.person_relative);
        assertPicker(a);
    }

    // ---- helpers ----

    private static Intent home() {
        return new Intent(MyApplication.getMyApplication(), HomeActivity.class);
    }

    private static Intent push(String url) {
        // from and google.message_id mark the extras as a push; type 1 with url picks the target.
        return home().putExtra("from", "1234").putExtra("google.message_id", "m1").putExtra("type", "1").putExtra("url", url);
    }

    private static ActivityController<HomeActivity> launch(Intent intent) {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Drains posted work so the initial tab and the immediate start-up steps are done before
        // any assertion.
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Gold mode off on the server (money status 0), then the start; waits until HomeActivity has the answer. */
    private static ActivityController<HomeActivity> launchWithoutGold() throws Exception {
        // moneyShow is set before launch so start-up reads 0. The wait below ends once isShowMoney
        // has turned false.
        ServerStandIn.get().moneyShow = 0;
        ActivityController<HomeActivity> c = launch(home());
        Field gold = HomeActivity.class.getDeclaredField("isShowMoney");
        gold.setAccessible(true);
        waitFor(() -> !gold.getBoolean(c.get()));
        return c;
    }

    private static void click(HomeActivity a, int id) {
        a.findViewById(id).performClick();
        // A tab click posts fragment work, so the looper is drained before the state is read.
        ShadowLooper.idleMainLooper();
    }

    private static ExitApplicationDialog back(HomeActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        ExitApplicationDialog d = shown(a, ExitApplicationDialog.class);
        assertNotNull(d);
        return d;
    }

    /**
     * Exactly one unhidden fragment in home_content, of the given type, and only the tab view
     * matching tab is selected.
     */
    private static void assertShown(HomeActivity a, Class<? extends Fragment> type, int tab) {
        List<Fragment> visible = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.home_content && !f.isHidden()) {
                visible.add(f);
            }
        }
        assertEquals(1, visible.size());
        assertTrue(type.isInstance(visible.get(0)));
        for (int id : new int[]{R.id.home_relative, R.id.shelf_relative, R.id.find_relative, R.id.person_relative}) {
            assertEquals(id == tab, a.findViewById(id).isSelected());
        }
    }

    private static Intent assertPicker(HomeActivity a) {
        Intent pick = next(a, Object.class);
        assertTrue(Intent.ACTION_PICK.equals(pick.getAction()) || Intent.ACTION_GET_CONTENT.equals(pick.getAction()));
        assertEquals("image/*", pick.getType());
        return pick;
    }

    /** The next started activity aimed at target (Object: any), skipping others; null if none. */
    private static Intent next(HomeActivity a, Class<?> target) {
        // Each call removes an intent from the queue, so intents skipped here are gone for later
        // calls.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (target == Object.class || (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName()))) {
                return i;
            }
        }
        return null;
    }

    /** The showing dialog of that type owned by a (an earlier test's activity may still get late answers). */
    private static <T extends Dialog> T shown(HomeActivity a, Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // Unwraps ContextWrapper layers, such as a theme wrapper around the activity, until it
            // reaches a or a non-wrapper.
            while (c != a && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // Requires an exact class match, so a subclass of type does not count.
            if (d.getClass() == type && d.isShowing() && c == a) {
                return type.cast(d);
            }
        }
        return null;
    }

    /** Started on a mobile network: the update offer comes first; the user declines it. */
    private static void declineUpdate(HomeActivity a) {
        waitFor(() -> shown(a, UpdateMessageDialog.class) != null);
        shown(a, UpdateMessageDialog.class).findViewById(R.id.confirm_cancel).performClick();
    }

    private static void clip(String text) {
        ClipboardManager cm = (ClipboardManager) MyApplication.getMyApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", text));
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getMyApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network, so the app sees a connected Wi-Fi or mobile network as
        // chosen.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private static boolean requested(String part) {
        return countRequests(part) > 0;
    }

    /**
     * Counts substring matches over all recorded requests, so app/activate also matches
     * app/activate?imei=....
     */
    private static int countRequests(String part) {
        int n = 0;
        for (String r : ServerStandIn.get().requests()) {
            if (r.contains(part)) {
                n++;
            }
        }
        return n;
    }
}
