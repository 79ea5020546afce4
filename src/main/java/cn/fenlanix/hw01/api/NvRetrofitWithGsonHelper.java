/*
 * Lazily builds one shared NvApi proxy with the Gson converter, using double-checked locking on
 * the volatile field so concurrent first callers create it only once.
 */
package cn.fenlanix.hw01.api;

import retrofit2.converter.gson.GsonConverterFactory;

public class NvRetrofitWithGsonHelper {
    private static volatile NvApi service;

    public static NvApi getService() {
        if (service == null) {
            synchronized (NvRetrofitWithGsonHelper.class) {
                if (service == null) {
                    service = RetrofitWithStringHelper.create(NvApi.class, GsonConverterFactory.create());
                }
            }
        }
        return service;
    }
}
