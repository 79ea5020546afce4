/*
 * Scheduler helpers meant for Single.compose. One subscribes on the io pool and delivers on the
 * Android main thread. The other only subscribes on a fresh thread, so results arrive on that
 * thread.
 */
package cn.fenlanix.hw01.utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 用法：single.compose(RxUtil::toSimpleSingle)
 */
public class RxUtil {

    /** io 线程请求，主线程回调 */
    public static <T> Single<T> toSimpleSingle(Single<T> upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 新线程请求与回调（回调方自行切回主线程） */
    public static <T> Single<T> toNewThreadSingle(Single<T> upstream) {
        return upstream.subscribeOn(Schedulers.newThread());
    }
}
