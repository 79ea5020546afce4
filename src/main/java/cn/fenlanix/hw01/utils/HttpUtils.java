/*
 * Supplies one shared OkHttpClient whose interceptor adds the app's common query parameters to
 * every request. It also gives a string form of the same parameters for URLs opened elsewhere, and
 * a two-step avatar upload. commonParams is rebuilt on every call from MyApplication's current
 * user, version, channel and language. Requests sent after a login therefore carry the new user
 * code without the client being rebuilt.
 */
package cn.fenlanix.hw01.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.fenlanix.hw01.api.GsonApi;
import cn.fenlanix.hw01.api.RetrofitWithGsonHelper;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.entity.UploadIconEntity;
import cn.fenlanix.hw01.tools.Tools;
import io.reactivex.Single;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * 网络：共用 OkHttpClient，每个请求都带上公共参数（P30 用户码等）
 */
public class HttpUtils {

    private static volatile OkHttpClient client;

    /**
     * Double-checked locking: the volatile field lets the first null check skip the lock once the
     * client exists, and the second check stops two threads that both saw null from building two
     * clients.
     */
    public static OkHttpClient getOkhttpClick() {
        if (client == null) {
            synchronized (HttpUtils.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .addInterceptor(chain -> {
                                HttpUrl url = chain.request().url();
                                HttpUrl.Builder b = url.newBuilder();
                                for (Map.Entry<String, String> e : commonParams().entrySet()) {
                                    // Keys the request already carries are left alone: a URL with
                                    // P30=x keeps x and only gets the other keys appended.
                                    if (url.queryParameter(e.getKey()) == null) {
                                        b.addQueryParameter(e.getKey(), e.getValue());
                                    }
                                }
                                return chain.proceed(chain.request().newBuilder().url(b.build()).build());
                            })
                            .build();
                }
            }
        }
        return client;
    }

    /** 在 url 后追加公共参数；buildP30("") 得到 "?P30=..."（值已编码，不含 '） */
    public static String buildP30(String url) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        // Picks the separator: "a.do" gets "?", "a.do?" or "a.do?x=1&" gets nothing, and
        // "a.do?x=1" gets "&".
        String sep = sb.indexOf("?") < 0 ? "?"
                : (sb.charAt(sb.length() - 1) == '?' || sb.charAt(sb.length() - 1) == '&') ? "" : "&";
        try {
            for (Map.Entry<String, String> e : commonParams().entrySet()) {
                sb.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = "&";
            }
        } catch (UnsupportedEncodingException ignored) {
            // UTF-8 总是可用
        }
        return sb.toString();
    }

    /** 头像：图片以 PNG 上传(user/upload)，再把服务器给的地址设为头像(user/icon)；两处选图共用 */
    public static Single<UploadIconEntity> uploadIcon(Bitmap icon) {
        GsonApi api = RetrofitWithGsonHelper.getService();
        // The PNG compression runs only when the returned Single is subscribed, on whatever
        // scheduler the caller picks.
        return Single.fromCallable(() -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, png);
            return RequestBody.create(MediaType.parse("image/png"), png.toByteArray());
        }).flatMap(api::uploadImage)
                .flatMap(r -> r.getStatus() == 1 ? api.uploadUrl(r.getAvatar()) : Single.just(r));
    }

    private static Map<String, String> commonParams() {
        MyApplication app = MyApplication.getMyApplication();
        // LinkedHashMap keeps insertion order, so the parameters always appear in this order in
        // built URLs.
        Map<String, String> p = new LinkedHashMap<>();
        p.put("P30", nonNull(app.getUserEntity(app).usercode));
        p.put("P27", nonNull(app.mVersionName));
        p.put("P31", app.getSexFlag(app));
        p.put("P34", "zh".equals(Tools.getLanage()) ? "zh-cn" : "zh-tw");
        p.put("P35", nonNull(MyApplication.mChannel));
        p.put("P29", nonNull(app.mClientId));
        p.put("P33", nonNull(app.getP33()));
        return p;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
