/*
 * Builds the bookstore home screen shared by both channels, with three tabs: a featured feed
 * inside a SwipeRefreshLayout, and rank and category child fragments stacked over it. initView
 * creates a banner image and three vertical sections (modules, shop, flow) in the content column,
 * then selects tab 0. initData calls load, which first renders modules cached in ACache under
 * cacheKey() and then starts the spinner and calls request(). Subclasses supply sex(), cacheKey()
 * and request(). Presenter callbacks go through ui(), which posts to the main thread and drops the
 * work once onDestroyView has nulled refresh or the fragment is detached.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.BaseLazyFragment;
import cn.fenlanix.hw01.base.RxPresenter;
import cn.fenlanix.hw01.entity.BannerBean;
import cn.fenlanix.hw01.entity.FlowBooksEntity;
import cn.fenlanix.hw01.entity.ListmodulesBean;
import cn.fenlanix.hw01.entity.ShopDataBean;
import cn.fenlanix.hw01.glide.GlideUtils;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.adapter.BookStoreRankFragmentAdapter;
import cn.fenlanix.hw01.ui.view.ListmodulesView;
import cn.fenlanix.hw01.utils.ACache;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.MyToast;

/**
 * 书城首页（男/女共用）：精选 | 排行 | 分类。精选先显示一天内的缓存，再请求网络；
 * 依次是轮播首图、栏目、推荐、信息流（后三者只有请求了的页面才有）。回调可能不在主线程，这里统一切回主线程。
 */
