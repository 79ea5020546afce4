package cn.fenlanix.hw01;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (this workplace's Android host): the server stand-in on 127.0.0.1,
 * the billing stand-in, MyApplication, then the manifest's launcher activity; prints the first screen's
 * visible texts. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void server() {
        System.out.println("server stand-in: " + AppTestSupport.startServer());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppTestSupport.registerBilling();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        Activity first = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), main).setup().get();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("first screen: " + first.getClass().getName());
        for (String text : AppTestSupport.visibleTexts(first.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
