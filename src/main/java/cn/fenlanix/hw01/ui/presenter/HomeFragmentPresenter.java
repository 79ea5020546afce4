/*
 * Fetches the home banner through NvRetrofitWithGsonHelper and passes it to the attached view; the
 * request is registered with addDisposable, and errors are only printed.
 */
package cn.fenlanix.hw01.ui.presenter;

import cn.fenlanix.hw01.api.NvRetrofitWithGsonHelper;
import cn.fenlanix.hw01.base.RxPresenter;
import cn.fenlanix.hw01.ui.view.HomeFragmentView;
import cn.fenlanix.hw01.utils.RxUtil;

/**
 * 书城首页P：轮播图
 */
public class HomeFragmentPresenter extends RxPresenter<HomeFragmentView.View> implements HomeFragmentView.Presenter<HomeFragmentView.View> {

    @Override
    public void getBanner() {
        addDisposable(NvRetrofitWithGsonHelper.getService().getHomeBanner()
                .compose(RxUtil::toSimpleSingle)
                .subscribe(bean -> {
                    if (mView != null) {
                        // mView is checked when the result arrives because the view may detach
                        // while the request runs.
                        mView.getBannerSuccess(bean);
                    }
                }, Throwable::printStackTrace));
    }
}
