package cn.fenlanix.hw01;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.server.ServerStandIn;
import cn.fenlanix.hw01.tools.Tools;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start and the tests share: the server stand-in, the billing stand-in, waiting, visible texts.
 * Tests extend it: the server starts before the app's classes load, and each test begins with a fresh
 * server state and with the app's process-wide singletons forgotten (Robolectric gives each test a new
 * Application, but not new static fields).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @BeforeClass
    public static void startServerStandIn() {
        startServer();
    }

    @Before
    public void freshProcess() throws Exception {
        ServerStandIn.get().reset();
        forget("cn.fenlanix.hw01.db.DbSeeionHelper", "instance", null);
        forget("cn.fenlanix.hw01.utils.ACache", "instance", null);
        forget("cn.fenlanix.hw01.utils.SharedPreferencesUtil", "instance", null);
        forget("cn.fenlanix.hw01.offline.OfflineUtils", "instance", null);
        forget("cn.fenlanix.hw01.utils.ChapterAdUtils", "chapterAdUtils", null);
        registerBilling();
    }

    /**
     * MyApplication starts WorkManager with each test's Application: once the test's answers have run, close and
     * forget it.
     */
    @After
    public void forgetWorkManager() throws Exception {
        letAnswersRun();
        WorkManagerImpl work = WorkManagerImpl.getInstance();
        if (work != null) {
            work.getWorkDatabase().close();
        }
        forget("androidx.work.impl.WorkManagerImpl", "sDefaultInstance", null);
        forget("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", null);
    }

    /**
     * Runs the main looper until the server stand-in has had no new request for 200 ms (5 s at most): an answer
     * that arrived while Robolectric sets up the next test would run there before that test has an Application.
     */
    private static void letAnswersRun() throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        for (int seen = -1, quiet = 0; quiet < 4 && System.nanoTime() < end; ) {
            ShadowLooper.idleMainLooper();
            int now = ServerStandIn.get().requests().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
            Thread.sleep(50);
        }
    }

    private static void forget(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The host's part of Google Play: the billing stand-in answers the billing intent. */
    public static void registerBilling() {
        Application app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn billing = Robolectric.buildService(BillingServiceStandIn.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                billing.onBind(null));
    }

    /** Runs the main looper (and waits for background threads) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                if (System.nanoTime() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers this device on the server stand-in (Tools.autoRegister) and returns its user once the app has it. */
    public static ServerStandIn.User register() {
        Tools.autoRegister();
        MyApplication app = MyApplication.getMyApplication();
        waitFor(() -> app.getUserEntity(app).usercode != null && !app.getUserEntity(app).usercode.isEmpty());
        return ServerStandIn.get().user(app.getUserEntity(app).usercode);
    }

    /** A solid picture of this colour in the gallery: its content:// address, which answers a PNG. */
    public static Uri galleryPicture(int colour) {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/" + Integer.toHexString(colour));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Texts of the TextViews the user sees under root. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /** Starts the server stand-in once and points the app's host setting at it. */
    public static String startServer() {
        return ServerStandIn.start();
    }
}
