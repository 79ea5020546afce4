package cn.fenlanix.hw01.api;

import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.utils.HttpUtils;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitWithGsonHelper {
    private static volatile GsonApi service;

    public static GsonApi getService() {
        if (service == null) {
            synchronized (RetrofitWithGsonHelper.class) {
                if (service == null) {
                    service = new Retrofit.Builder()
                            .baseUrl(Constant.API_BASE_URL)
                            .client(HttpUtils.getOkhttpClick())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(GsonApi.class);
                }
            }
        }
        return service;
    }
}
