/*
 * Declares Retrofit endpoints whose JSON replies are mapped onto entity classes; each call returns
 * an RxJava Single that emits one parsed response or an error. Paths are relative to the base URL
 * set in RetrofitWithStringHelper.create, and RetrofitWithGsonHelper supplies the Gson converter.
 */
package cn.fenlanix.hw01.api;

import cn.fenlanix.hw01.entity.Advertises;
import cn.fenlanix.hw01.entity.BookEntity;
import cn.fenlanix.hw01.entity.BookOrderEntity;
import cn.fenlanix.hw01.entity.MoneyStatus;
import cn.fenlanix.hw01.entity.OtherLoginResponse;
import cn.fenlanix.hw01.entity.UploadIconEntity;
import cn.fenlanix.hw01.entity.VersionEntity;
import io.reactivex.Single;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 由Gson解析的接口
 */
public interface GsonApi {

    @GET("login/facebook")
    Single<OtherLoginResponse> loginByFaceBook(@Query("fbuid") String fbUserId);

    /**
     * Sends the image address as a url query parameter on a GET, unlike uploadImage, which posts
     * the raw request body.
     */
    @GET("user/icon")
    Single<UploadIconEntity> uploadUrl(@Query("url") String urlStr);

    /** 上传图片，avatar 为服务器保存后的地址 */
    @POST("user/upload")
    Single<UploadIconEntity> uploadImage(@Body RequestBody image);

    @GET("book/info")
    Single<BookEntity> getBookInfo(@Query("bookid") String bookId);

    @GET("download/order")
    Single<BookOrderEntity> getBookOrder(@Query("bookid") String bookId);

    @GET("ad/config")
    Single<Advertises> getadvertises();

    @GET("app/moneystatus")
    Single<MoneyStatus> getMoneyStatus();

    @GET("app/version")
    Single<VersionEntity> requestVersion();
}
