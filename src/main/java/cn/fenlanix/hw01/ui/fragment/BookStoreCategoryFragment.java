/*
 * Shows one list of book categories for an audience value read from the "sex" argument, with
 * pull-to-refresh and an optional banner ad above it. initView builds the views and hands the
 * adapter a list that is shared and later refilled in place; initData then picks a data source.
 * When online it first tries the ACache entry on a worker thread and falls back to the presenter,
 * and when offline it parses a JSON file bundled in assets. Every successful load ends in
 * getRListmodulesSuccess on the UI thread; getError retries from the cache or shows the error
 * stub. The banner, flow and shop callbacks are left empty.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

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
import cn.fenlanix.hw01.ui.adapter.BookStoreCategoryFragmentAdapter;
import cn.fenlanix.hw01.ui.presenter.ListmodulesPresenter;
import cn.fenlanix.hw01.ui.view.ListmodulesView;
import cn.fenlanix.hw01.utils.ACache;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.MyToast;
import cn.fenlanix.hw01.utils.NetWorkUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BookStoreCategoryFragment extends BaseLazyFragment<ListmodulesPresenter> implements ListmodulesView.View {
    private RecyclerView recycler_view;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * The adapter holds this same list object, so each refill clears it and adds into it rather
     * than assigning a new list, then notifies the adapter.
     */
    private List<ListmodulesBean.DataBean.ContentBean> data;
    private BookStoreCategoryFragmentAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private ViewStub viewStub;
    private AdView mAdView;
    private RelativeLayout ad_view_group;
    /**
     * Audience key that selects the cache key suffix, the offline asset file and the presenter
     * parameter.
     */
    private  String sex;
    @Override
    protected int setLayoutId() {
        return R.layout.bookstorecategory_fragment;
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
        // A missing or empty argument becomes "nv", so every later comparison with "nv" takes that
        // branch.
        if(TextUtils.isEmpty(sex)){
            sex="nv";
        }
        onVisible();
        ad_view_group = getView(R.id.ad_view_group);
        mSwipeRefresh = getView(R.id.swipe_refresh_layout);
        recycler_view = getView(R.id.recycler_view);
        viewStub = getView(R.id.base_loading_error_viewstub_a);
        // The stub is inflated only once here; later code only toggles its visibility, because a
        // ViewStub that has already been inflated throws when inflated again.
        viewStub.inflate();
        data = new ArrayList<>();
        // The adapter receives both the shared list and the audience key.
        adapter = new BookStoreCategoryFragmentAdapter(getContext(),data,sex);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setAdapter(adapter);
        // 刷新设置
        mSwipeRefresh.setRefreshing(true);
        mSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner is cleared through the 500 ms delayed helper. When
                // online, the spinner is stopped later by getRListmodulesSuccess or getError.
                if(!NetWorkUtils.isNetworkConnected(getContext())){
                    setSwipeRefreshState(false);
                }else {
                    mPresenter.getlistmodulesWithNewWithSex("category",sex);
                }
            }
        });

    }

    /**
     * Initializes the Mobile Ads SDK, then builds a full-width, auto-height banner only when a
     * class_ad_id is stored in the gdt_ad_info preferences. An empty id leaves mAdView null, and
     * onDestroyView checks for that.
     */
    private void loadAdView(){
        ad_view_group = getView(R.id.ad_view_group);
        //在调用SDK组件前需要先初始化SDK
        MobileAds.initialize(getContext(),"YOUR_ADMOB_APP_ID");
        // 加载广告
        String class_ad_id = MyApplication.getMyApplication().
                getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE).
                getString("class_ad_id","");
        if(!TextUtils.isEmpty(class_ad_id)){
            mAdView = new AdView(getContext());
            mAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
            mAdView.setAdUnitId(class_ad_id);
            AdRequest request = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            mAdView.loadAd(request);
            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("谷歌广告加载成功","谷歌广告加载成功");
                    try {
                        // Removing all children first detaches mAdView from the group, so adding
                        // it again on a later onAdLoaded does not fail with "already has a
                        // parent". Any other failure is only logged.
                        ad_view_group.removeAllViews();
                        ad_view_group.addView(mAdView);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // The error code is only logged, and the ad group stays as it was.
                    Log.e("谷歌广告加载失败","错误码："+i);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        }
    }

    /**
     * 设置刷新状态
     */
    private void setSwipeRefreshState(final boolean refreshState) {
        // Applies the state after 500 ms, and only if a refresh is still showing. A call with
        // false on an idle layout therefore does nothing, and a call with true never starts a
        // refresh.
        mSwipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefresh.isRefreshing()) {
                    mSwipeRefresh.setRefreshing(refreshState);
                }
            }
        }, 500);
    }

    @Override
    public void onDestroyView() {
        // mAdView is null when no ad id was stored. Destroying it before the base teardown
        // releases the banner along with the view.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Shows the loading view and requests the ad before choosing between the cache, the
        // network and the bundled assets.
        showLoadView(1);
        loadAdView();
        if(NetWorkUtils.isNetworkConnected(getContext())){
            try {
                GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL){
                    @Override
                    public void run() {
                        super.run();
                        // Cache key example: sex "nv" gives "store_categoryfalse", and any other
                        // value gives "store_categorytrue". getError reads the same key.
                        String cacheJson = ACache.get(MyApplication.getMyApplication()).getAsString("store_category"+("nv".equals(sex)?"false":"true"));
                        if(!TextUtils.isEmpty(cacheJson)){
                            final ListmodulesBean listmodulesBean = new Gson().fromJson(cacheJson, ListmodulesBean.class);
                            // Parsing runs on the worker thread, and only the result is posted to
                            // the UI thread. A null parse result counts as a cache miss and goes
                            // to the presenter.
                            AppUtils.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    if(listmodulesBean!=null){
                                        getRListmodulesSuccess(listmodulesBean);
                                    }else {
                                        mPresenter.getlistmodulesWithNewWithSex("category",sex);
                                    }
                                }
                            });
                        }else {
                            AppUtils.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    mPresenter.getlistmodulesWithNewWithSex("category",sex);
                                }
                            });
                        }
                    }
                }, ThreadType.NORMAL_THREAD);
            }catch (Exception e){
                e.printStackTrace();
                // If submitting the task throws, the request goes straight to the presenter on the
                // calling thread.
                mPresenter.getlistmodulesWithNewWithSex("category",sex);
            }
        }else {
            String jsonstr="";
            // "nv" reads category.json and any other value reads categoryboy.json. An empty result
            // from getJson, such as from a missing or unreadable asset, shows the error view.
            if(!"nv".equals(sex)){
                jsonstr=getJson(getContext(),"categoryboy.json");
            }else {
                jsonstr=getJson(getContext(),"category.json");
            }
            if(!TextUtils.isEmpty(jsonstr)){
                getRListmodulesSuccess(new Gson().fromJson(jsonstr, ListmodulesBean.class));
            }else {
                showloadErrorView();
            }
        }
    }

    @Override
    public void getRListmodulesSuccess(final ListmodulesBean bean) {
        // A null bean is ignored, and the spinner and views are left unchanged.
        if(bean==null){
            return;
        }
        // The UI update is posted to the UI thread, so this method can be called from the
        // presenter's callbacks as well as from code already on the UI thread.
        AppUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(false);
                viewStub.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                data.clear();
                try {
                    // Only the first DataBean's content is shown. If data is null or empty, the
                    // exception is logged and the cleared list stays empty, so old items are not
                    // kept.
                    data.addAll(bean.getData().get(0).getContent());
                }catch (Exception e){
                    e.printStackTrace();
                }
                setSwipeRefreshState(false);
                adapter.notifyDataSetChanged();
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
    public void getError() {
        // The cache is read before posting, using the same key scheme as initData.
        final String cacheJson = ACache.get(MyApplication.getMyApplication()).getAsString("store_category"+("nv".equals(sex)?"false":"true"));
        AppUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(false);
                if(!TextUtils.isEmpty(cacheJson)){
                    viewStub.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                    ListmodulesBean listmodulesBean = new Gson().fromJson(cacheJson, ListmodulesBean.class);
                    // Only a bean with non-null data is passed on. That call posts again and
                    // refreshes the list on a later UI pass.
                    if(listmodulesBean!=null&&listmodulesBean.getData()!=null)
                    getRListmodulesSuccess(listmodulesBean);
                }else {
                    // With no cached copy, the error stub replaces the list.
                    viewStub.setVisibility(View.VISIBLE);
                    recycler_view.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void dissmissLoading() {
        // The base class swaps the loading view for the content.
        showContextView();
    }

    @Override
    public void showToast(String message) {
        MyToast.showShortToast(MyApplication.getMyApplication(),message);
    }

    /**
     * 读取assets中json文件的内容，读取失败时返回空字符串
     */
    public static String getJson(Context context, String fileName) {
        // Lines are appended without separators, so the result is the file's text with line breaks
        // removed. try-with-resources closes the reader and the asset stream.
        StringBuilder stringBuilder = new StringBuilder();
        //获得assets资源管理器
        AssetManager assetManager = context.getAssets();
        //使用IO流读取json文件内容
        try (BufferedReader bufferedReader =
                     new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Partial text read before an IOException is discarded, so callers receive an empty
            // string and treat it as a failure.
            stringBuilder.delete(0, stringBuilder.length());
        }
        return stringBuilder.toString().trim();
    }
}
