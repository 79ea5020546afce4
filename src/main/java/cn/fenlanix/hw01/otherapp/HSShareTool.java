/*
 * Shares content through Android send intents. WebShareUrl sends the page as plain text, and
 * HSShareImage saves a bitmap to the media store and sends that image. Both hand their intent to
 * start, which opens a chooser unless a target package is already set.
 */
package cn.fenlanix.hw01.otherapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import cn.fenlanix.hw01.entity.WebShareEntity;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.MyToast;

/**
 * 分享：没有分享 SDK，用系统分享面板
 */
public class HSShareTool {

    public static void WebShareUrl(WebShareEntity entity, Context context) {
        if (entity == null) return;
        StringBuilder text = new StringBuilder();
        for (String s : new String[]{entity.getTitle(), entity.getContent(), entity.getUrl()}) {
            // The newline goes only between pieces: with a title and url but empty content, the
            // text is the title, a newline, then the url.
            if (!TextUtils.isEmpty(s)) text.append(text.length() == 0 ? "" : "\n").append(s);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, entity.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        // An empty title falls back to the default chooser title.
        start(context, send, TextUtils.isEmpty(entity.getTitle()) ? "分享" : entity.getTitle());
    }

    /** 图片分享：装了目标应用（微信/QQ）就直接发给它，否则弹系统面板 */
    public static void HSShareImage(Context context, SHARE_MEDIA media, Bitmap bitmap) {
        if (bitmap == null) return;
        // insertImage saves the bitmap to the shared image store and returns its content uri as a
        // string, or null on failure.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share", null);
        if (path == null) {
            MyToast.showShortToast(context, "分享失败");
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        // SHARE_MEDIA.QQ selects the first package; every other media value selects the second.
        String pkg = media == SHARE_MEDIA.QQ ? "com.tencent.mobileqq" : "com.tencent.mm";
        // If no activity in that package accepts the intent, the package is cleared so that start
        // shows the chooser instead.
        if (send.setPackage(pkg).resolveActivity(context.getPackageManager()) == null) {
            send.setPackage(null);
        }
        start(context, send, "分享");
    }

    private static void start(Context context, Intent send, String title) {
        Intent intent = send.getPackage() != null ? send : Intent.createChooser(send, title);
        // NEW_TASK is needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.runOnUI(() -> context.startActivity(intent));
    }
}
