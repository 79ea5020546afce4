package cn.fenlanix.hw01.api;

import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.utils.HttpUtils;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NvRetrofitWithGsonHelper {
    private static volatile NvApi service;

    public static NvApi getService() {
        if (service == null) {
            synchronized (NvRetrofitWithGsonHelper.class) {
                if (service == null) {
                    service = new Retrofit.Builder()
                            .baseUrl(Constant.API_BASE_URL)
                            .client(HttpUtils.getOkhttpClick())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(NvApi.class);
                }
            }
        }
        return service;
    }
}
