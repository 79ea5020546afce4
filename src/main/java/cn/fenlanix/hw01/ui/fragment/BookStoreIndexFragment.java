/*
 * Sets up the store index page for the "nv" channel and adds an information flow that loads one
 * category per request. When the modules arrive, the saved comma-separated category ids are split
 * into flowClasses, the page counter resets and the first category is requested. Each time the
 * scroll view reaches its bottom, moreFlow requests the next one until every id has been asked
 * for.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;

import cn.fenlanix.hw01.entity.ListmodulesBean;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.presenter.NvListmodulesPresenter;
import cn.fenlanix.hw01.utils.AppUtils;

/**
 * 书城女生页（"3"）：栏目、轮播首图、推荐、信息流（用户选的分类逐个加载，滑到底加载下一个）
 */
public class BookStoreIndexFragment extends StoreIndexBaseFragment<NvListmodulesPresenter> {
    /**
     * Holds one empty id until modules arrive, so the flow starts from a single unfiltered slot.
     */
    private String[] flowClasses = {""};

    @Override
    protected NvListmodulesPresenter initPresenter() {
        return new NvListmodulesPresenter();
    }

    @Override
    protected String sex() {
        return "nv";
    }

    @Override
    protected String cacheKey() {
        return "store_3nv" + Tools.getLanage();
    }

    @Override
    protected void request() {
        mPresenter.getlistmodules("3");
        mPresenter.getBanner();
        mPresenter.getShopData();
    }

    @Override
    protected void initView() {
        super.initView();
        scrollView().setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            // canScrollVertically(1) returning false means the view is at its bottom.
            if (!v.canScrollVertically(1)) moreFlow();
        });
    }

    /**
     * 栏目到了再从头请求信息流：选书时存的女生分类（"9,8"），没有则不限分类
     */
    @Override
    public void getRListmodulesSuccess(ListmodulesBean bean) {
        super.getRListmodulesSuccess(bean);
        if (bean != null) {
            AppUtils.runOnUI(() -> {
                if (getContext() == null) return;
                // An empty preference splits to {""}, giving one unfiltered request; "9,8" gives
                // two requests, "9" then "8".
                flowClasses = getContext().getSharedPreferences("select_class_id_file", Context.MODE_PRIVATE)
                        .getString("nv_select_class_id", "").split(",");
                flowPage = 0;
                flowLoading = false;
                moreFlow();
            });
        }
    }

    /** 下一页信息流：tab=频道，target="class"，target_id=分类 id */
    private void moreFlow() {
        // Stops once flowPage passes the last id or while flowLoading is set, so repeated bottom
        // scrolls do not start a second request meanwhile.
        if (flowLoading || flowPage >= flowClasses.length || mPresenter == null) return;
        flowLoading = true;
        // Post-increment sends the current id, then advances, e.g. flowPage 0 sends flowClasses[0]
        // and leaves 1; trim drops spaces around ids.
        mPresenter.getFlowInformation(sex(), "class", flowClasses[flowPage++].trim());
    }
}
