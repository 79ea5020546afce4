/*
 * Declares the book-store endpoints, parsed by Gson and obtained through NvRetrofitWithGsonHelper,
 * each returning a Single that emits one response or an error.
 */
package cn.fenlanix.hw01.api;

import cn.fenlanix.hw01.entity.BannerBean;
import cn.fenlanix.hw01.entity.FlowBooksEntity;
import cn.fenlanix.hw01.entity.ListmodulesBean;
import cn.fenlanix.hw01.entity.ShopDataBean;
import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 书城接口
 */
public interface NvApi {

    @GET("store/modules")
    Single<ListmodulesBean> getListmodules(@Query("type") String type);

    /**
     * Same path as getListmodules plus a sex filter; Retrofit leaves a null query value out of the
     * URL, so passing null sends the same request as the plain variant.
     */
    @GET("store/modules")
    Single<ListmodulesBean> getListmodulesWithSex(@Query("type") String type, @Query("sex") String sex);

    @GET("store/modulesnew")
    Single<ListmodulesBean> getlistmodulesWithNew(@Query("type") String type);

    @GET("store/modulesnew")
    Single<ListmodulesBean> getlistmodulesWithNewWithSex(@Query("type") String type, @Query("sex") String sex);

    @GET("store/shop")
    Single<ShopDataBean> getShopData();

    @GET("store/flow")
    Single<FlowBooksEntity> getFlowInformation(@Query("tab") String tab, @Query("target") String target, @Query("target_id") String targetId);

    @GET("store/banner")
    Single<BannerBean> getHomeBanner();
}
