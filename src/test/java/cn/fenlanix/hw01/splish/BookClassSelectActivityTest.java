/*
 * Covers the first screen: the launcher activity resolved from the manifest, and the boy/girl
 * choice on BookClassSelectActivity. After clicking one panel, choose() checks, in order: the
 * saved sex flag and class ids; that nothing starts before the 400 ms delay; the panel visibility
 * after it; HomeActivity started with the chooser finishing; and the default books written to the
 * shelf in the background.
 */
package cn.fenlanix.hw01.splish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.db.BookShelf;
import cn.fenlanix.hw01.ui.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start (MyApplication, then the manifest's launcher): launcherShowsBoyAndGirlPanels.
 * Boy/girl choice (flags, fade, default books, HomeActivity after 400 ms):
 * choosingBoySavesFlagsImportsHisBooksAndOpensHome, choosingGirlSavesFlagsImportsHerBooksAndOpensHome.
 */
public class BookClassSelectActivityTest extends AppTestSupport {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsBoyAndGirlPanels() throws Exception {
        // Resolves the launcher as the system would, so a change to the manifest's launcher entry
        // shows up here.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The class is loaded by the name in the resolved activity info, and setup() takes it
        // through resume.
        Activity first = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), main).setup().get();

        assertTrue(first instanceof BookClassSelectActivity);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Exactly the two panel labels must be visible, in this order.
        assertEquals(java.util.Arrays.asList("男生", "女生"), AppTestSupport.visibleTexts(first.getWindow().getDecorView()));
    }

    @Test
    public void choosingBoySavesFlagsImportsHisBooksAndOpensHome() {
        choose(R.id.boy_select, R.id.girl_select, "nan", "1,3", "2001", "2002");
    }

    @Test
    public void choosingGirlSavesFlagsImportsHerBooksAndOpensHome() {
        choose(R.id.girl_select, R.id.boy_select, "nv", "9,8", "1001", "1002");
    }

    /**
     * panel is clicked and stays visible while other becomes INVISIBLE. books holds the ids
     * expected on the shelf; they are compared as a set after a size check, so order does not
     * matter.
     */
    private static void choose(int panel, int other, String sex, String classIds, String... books) {
        BookClassSelectActivity a = Robolectric.buildActivity(BookClassSelectActivity.class).setup().get();
        a.findViewById(panel).performClick();

        MyApplication app = MyApplication.getMyApplication();
        assertEquals(sex, app.getSexFlag(app));
        assertEquals(classIds, app.getSharedPreferences("select_class_id_file", Context.MODE_PRIVATE).getString("select_class_id", null));
        // Nothing starts at click time; HomeActivity starts only once the 400 ms delay elapses.
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, a.findViewById(other).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(panel).getVisibility());
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Books are imported asynchronously, so the shelf is polled until its size matches.
        waitFor(() -> shelfIds().size() == books.length);
        assertEquals(new HashSet<>(Arrays.asList(books)), new HashSet<>(shelfIds()));
    }

    private static List<String> shelfIds() {
        List<String> ids = new ArrayList<>();
        for (BookShelf b : DbSeeionHelper.getInstance().getAllBookShelf()) {
            // String.valueOf lets the numeric book id compare with the string arguments.
            ids.add(String.valueOf(b.getBookid()));
        }
        return ids;
    }
}
