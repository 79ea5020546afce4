/*
 * Drives MyFirebaseMessagingService directly under Robolectric, feeding it RemoteMessage objects
 * built from Bundles. A data-only message must enqueue MyWorker through the real WorkManager and
 * post no notification, and onNewToken must log the token. A message with a notification part must
 * post a notification whose tap PendingIntent leads to book detail, the browser or home, depending
 * on its url data. tapTarget reads that intent back from the shadow NotificationManager.
 */
package cn.fenlanix.hw01.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import cn.fenlanix.hw01.AppTestSupport;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.browser.BrowserActivity;
import cn.fenlanix.hw01.ui.activity.BookDeatailActivity;
import cn.fenlanix.hw01.ui.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: dataMessageRunsWorkerAndTokenIsLogged (data -> MyWorker enqueued; new token logged; MyWorker
 * logs and succeeds); notificationOpensItsTarget (book detail for books/<id>, browser otherwise, home by default).
 */
public class MyFirebaseMessagingServiceTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService fms;

    @Before
    public void service() {
        // A fresh service is built for each test, and create() runs its onCreate before
        // onMessageReceived is called.
        fms = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** A push as FCM delivers it: data pairs, and a notification part when title is given. */
    private static RemoteMessage push(String title, String... data) {
        Bundle b = new Bundle();
        b.putString("from", "sender-1");
        // The varargs are read as key/value pairs, so an odd count would throw
        // ArrayIndexOutOfBoundsException at data[i + 1]. For example, "type","2","msg","hello"
        // gives type=2 and msg=hello.
        for (int i = 0; i < data.length; i += 2) {
            b.putString(data[i], data[i + 1]);
        }
        if (title != null) {
            // gcm.n.e set to 1 marks the bundle as carrying a notification, so getNotification()
            // returns the title and body below. A null title leaves a pure data message.
            b.putString("gcm.n.e", "1");
            b.putString("gcm.notification.title", title);
            b.putString("gcm.notification.body", title + " body");
        }
        return new RemoteMessage(b);
    }

    @Test
    public void dataMessageRunsWorkerAndTokenIsLogged() throws Exception {
        // WorkManager as the app's manifest starts it: no test initialiser
        fms.onMessageReceived(push(null, "type", "2", "msg", "hello"));
        // The worker runs asynchronously, so the test polls until exactly one job tagged with the
        // worker's class name reports SUCCEEDED. WorkManager adds that tag to each request.
        waitFor(() -> {
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
            return work.size() == 1 && work.get(0).getState() == WorkInfo.State.SUCCEEDED;
        });
        assertTrue(ShadowLog.getLogsForTag("MyWorker").stream()
                .anyMatch(l -> l.msg.equals("Performing long running task in scheduled job")));
        // A data-only message must not post any notification.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());

        fms.onNewToken("token-42");
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream()
                .anyMatch(l -> l.msg.equals("Refreshed token: token-42")));
    }

    private Intent tapTarget(RemoteMessage message) {
        fms.onMessageReceived(message);
        // getNotification(0) looks up the untagged notification posted under id 0. Each push
        // replaces it, so the title check below confirms it is the one just posted.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals(message.getNotification().getTitle(), n.extras.getString(Notification.EXTRA_TITLE));
        // The saved Intent is what tapping the notification would launch.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationOpensItsTarget() {
        Intent book = tapTarget(push("新书上架", "type", "1", "url", "books/1003"));
        assertEquals(BookDeatailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(Constant.HOST + "books/1003", book.getStringExtra("book_detail_url"));
        // A second book push must carry its own url in the extra, not the earlier one's.
        Intent next = tapTarget(push("连载更新", "type", "1", "url", "books/2001"));
        assertEquals(Constant.HOST + "books/2001", next.getStringExtra("book_detail_url"));

        // A url that is not of the books/<id> shape goes to BrowserActivity, with Constant.HOST
        // prefixed in go_url.
        Intent web = tapTarget(push("活动", "type", "1", "url", "taskcenter.do"));
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Constant.HOST + "taskcenter.do", web.getStringExtra("go_url"));

        // With no data at all, the tap falls back to HomeActivity.
        Intent home = tapTarget(push("欢迎回来"));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
