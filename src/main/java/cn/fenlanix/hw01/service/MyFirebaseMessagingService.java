/*
 * Handles Firebase Cloud Messaging callbacks. For each incoming message, a non-empty data payload
 * enqueues a one-time MyWorker job through WorkManager, and a notification payload becomes a
 * system notification. A message that carries both gets both. The notification's tap target comes
 * from getPendingIntent, which reads the type and url keys of the data map to choose the book
 * detail screen, the in-app browser, the home screen, or no tap action at all. Token refreshes are
 * logged and passed to sendRegistrationToServer.
 */
package cn.fenlanix.hw01.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.browser.BrowserActivity;
import cn.fenlanix.hw01.ui.activity.BookDeatailActivity;
import cn.fenlanix.hw01.ui.activity.HomeActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // The data and notification payloads are checked independently, so one message can trigger
        // both the job and the notification.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            Log.d(TAG, "Message Notification Body: " + notification.getBody());
            // The data map travels with the notification because its keys decide where a tap
            // leads.
            sendNotification(notification.getTitle(), notification.getBody(), remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob() {

        // No constraints or input data are set on the request.
        OneTimeWorkRequest work =
                new OneTimeWorkRequest.Builder(MyWorker.class)
                        .build();
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Does nothing; the token is not sent anywhere.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String title, String messageBody, Map<String, String> data) {

        Log.e(TAG, data.toString());

        // A null Intent means the notification is shown without any tap action.
        Intent intent = getPendingIntent(this, data);
        PendingIntent pendingIntent = null;
        if (intent != null) {
            // Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent only once;
            // FLAG_UPDATE_CURRENT gives it this push's extras, not those of an earlier push.
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Falls back to the app name when the push has no title or an empty one.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);
        /*可能存在一些没有点击事件的通知*/
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 on, a notification posted to a channel that does not exist is not
            // shown, so the channel is created before notify; creating a channel with an id that
            // already exists does not reset the user's settings for it.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // With the fixed id 0, each new push replaces the notification left by the previous one
        // instead of stacking up.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private Intent getPendingIntent(Context context, Map<String, String> data) {
        if (data == null) {
            return null;
        }
        // Any type other than "1", including a missing key, falls through to the home screen.
        String type = data.get("type");
        if ("1".equals(type)) {
            String url = data.get("url");

            // A type "1" push without a usable url gets no tap target at all, unlike the other
            // types.
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            // Relative paths get Constant.HOST prepended; a url that already contains the host
            // anywhere is kept unchanged.
            if (!url.contains(Constant.HOST)) {
                url = Constant.HOST + url;
            }

            Pattern urlPattern = Pattern.compile("books/[0-9]+");
            Matcher urlMatch = urlPattern.matcher(url);
            // find() matches the pattern anywhere in the url. For example, "/books/123" becomes
            // HOST plus "/books/123", which contains "books/123" and opens the book detail screen;
            // "/topic/5" has no match and opens the browser.
            if (urlMatch.find()) {
                Intent intent = new Intent(context, BookDeatailActivity.class);
                intent.putExtra("book_detail_url", url);
                return intent;
            }

            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("go_url", url);
            return intent;
        }
        return new Intent(context, HomeActivity.class);
    }
}
