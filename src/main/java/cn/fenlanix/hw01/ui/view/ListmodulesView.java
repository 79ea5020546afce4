/*
 * Contract for bookstore module screens: View receives module, banner, shop and feed data plus
 * error and loading signals, and Presenter lists the matching requests.
 */
package cn.fenlanix.hw01.ui.view;

import cn.fenlanix.hw01.entity.BannerBean;
import cn.fenlanix.hw01.entity.FlowBooksEntity;
import cn.fenlanix.hw01.entity.ListmodulesBean;
import cn.fenlanix.hw01.entity.ShopDataBean;

/**
 * 书城栏目契约
 */
public interface ListmodulesView {

    interface View {
        /** 栏目数据（可能不在主线程，可为 null） */
        void getRListmodulesSuccess(ListmodulesBean bean);

        void getBannerSuccess(BannerBean bean);

        void getFlowInformationSuccess(FlowBooksEntity entity);

        void getShopSuccess(ShopDataBean bean);

        /** 请求失败：停止加载并回退到缓存 */
        void getError();

        /**
         * ListmodulesPresenter calls this right after getError when a request fails.
         */
        void dissmissLoading();

        void showToast(String msg);
    }

    interface Presenter<T> {
        void getlistmodules(String type);

        void getShopData();

        void getlistmodulesWithNew(String type);

        void getFlowInformation(String tab, String target, String targetId);

        void getBanner();
    }
}
