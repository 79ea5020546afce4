/*
 * Pairs a banner-fetching presenter method with a view callback that receives the banner result.
 */
package cn.fenlanix.hw01.ui.view;

import cn.fenlanix.hw01.entity.BannerBean;

/**
 * 书城首页（男/女频切换页）契约
 */
public interface HomeFragmentView {

    interface View {
        void getBannerSuccess(BannerBean bean);
    }

    interface Presenter<T> {
        void getBanner();
    }
}
