/*
 * Lazily builds one shared GsonApi proxy with the Gson converter, using double-checked locking on
 * the volatile field so concurrent first callers create it only once.
 */
package cn.fenlanix.hw01.api;

import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitWithGsonHelper {
    private static volatile GsonApi service;

    public static GsonApi getService() {
        if (service == null) {
            synchronized (RetrofitWithGsonHelper.class) {
                if (service == null) {
                    service = RetrofitWithStringHelper.create(GsonApi.class, GsonConverterFactory.create());
                }
            }
        }
        return service;
    }
}
