/*
 * Fetches the store page's data through the Retrofit service and passes each result to the
 * attached ListmodulesView.View. The two list-module requests serialize a successful bean to JSON
 * with Gson on a GeekThreadManager worker. They cache it in ACache for 86400 seconds under
 * "store_" + type + "nv" + the value of Tools.getLanage(). bookStorePost chains the list-module
 * and flow requests into one ordered stream and records the last received entity of each kind in
 * fields. detachView tears down that stream as well as the disposables.
 */
package cn.fenlanix.hw01.ui.presenter;

import cn.fenlanix.hw01.api.NvRetrofitWithGsonHelper;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.RxPresenter;
import cn.fenlanix.hw01.entity.BannerBean;
import cn.fenlanix.hw01.entity.FlowBooksEntity;
import cn.fenlanix.hw01.entity.ListmodulesBean;
import cn.fenlanix.hw01.entity.ShopDataBean;
import cn.fenlanix.hw01.thread.GeekThreadManager;
import cn.fenlanix.hw01.thread.ThreadPriority;
import cn.fenlanix.hw01.thread.ThreadType;
import cn.fenlanix.hw01.thread.task.GeekThread;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.view.ListmodulesView;
import cn.fenlanix.hw01.utils.ACache;
import cn.fenlanix.hw01.utils.RxUtil;

import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Presenter for the store page modules. Requests go through addDisposable, except bookStorePost,
 * whose Subscription is kept in mBookStoreSub and cancelled by hand.
 */
public class NvListmodulesPresenter extends RxPresenter<ListmodulesView.View> implements ListmodulesView.Presenter<ListmodulesView.View> {
    /**
     * Set in onSubscribe of the latest bookStorePost stream and never cleared, so it can still
     * point at a stream that has already finished when the next bookStorePost or detachView
     * cancels it.
     */
    private Subscription mBookStoreSub; // 异步请求的状态量
    /**
     * Last FlowBooksEntity delivered by bookStorePost; overwritten on each delivery and read only
     * to pass it on to the view.
     */
    private FlowBooksEntity mFlowBooksEntity;
    /**
     * Last ListmodulesBean delivered by bookStorePost, kept the same way as mFlowBooksEntity.
     */
    private ListmodulesBean mListmodulesBean;

    @Override
    public void getlistmodules(String type) {
        // The doOnSuccess step runs before the compose, so the cache write is dispatched as soon
        // as the response arrives, ahead of the view callback. The caching runs on a separate
        // thread, so serialization and disk I/O do not delay delivery to the view.
        addDisposable(
                NvRetrofitWithGsonHelper.getService().getListmodules(type)
                        .doOnSuccess(new Consumer<ListmodulesBean>() {
                            @Override
                            public void accept(final ListmodulesBean listmodulesBean) throws Exception {
                                GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // Serializes the same bean instance that is also handed to
                                        // getRListmodulesSuccess, so the view and this worker can
                                        // read it at the same time.
                                        String result = new Gson().toJson(listmodulesBean);
                                        try {
                                            // 86400 seconds is one day. For example, type "7" with
                                            // a language string "en" gives the key "store_7nven".
                                            // Any cache failure is printed and dropped, so it
                                            // never affects the result shown.
                                            ACache.get(MyApplication.getMyApplication()).put("store_" + type + "nv" + Tools.getLanage(), result, 86400);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, ThreadType.NORMAL_THREAD);
                            }
                        })
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(bean -> mView.getRListmodulesSuccess(bean),
                                e -> {
                                    // Errors only dismiss the loading indicator; unlike
                                    // getFlowInformation, the view's getError is not called.
                                    mView.dissmissLoading();
                                    e.printStackTrace();
                                }));
    }

    @Override
    public void getShopData() {
        // The doOnSuccess consumer is empty, so nothing is cached. The chain is composed with
        // toNewThreadSingle instead of toSimpleSingle.
        addDisposable(
                NvRetrofitWithGsonHelper.getService().getShopData()
                        .doOnSuccess(new Consumer<ShopDataBean>() {
                            @Override
                            public void accept(final ShopDataBean shopDataBean) throws Exception {

                            }
                        })
                        .compose(RxUtil::toNewThreadSingle)
                        .subscribe(bean -> mView.getShopSuccess(bean),
                                e -> {
                                    mView.dissmissLoading();
                                    e.printStackTrace();
                                }));
    }


