/*
 * Declares endpoints whose bodies come back as unparsed strings, so callers read the JSON
 * themselves, as DbSeeionHelper.addToDownloadDb does with getChapter. Every method is a GET
 * returning a Single that emits the whole body once, or an error.
 */
package cn.fenlanix.hw01.api;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 返回原始字符串的接口
 */
public interface StringApi {

    @GET("user/register")
    Single<String> register(@Query("uuid") String deviceId);

    @GET("user/info")
    Single<String> checkUserCode();

    @GET("user/msgnum")
    Single<String> getUserMsgNum();

    @GET("user/signin")
    Single<String> newandroidrequest(@Query("uuid") String deviceId);

    @GET("user/viprecharge")
    Single<String> vipRecharge();

    @GET("user/fav")
    Single<String> insertfav(@Query("bookid") String bookId);

    @GET("menu/config")
    Single<String> getmenuconfig(@Query("type") String type);

    @GET("task/all")
    Single<String> taskclientgetall();

    @GET("task/go")
    Single<String> taskgo(@Query("taskid") String taskId);

    @GET("task/reward")
    Single<String> taskgetreward(@Query("taskid") String taskId);

    /**
     * All three values are sent as query parameters; any one passed as null is left out of the
     * URL.
     */
    @GET("task/book")
    Single<String> taskgetbook(@Query("taskid") String taskId, @Query("booktype") String bookType, @Query("bookid") String bookId);

    @GET("download/deduct")
    Single<String> clientDownloadDeuctMoney();

    @GET("bind/wechat")
    Single<String> wechatbind(@Query("code") String code);

    @GET("bind/facebook")
    Single<String> facebookbind(@Query("fbuid") String fbUserId);

    @GET("login/wechat")
    Single<String> getWechatUserinfo(@Query("code") String code, @Query("package_id") String packageId);

    @GET("video/gold")
    Single<String> submitVideoGoldADResult(@Query("uid") String uid);

    @GET("video/vip")
    Single<String> submitVideoResult(@Query("uid") String uid);

    /**
     * The imei parameter carries whatever the caller passes; MyApplication sets its IMEI field to
     * the same value as mDeviceId.
     */
    @GET("app/activate")
    Single<String> gdtAdActivate(@Query("imei") String imei);

    @GET("app/channel")
    Single<String> commitChannel(@Query("channel") String channel);

    @GET("app/exit")
    Single<String> requestExitData();

    @GET("pop/config")
    Single<String> getPopWindowConfig();

    /**
     * The page name is sent as the page query parameter.
     */
    @GET("pop/info")
    Single<String> getPopWindoInfo(@Query("page") String pageName);

    @GET("pop/statistic")
    Single<String> commonWindowStatistic(@Query("action") String action, @Query("type") String type);

    @GET("book/default")
    Single<String> getDefaultBooks(@Query("sex") String sex);

    /**
     * addToDownloadDb calls this with blockingGet on a worker thread and expects JSON with a
     * status field and a data object holding the chapter.
     */
    @GET("book/chapter")
    Single<String> getChapter(@Query("bookid") String bookId, @Query("chapterid") String chapterId);

    @GET("ad/settings")
    Single<String> getAdSettings();

    @GET("offline/router")
    Single<String> getrouter();
}
