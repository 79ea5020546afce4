/*
 * Shows ranking lists in two panes: the left pane lists rankings and the right pane lists the
 * books of the selected ranking, with pull-to-refresh. data holds only the rankings that have
 * content, and data_right holds a copy of one ranking's content that is rebuilt on each left
 * click. initData tries the ACache entry on a worker thread and then the presenter, and skips the
 * network when offline. All results go through getRListmodulesSuccess on the UI thread, and
 * getError falls back to the cache or shows the error stub.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.BaseLazyFragment;
import cn.fenlanix.hw01.entity.BannerBean;
import cn.fenlanix.hw01.entity.FlowBooksEntity;
import cn.fenlanix.hw01.entity.ListmodulesBean;
import cn.fenlanix.hw01.entity.ShopDataBean;
import cn.fenlanix.hw01.thread.GeekThreadManager;
import cn.fenlanix.hw01.thread.ThreadPriority;
import cn.fenlanix.hw01.thread.ThreadType;
import cn.fenlanix.hw01.thread.task.GeekThread;
import cn.fenlanix.hw01.ui.adapter.BookStoreRankFragmentAdapter;
import cn.fenlanix.hw01.ui.adapter.LeftRecyclerAdapter;
import cn.fenlanix.hw01.ui.presenter.ListmodulesPresenter;
import cn.fenlanix.hw01.ui.view.ListmodulesView;
import cn.fenlanix.hw01.utils.ACache;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.EventTool;
import cn.fenlanix.hw01.utils.MyToast;
import cn.fenlanix.hw01.utils.NetWorkUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BookStoreRankFragment extends BaseLazyFragment<ListmodulesPresenter> implements ListmodulesView.View{
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView recycler_left;
    private RecyclerView recycler_right;
    private BookStoreRankFragmentAdapter bookStoreRankFragmentAdapter;
    private LeftRecyclerAdapter leftRecyclerAdapter;
    /**
     * Backing list for the right pane, shared by reference with bookStoreRankFragmentAdapter and
     * refilled in place.
     */
    private List<ListmodulesBean.DataBean.ContentBean> data_right;
    /**
     * Backing list for the left pane. Click positions index into this filtered list, not into the
     * raw bean data.
     */
    private List<ListmodulesBean.DataBean> data;
    private String sex;
    private ViewStub viewStub;

    @Override
    protected int setLayoutId() {
        return R.layout.bookstorerank_fragment;
    }

    @Override
    protected ListmodulesPresenter initPresenter() {
        return new ListmodulesPresenter();
    }
    @Override
    protected void initView() {
        super.initView();
        Bundle arguments = getArguments();
        if(arguments!=null){
            sex=arguments.getString("sex");
        }
        if(TextUtils.isEmpty(sex)){
            sex="nv";
        }
        onVisible();
        mSwipeRefresh = getView(R.id.swipe_refresh_layout);
        recycler_left = getView(R.id.recycler_left);
        recycler_right = getView(R.id.recycler_right);

        // The stub is not inflated here. This class only toggles its visibility.
        viewStub = getView(R.id.base_loading_error_viewstub_a);
        LinearLayoutManager left_layoutManager = new LinearLayoutManager(getContext());
        left_layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_left.setLayoutManager(left_layoutManager);
        LinearLayoutManager right_layoutManager = new LinearLayoutManager(getContext());
        right_layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_right.setLayoutManager(right_layoutManager);
        data = new ArrayList<>();
        leftRecyclerAdapter = new LeftRecyclerAdapter(getContext(),data);
        leftRecyclerAdapter.setItemClickListener(new LeftRecyclerAdapter.LeftListener() {
            @Override
            public void onItemClick(int itempos) {
                // The event name uses a 1-based position: a click on item 0 with sex "nv" records
                // "rank_left_1_nv".
                EventTool.pointCount("rank_left_"+(itempos+1)+"_"+sex);
                leftRecyclerAdapter.getSelectedPosition(itempos);
                // The right list is cleared before copying. A bad index leaves it empty, and the
                // exception is only logged.
                data_right.clear();
                try {
                    data_right.addAll(data.get(itempos).getContent());
                    bookStoreRankFragmentAdapter.notifyDataSetChanged();
                    // Scrolling back to the top keeps the new list from opening at the previous
                    // offset.
                    recycler_right.scrollToPosition(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The click listener above reads data_right only when a click happens, which is after
        // initView has assigned it here.
        data_right = new ArrayList<>();
        bookStoreRankFragmentAdapter = new BookStoreRankFragmentAdapter(getContext(),data_right);
        recycler_left.setAdapter(leftRecyclerAdapter);
        recycler_right.setAdapter(bookStoreRankFragmentAdapter);

        mSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!NetWorkUtils.isNetworkConnected(getContext())){
                    // When offline, the spinner stops at once, and no request is sent.
                    mSwipeRefresh.setRefreshing(false);
                }else {
                    // Hiding the stub before the request clears any earlier error state while
                    // loading.
                    viewStub.setVisibility(View.GONE);
                    mPresenter.getlistmodulesWithSex("ranklists",sex);
                }
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        showLoadView(1);
        mSwipeRefresh.setRefreshing(true);
        try {
            GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
                @Override
                public void run() {
                    super.run();
                    // Cache key example: sex "nv" gives "store_ranklistsfalse", and any other
                    // value gives "store_rankliststrue". getError uses the same key.
                    String cacheJson = ACache.get(MyApplication.getMyApplication()).getAsString("store_ranklists"+("nv".equals(sex)?"false":"true"));
                    if(!TextUtils.isEmpty(cacheJson)){
                        final ListmodulesBean listmodulesBean = new Gson().fromJson(cacheJson, ListmodulesBean.class);
                        AppUtils.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if(listmodulesBean!=null){
                                    getRListmodulesSuccess(listmodulesBean);
                                }else {
                                    // If the cached text fails to parse and there is no network,
                                    // the content view is shown with whatever lists it already
                                    // holds, and the spinner is stopped.
                                    if(NetWorkUtils.isNetworkConnected(getContext())){
                                        mPresenter.getlistmodulesWithSex("ranklists",sex);
                                    }else {
                                        showContextView();
                                        mSwipeRefresh.setRefreshing(false);
                                    }
                                }
                            }
                        });
                    }else {
                        AppUtils.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if(NetWorkUtils.isNetworkConnected(getContext())){
                                    mPresenter.getlistmodulesWithSex("ranklists",sex);
                                }else {
                                    // With no cache and no network, the error stub is shown on top
                                    // of the content view.
                                    viewStub.setVisibility(View.VISIBLE);
                                    showContextView();
                                    mSwipeRefresh.setRefreshing(false);
                                }
                            }
                        });
                    }
                }
            }, ThreadType.NORMAL_THREAD);
        }catch (Exception e){
            e.printStackTrace();
            // If submitting the task throws, the network-or-offline choice is made directly on the
            // calling thread.
            if(NetWorkUtils.isNetworkConnected(getContext())){
                mPresenter.getlistmodulesWithSex("ranklists",sex);
            }else {
                showContextView();
                mSwipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void getRListmodulesSuccess(final ListmodulesBean bean) {
        // A null bean is ignored, and the spinner and views are left unchanged.
        if(bean==null){
            return;
        }
        AppUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(false);
                viewStub.setVisibility(View.GONE);
                recycler_left.setVisibility(View.VISIBLE);
                recycler_right.setVisibility(View.VISIBLE);
                data.clear();
                data_right.clear();
                // 只保留有内容的榜单
                for(int i=0;i<bean.getData().size();i++){
                    if(bean.getData().get(i).getContent()!=null&&bean.getData().get(i).getContent().size()>0){
                        data.add(bean.getData().get(i));
                    }
                }
                try {
                    // The right pane starts with the first kept ranking. If no ranking has
                    // content, the IndexOutOfBoundsException is logged and both panes stay empty.
                    data_right.addAll(data.get(0).getContent());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Both adapters are notified after both lists are rebuilt, so the two panes match.
                bookStoreRankFragmentAdapter.notifyDataSetChanged();
                leftRecyclerAdapter.notifyDataSetChanged();
                showContextView();
            }
        });
    }

    @Override
    public void getBannerSuccess(BannerBean bean) {

    }

    @Override
    public void getFlowInformationSuccess(FlowBooksEntity bean) {

    }

    @Override
    public void getShopSuccess(ShopDataBean bean) {

    }

    @Override
    public void dissmissLoading() {
        showContextView();
    }

    @Override
    public void showToast(String message) {
        MyToast.showShortToast(MyApplication.getMyApplication(),message);
    }

    @Override
    public void getError() {
        final String cacheJson = ACache.get(MyApplication.getMyApplication()).getAsString("store_ranklists"+("nv".equals(sex)?"false":"true"));
        AppUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                // The spinner stops whether or not a cached copy exists.
                mSwipeRefresh.setRefreshing(false);
                if(!TextUtils.isEmpty(cacheJson)){
                    viewStub.setVisibility(View.GONE);
                    recycler_left.setVisibility(View.VISIBLE);
                    recycler_right.setVisibility(View.VISIBLE);
                    ListmodulesBean listmodulesBean = new Gson().fromJson(cacheJson, ListmodulesBean.class);
                    // A parsed cache copy goes through the normal success path, which posts again
                    // and rebuilds both panes.
                    if(listmodulesBean!=null){
                        getRListmodulesSuccess(listmodulesBean);
                    }
                }else {
                    // With no cached copy, both panes are hidden and the error stub is shown.
                    viewStub.setVisibility(View.VISIBLE);
                    recycler_left.setVisibility(View.GONE);
                    recycler_right.setVisibility(View.GONE);
                }

            }
        });
    }
}
