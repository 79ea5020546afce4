/*
 * Provides the lazily created StringApi proxy, whose replies arrive as raw strings through the
 * scalars converter, and the package-level create factory that both Gson helpers also call. Every
 * proxy made here shares the same base URL, the OkHttp client from HttpUtils and the RxJava2 call
 * adapter.
 */
package cn.fenlanix.hw01.api;

import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.utils.HttpUtils;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitWithStringHelper {
    private static volatile StringApi service;

    public static StringApi getService() {
        if (service == null) {
            synchronized (RetrofitWithStringHelper.class) {
                if (service == null) {
                    service = create(StringApi.class, ScalarsConverterFactory.create());
                }
            }
        }
        return service;
    }

    /** 接口地址 + 共用的OkHttpClient + RxJava2 */
    static <T> T create(Class<T> api, Converter.Factory converter) {
        // A fresh Retrofit is built on each call; each helper keeps the returned proxy in its own
        // volatile field.
        return new Retrofit.Builder()
                .baseUrl(Constant.API_BASE_URL)
                .client(HttpUtils.getOkhttpClick())
                .addConverterFactory(converter)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(api);
    }
}