public abstract class StoreIndexBaseFragment<P extends RxPresenter<ListmodulesView.View>> extends BaseLazyFragment<P>
        implements ListmodulesView.View {
    /**
     * refresh doubles as a liveness flag: onDestroyView sets it to null, and ui() and
     * changeStatus() check it before touching any view.
     */
    private SwipeRefreshLayout refresh;
    private LinearLayout tabs;
    private ImageView banner;
    private LinearLayout modules;
    private LinearLayout shop;
    private LinearLayout flow;
    /**
     * started is set by load(), so a later changeStatus re-requests instead of reading the cache
     * again.
     */
    private boolean started;
    /**
     * loaded turns true only after a non-null module response, and from then on changeStatus does
     * nothing.
     */
    private boolean loaded;
    /** 信息流：已请求的页数、是否在请求 */
    int flowPage;
    boolean flowLoading;

    /** "nan" / "nv"：排行、分类页的频道 */
    protected abstract String sex();

    /** 栏目缓存键（与 presenter 写入的一致） */
    protected abstract String cacheKey();

    /** 请求本页的网络数据 */
    protected abstract void request();

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_store_index;
    }

    @Override
    protected void initView() {
        super.initView();
        refresh = getView(R.id.store_refresh);
        refresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pull-to-refresh calls request() directly; the spinner is stopped by
        // getRListmodulesSuccess, getError or dissmissLoading.
        refresh.setOnRefreshListener(this::request);
        LinearLayout content = getView(R.id.store_content);
        banner = new ImageView(getContext());
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        banner.setVisibility(View.GONE);
        // The banner height is screen width / 2.4, so a 1080 px wide screen gives 450 px; it stays
        // GONE until getBannerSuccess gets at least one item.
        content.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDisplayMetrics().widthPixels / 2.4f)));
        // Sections are added in this order, so the column reads banner, modules, shop, flow from
        // top to bottom.
        modules = section(content);
        shop = section(content);
        flow = section(content);
        tabs = getView(R.id.store_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int index = i;
            // index is a final copy of i because the lambda cannot capture the changing loop
            // variable.
            tabs.getChildAt(i).setOnClickListener(v -> selectTab(index));
        }
        selectTab(0);
    }

    @Override
    protected void initData() {
        super.initData();
        load();
    }

    /**
     * 切到本页时调用：还没加载过就加载
     */
    public void changeStatus() {
        // Returns early when the view is gone, data has already arrived or a request is in flight,
        // so repeated tab switches don't stack requests.
        if (refresh == null || loaded || refresh.isRefreshing()) return;
        // If load() already ran and showed the cache, only the network request is repeated.
        if (started) {
            refresh.setRefreshing(true);
            request();
        } else {
            load();
        }
    }

    private void load() {
        started = true;
        String cache = ACache.get(MyApplication.getMyApplication()).getAsString(cacheKey());
        // A missing or empty cache goes straight to the network; a parse error is logged and the
        // page waits for request().
        if (!TextUtils.isEmpty(cache)) {
            try {
                showModules(new Gson().fromJson(cache, ListmodulesBean.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refresh.setRefreshing(true);
        request();
    }

    /** 0 精选；1 排行、2 分类：子页面盖在精选上 */
    private void selectTab(int index) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.colorAccent : R.color.uib_text));
        }
        // Tab 0 shows the featured scroll; tabs 1 and 2 hide it and show the store_child
        // container.
        refresh.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        getView(R.id.store_child).setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        String[] tags = {"rank", "category"};
        for (int i = 0; i < tags.length; i++) {
            Fragment child = getChildFragmentManager().findFragmentByTag(tags[i]);
            // tags[i] belongs to tab i+1: index 2 shows "category" and hides "rank", and index 0
            // hides both. A child is created only the first time its tab is picked, with the
            // channel passed as "sex", and is found again by its tag afterwards.
            if (i + 1 != index) {
                if (child != null) ft.hide(child);
            } else if (child != null) {
                ft.show(child);
            } else {
                child = i == 0 ? new BookStoreRankFragment() : new BookStoreCategoryFragment();
                Bundle args = new Bundle();
                args.putString("sex", sex());
                child.setArguments(args);
                ft.add(R.id.store_child, child, tags[i]);
            }
        }
        // commitAllowingStateLoss lets a tab click commit even after state has been saved, but
        // that change is lost if the state is later restored.
        ft.commitAllowingStateLoss();
    }

    private LinearLayout section(LinearLayout content) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        content.addView(box);
        return box;
    }

    /** 一栏：标题 + 书（append 为 false 时先清空） */
    private void fill(LinearLayout box, String title, List<ListmodulesBean.DataBean.ContentBean> books, boolean append) {
        // The header is added only when replacing, with a non-empty title and at least one book;
        // pad is 12dp, giving 18dp above and 6dp below.
        if (!append) {
            box.removeAllViews();
            if (!TextUtils.isEmpty(title) && books != null && !books.isEmpty()) {
                TextView head = new TextView(getContext());
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                head.setPadding(pad, pad + pad / 2, pad, pad / 2);
                head.setTextSize(17);
                head.setTextColor(getResources().getColor(R.color.uib_text));
                head.setText(title);
                box.addView(head);
            }
        }
        // Null books leave the box empty, or unchanged when appending.
        if (books == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ListmodulesBean.DataBean.ContentBean book : books) {
            // Inflated against box without attaching, so the row gets LinearLayout params, then
            // added explicitly.
            View row = inflater.inflate(R.layout.item_store_book, box, false);
            BookStoreRankFragmentAdapter.bindBook(row, book);
            box.addView(row);
        }
    }

    private void showModules(ListmodulesBean bean) {
        if (bean == null || bean.getData() == null) return;
        // Every module box is rebuilt on each call, so cached and network data never show twice.
        modules.removeAllViews();
        for (ListmodulesBean.DataBean module : bean.getData()) {
            LinearLayout box = section(modules);
            fill(box, module.getTitle(), module.getContent(), false);
        }
    }

    /** 视图还在时在主线程执行 */
    private void ui(Runnable r) {
        AppUtils.runOnUI(() -> {
            // Checked inside the posted runnable because the view may be destroyed between posting
            // and running.
            if (refresh != null && isAdded()) r.run();
        });
    }

    @Override
    public void getRListmodulesSuccess(ListmodulesBean bean) {
        ui(() -> {
            refresh.setRefreshing(false);
            if (bean != null) {
                // A null bean stops the spinner but leaves loaded false, so the next changeStatus
                // tries again.
                loaded = true;
                showModules(bean);
            }
        });
    }

    @Override
    public void getBannerSuccess(BannerBean bean) {
        ui(() -> {
            // Only the first banner item is used; an empty list keeps the banner hidden.
            if (bean == null || bean.getData() == null || bean.getData().isEmpty()) return;
            BannerBean.DataBean first = bean.getData().get(0);
            banner.setVisibility(View.VISIBLE);
            GlideUtils.getInstance().loadImage(first.getImgurl(), banner);
            banner.setOnClickListener(v -> {
                if (first.getClickurl() != null) Tools.openBroActivity(getContext(), first.getClickurl());
            });
        });
    }

    @Override
    public void getShopSuccess(ShopDataBean bean) {
        ui(() -> {
            if (bean != null) fill(shop, getString(R.string.uib_store_shop), bean.getData(), false);
        });
    }

    @Override
    public void getFlowInformationSuccess(FlowBooksEntity entity) {
        ui(() -> {
            flowLoading = false;
            // A null entity on the first page clears the section; when appending it adds nothing.
            fill(flow, getString(R.string.uib_store_flow), entity == null ? null : entity.getData(), flowPage > 1);
        });
    }

    @Override
    public void getError() {
        ui(() -> {
            refresh.setRefreshing(false);
            flowLoading = false;
        });
    }

    @Override
    public void dissmissLoading() {
        ui(() -> refresh.setRefreshing(false));
    }

    @Override
    public void showToast(String msg) {
        MyToast.showShortToast(MyApplication.getMyApplication(), msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, pending ui() runnables and changeStatus do nothing.
        refresh = null;
    }

    /** 精选页的滚动视图（女生页加载更多信息流用） */
    NestedScrollView scrollView() {
        // Looked up through getView on each call instead of being kept in a field.
        return getView(R.id.store_scroll);
    }
}
