/*
 * Downloads an update package through the shared OkHttpClient, so the download URL also gets the
 * common query parameters, and opens the file in the system package installer. downLoadFile blocks
 * on network I/O, so it must not run on the main thread.
 */
package cn.fenlanix.hw01.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.fenlanix.hw01.base.Constant;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 安装包更新：下载与安装
 */
public class UpgradeHelper {

    /** 同步下载到 PATH_DATA/updata.apk，失败返回 null */
    public static File downLoadFile(Context context, String url) {
        File dir = new File(Constant.PATH_DATA);
        dir.mkdirs();
        File file = new File(dir, "updata.apk");
        // Bytes go to a .tmp file first and are renamed on completion, so updata.apk only appears
        // once a download has finished.
        File tmp = new File(dir, "updata.apk.tmp");
        try (Response response = HttpUtils.getOkhttpClick().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) return null;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return tmp.renameTo(file) ? file : null;
        } catch (Exception e) {
            Log.e("UpgradeHelper", "download " + url, e);
            // Drops the partial temporary file on any failure.
            tmp.delete();
            return null;
        }
    }

    /** 打开系统安装器 */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // This flag is needed when context is not an Activity, since starting an activity from
        // another kind of context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