    @Override
    public void getlistmodulesWithNew(String type) {
        // Same flow as getlistmodules but calls the getlistmodulesWithNew endpoint. It writes the
        // same cache key, so whichever of the two succeeds last for a given type and language
        // replaces the other's cached JSON.
        addDisposable(
                NvRetrofitWithGsonHelper.getService().getlistmodulesWithNew(type)
                        .doOnSuccess(new Consumer<ListmodulesBean>() {
                            @Override
                            public void accept(final ListmodulesBean listmodulesBean) throws Exception {
                                GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
                                    @Override
                                    public void run() {
                                        super.run();
                                        String result = new Gson().toJson(listmodulesBean);
                                        try {
                                            // Same one-day key as in getlistmodules: "store_" +
                                            // type + "nv" + language.
                                            ACache.get(MyApplication.getMyApplication()).put("store_" + type + "nv" + Tools.getLanage(), result, 86400);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, ThreadType.NORMAL_THREAD);
                            }
                        })
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(bean -> mView.getRListmodulesSuccess(bean),
                                e -> {
                                    mView.dissmissLoading();
                                    e.printStackTrace();
                                }));
    }

    @Override
    public void getFlowInformation(String tab, String target, String target_id) {
        // Nothing is cached for flow data. On failure the view first gets getError and then
        // dissmissLoading.
        addDisposable(
                NvRetrofitWithGsonHelper.getService().getFlowInformation(tab, target, target_id)
                        .doOnSuccess(new Consumer<FlowBooksEntity>() {
                            @Override
                            public void accept(final FlowBooksEntity flowBooksEntity) throws Exception {

                            }
                        })
                        .compose(RxUtil::toNewThreadSingle)
                        .subscribe(bean -> mView.getFlowInformationSuccess(bean),
                                e -> {
                                    mView.getError();
                                    mView.dissmissLoading();
                                    e.printStackTrace();
                                }));
    }

    /**
     * 书城首页请求
     *
     * @param type:栏目对应的数据
     * @param tab
     * @param target:书籍对应接口的数据
     * @param target_id:对应于targer
     */

    public void bookStorePost(String type, String tab, String target, String target_id) {
        if (mBookStoreSub != null) {
            // Cancelling the previous stream keeps an older response from reaching the view after
            // a newer request has started.
            mBookStoreSub.cancel();// 在发起新的请求前,取消之前未执行的请求
        }
        // Both Singles are created together, but Single.concat subscribes to flowBooks only after
        // listmodules succeeds. So the ListmodulesBean always reaches onNext before the
        // FlowBooksEntity, and a failed list-module call means the flow request is never made.
        Single<FlowBooksEntity> flowBooks = NvRetrofitWithGsonHelper.getService().getFlowInformation(tab, target, target_id);
        Single<ListmodulesBean> listmodules = NvRetrofitWithGsonHelper.getService().getListmodules(type);
        // Only subscribeOn is applied and no observeOn, so this chain itself does not move onNext
        // or onError to the main thread.
        Single.concat(listmodules, flowBooks)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Integer.MAX_VALUE is far more than the two items concat can emit, so
                        // both are delivered without waiting for further requests.
                        s.request(Integer.MAX_VALUE);
                        mBookStoreSub = s;
                    }

                    @Override
                    public void onNext(Object o) {
                        // The Subscriber is typed Object because concat mixes two bean types;
                        // instanceof picks the view callback for each item.
                        if (o instanceof FlowBooksEntity) {
                            mFlowBooksEntity = (FlowBooksEntity) o;
                            if (mView != null)
                                mView.getFlowInformationSuccess(mFlowBooksEntity);
                        }
                        if (o instanceof ListmodulesBean) {
                            mListmodulesBean = (ListmodulesBean) o;
                            if (mView != null) {
                                mView.getRListmodulesSuccess(mListmodulesBean);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failure of either request is reported as getRListmodulesSuccess(null),
                        // so the view has to handle a null bean. This is also reached when the
                        // list modules already arrived and only the flow call failed.
                        mView.getRListmodulesSuccess(null);
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    public void getBanner() {
        // The doOnSuccess consumer is empty and errors are only printed; no loading or error
        // callback reaches the view.
        addDisposable(
                NvRetrofitWithGsonHelper.getService().getHomeBanner()
                        .doOnSuccess(new Consumer<BannerBean>() {
                            @Override
                            public void accept(BannerBean homeBannerBean) throws Exception {
                            }
                        })
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(bean -> mView.getBannerSuccess(bean),
                                throwable -> throwable.printStackTrace()));
    }

    @Override
    public void detachView() {
        // The bookStorePost stream is not registered with addDisposable, so it has to be cancelled
        // here separately after the parent's detach work.
        super.detachView();
        if (mBookStoreSub != null) {
            mBookStoreSub.cancel();
        }
    }
}
