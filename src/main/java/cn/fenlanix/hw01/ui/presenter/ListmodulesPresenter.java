/*
 * Fetches bookstore modules for one channel, caches each result for a day under a key built from
 * type and sex, then hands it to the view. Both public methods only choose the service call and
 * share load(); on error the view gets getError and then dissmissLoading.
 */
package cn.fenlanix.hw01.ui.presenter;

import cn.fenlanix.hw01.api.NvRetrofitWithGsonHelper;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.RxPresenter;
import cn.fenlanix.hw01.entity.ListmodulesBean;
import cn.fenlanix.hw01.ui.view.ListmodulesView;
import cn.fenlanix.hw01.utils.ACache;
import cn.fenlanix.hw01.utils.RxUtil;

import com.google.gson.Gson;

import io.reactivex.Single;

/**
 * 按频道（sex：nan/nv）取书城栏目，缓存键 "store_"+type+("nv"?"false":"true")，一天
 */
public class ListmodulesPresenter extends RxPresenter<ListmodulesView.View> {

    /** 分类页（"category"） */
    public void getlistmodulesWithNewWithSex(String type, String sex) {
        load(NvRetrofitWithGsonHelper.getService().getlistmodulesWithNewWithSex(type, sex), type, sex);
    }

    /** 排行页（"ranklists"） */
    public void getlistmodulesWithSex(String type, String sex) {
        load(NvRetrofitWithGsonHelper.getService().getListmodulesWithSex(type, sex), type, sex);
    }

    private void load(Single<ListmodulesBean> call, String type, String sex) {
        // Any sex other than "nv" maps to "true": type "ranklists" with "nan" gives
        // "store_ranklists" + "true", and with "nv" gives "store_ranklists" + "false".
        final String key = "store_" + type + ("nv".equals(sex) ? "false" : "true");
        addDisposable(call
                .doOnSuccess(bean -> {
                    // 在 io 线程写缓存，先于界面回调
                    try {
                        // 86400 seconds is one day; a failed cache write is logged and the view
                        // callback still runs.
                        ACache.get(MyApplication.getMyApplication()).put(key, new Gson().toJson(bean), 86400);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .compose(RxUtil::toSimpleSingle)
                .subscribe(bean -> {
                    if (mView != null) {
                        mView.getRListmodulesSuccess(bean);
                    }
                }, e -> {
                    e.printStackTrace();
                    if (mView != null) {
                        mView.getError();
                        mView.dissmissLoading();
                    }
                }));
    }
}
