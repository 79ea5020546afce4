package cn.fenlanix.hw01.splish;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.application.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J0 app start (MyApplication, then the manifest's launcher). */
public class BookClassSelectActivityTest extends AppTestSupport {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsBoyAndGirlPanels() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Activity first = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), main).setup().get();

        assertTrue(first instanceof BookClassSelectActivity);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(java.util.Arrays.asList("男生", "女生"), AppTestSupport.visibleTexts(first.getWindow().getDecorView()));
    }
}
