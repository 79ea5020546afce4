/*
 * Home screen fragment that puts two book-store pages in a ViewPager with a sliding tab strip
 * above them, and an auto-playing image banner. initView wires the views, the status-bar styling,
 * the pager and an RxBus subscription. initData asks the presenter for banner data, which returns
 * through getBannerSuccess; that call sizes the banner on first use and fills it. The selected
 * channel ("nan" or "nv") is written to SharedPreferencesUtil when the pager is set up and again
 * on each page selection. Banner autoplay follows onVisible and onInvisible, and a static field
 * exposes the live instance until it is destroyed.
 */
package cn.fenlanix.hw01.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.adview.AdUtils;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.BaseLazyFragment;
import cn.fenlanix.hw01.entity.BannerBean;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.glide.GlideUtils;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.activity.SearchActivity;
import cn.fenlanix.hw01.ui.adapter.HomeBookViewPagerAdapter;
import cn.fenlanix.hw01.ui.presenter.HomeFragmentPresenter;
import cn.fenlanix.hw01.ui.view.HomeFragmentView;
import cn.fenlanix.hw01.ui.view.xbanner.XBanner;
import cn.fenlanix.hw01.ui.widght.MySwipeRefreshLayout;
import cn.fenlanix.hw01.ui.widght.SlidingTabLayout;
import cn.fenlanix.hw01.utils.EventTool;
import cn.fenlanix.hw01.utils.RxBus;
import cn.fenlanix.hw01.utils.SharedPreferencesUtil;

import com.gyf.barlibrary.ImmersionBar;
import com.tendcloud.tenddata.TCAgent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseLazyFragment<HomeFragmentPresenter> implements HomeFragmentView.View {
    private XBanner banner;
    /**
     * Image URLs handed to the banner. The list is rebuilt on every banner response and may start
     * with an empty placeholder for the ad slot.
     */
    List<String> strings = new ArrayList<String>();
    /**
     * Width-to-height ratio of the banner. For a 1080 px wide screen the height is 1080 / 1.78 =
     * 606.7, truncated to 606 px.
     */
    public static final float BANNER_RATIO = 1.78f;//banner比例
    private HomeBookViewPagerAdapter adapter;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private RelativeLayout titlebar;
    private BookStoreIndexFragment bookStoreIndexFragment;
    private BookStoreIndexBoyFragment bookStoreIndexBoyFragment;
    private AppBarLayout appBarLayout;


    private SlidingTabLayout tabLayout;
    private RelativeLayout navBar;
    private View line_home;
    private String TAG = "BookDeatilActivity";
    private RelativeLayout toolbar;
    private ImageView topSearch;
    private MySwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Static handle to the current instance. It is set in initView and cleared in onDestroy only
     * if it still points at this object.
     */
    public static HomeFragment homeFragment;
    /**
     * Subscription to Event.Switch, created in initView and disposed in onDestroyView.
     */
    private Disposable switchSub;

    public RelativeLayout getToolbar() {
        return toolbar;
    }

    public ImageView getTopSearch() {
        return topSearch;
    }

    public SlidingTabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    protected HomeFragmentPresenter initPresenter() {
        return new HomeFragmentPresenter();
    }


    public View getLine_home() {
        return line_home;
    }

    @Override
    protected void initView() {
        // banner is assigned only after banner data arrives, so before that this call only runs
        // the base class's visibility handling.
        onVisible();
        line_home = getView(R.id.line_home);

        tabLayout = getView(R.id.tablayout);

        homeFragment = this;
        viewPager = getView(R.id.viewpager);
        toolbar = getView(R.id.toolbar);
        topSearch = getView(R.id.top_search);

        // The order matters: tabLayout and viewPager must already be looked up, because
        // initAppBarLayout styles the tab strip and initViewpager binds the tab strip to the
        // pager.
        initAppBarLayout();
        initViewpager();
        System.out.println("页面统计显示2" + this.getClass().getSimpleName());

        TCAgent.onPageStart(getContext(), this.getClass().getSimpleName());

        getView(R.id.top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // On each Switch event, selects page 0 when Tools.isCurrentBoy() is true and page 1
        // otherwise. A real page change also runs onPageSelected, which saves the channel.
        switchSub = RxBus.getInstance().toObservable(Event.Switch.class).subscribe(new Consumer<Event.Switch>() {
            @Override
            public void accept(Event.Switch event) throws Exception {
                if (Tools.isCurrentBoy()) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }


    private void initAppBarLayout() {

        tabLayout.setTextBold(false);
        // Both branches apply the same settings. The fallback branch also sets a gray status-bar
        // color.
        if (ImmersionBar.isSupportStatusBarDarkFont()) {
            //支持状态栏字体变色
            ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .statusBarDarkFont(true)
                    .navigationBarEnable(false)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.gray)
                    .keyboardEnable(true)
                    .statusBarDarkFont(true)
                    .navigationBarEnable(false)
                    .init();
        }

        // Any exception from fitting the toolbar under the status bar is printed and swallowed, so
        // view setup continues.
        try {
            ImmersionBar.setTitleBar(getActivity(), getView(R.id.toolbar));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        // Disposing here ends the subscription together with the view that created it, so the
        // event handler no longer touches viewPager after the view is gone.
        switchSub.dispose();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeFragment == this) {
            homeFragment = null;
        }
        ImmersionBar.with(this).destroy();
    }

    /**
     * Scales only the alpha channel and keeps RGB unchanged. Example: alpha 255 with fraction 0.5
     * gives (int) 127.5 = 127.
     */
    public int changeAlpha(int color, float fraction) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Stretches the banner to the full screen width and derives its height from BANNER_RATIO.
     */
    private void initBanner() {
        banner = getView(R.id.banner);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (screenWidth / BANNER_RATIO);
        banner.setLayoutParams(layoutParams);
    }

    private void initViewpager() {

        // There are only two pages, so a limit of 2 keeps both fragments alive while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        bookStoreIndexFragment = new BookStoreIndexFragment();
        bookStoreIndexBoyFragment = new BookStoreIndexBoyFragment();
        // The insertion order fixes the index mapping used everywhere else: the Boy fragment at 0
        // and the other store fragment at 1.
        fragments.add(bookStoreIndexBoyFragment);
        fragments.add(bookStoreIndexFragment);

        adapter = new HomeBookViewPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);

        // The initial page comes from the sex flag. Only "nan" selects page 0; any other value
        // selects page 1 and stores "nv".
        if (MyApplication.getMyApplication().getSexFlag(getContext()).equals("nan")) {
            viewPager.setCurrentItem(0);
            SharedPreferencesUtil.setSelectedchannal("nan");
        } else {
            viewPager.setCurrentItem(1);
            SharedPreferencesUtil.setSelectedchannal("nv");
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("第" + position + "个", "onPageSelected");
                try {
                    // Tells the newly selected page to update itself and saves its channel.
                    // Exceptions are printed so that a failure does not break paging.
                    if (position == 0 && bookStoreIndexBoyFragment != null) {
                        bookStoreIndexBoyFragment.changeStatus();
                        SharedPreferencesUtil.setSelectedchannal("nan");
                    }
                    if (position == 1 && bookStoreIndexFragment != null) {
                        bookStoreIndexFragment.changeStatus();
                        SharedPreferencesUtil.setSelectedchannal("nv");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab titles come from a resource array, and their order must match the fragments list.
        String[] tabs = getContext().getResources().getStringArray(R.array.home_tabs);
        tabLayout.setViewPager(viewPager, tabs);
    }

    @Override
    protected void initData() {
        // The result arrives asynchronously in getBannerSuccess.
        mPresenter.getBanner();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    @Override
    public void getBannerSuccess(BannerBean bannerbean) {
        // The banner view is looked up and sized lazily, only on the first successful response.
        if (banner == null) {
            initBanner();
        }
        showBannerData(bannerbean);
    }

    private ViewGroup container;

    private void showBannerData(BannerBean bannerbean) {
        // A null response leaves the banner's current content untouched.
        if (bannerbean == null) return;

        SoftReference softReference = new SoftReference<>(getActivity());
        String gdtAdPos = "store_banner_adid";
        String gdtAdId = AdUtils.getGDTId(softReference, gdtAdPos);
        String gdtAppPos = "store_banner_appid";
        String gdtAppId = AdUtils.getGDTId(softReference, gdtAppPos);

        // Clearing first keeps repeated responses from piling up old URLs.
        strings.clear();
        // an empty first slot is reserved for the ad when both ids are configured
        if (!TextUtils.isEmpty(gdtAdId) && !TextUtils.isEmpty(gdtAppId)) {
            strings.add("");
        }
        for (BannerBean.DataBean dataBean : bannerbean.getData()) {
            strings.add(dataBean.getImgurl());
        }
        // The banner gets the URL list but no tip texts; each page is rendered by the loadImage
        // callback below.
        banner.setData(R.layout.store_banner_layout, strings, null);
        banner.loadImage((banner, item, view, position) -> {
            // Without both ad ids, banner positions map directly to data indices. Example:
            // position 2 loads getData().get(2) and reports "banner_3_" plus the sex flag.
            if (TextUtils.isEmpty(gdtAdId) || TextUtils.isEmpty(gdtAppId)) {
                ImageView img = view.findViewById(R.id.banner_img_container);

                img.setVisibility(View.VISIBLE);
                GlideUtils.getInstance().loadBnnaerImage((String) item, img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTool.pointCount("banner_" + (position + 1) + "_" + MyApplication.getMyApplication().getSexFlag(getActivity()));
                        BannerBean.DataBean dataBean = bannerbean.getData().get(position);
                        jumpByUrl(dataBean.getClickurl());
                    }
                });
            } else {
                //广告
                if (position == 0) {
                    // Position 0 is the reserved empty slot, so the ad container is shown instead
                    // of an image. The posted runnable only prints the thread name.
                    container = view.findViewById(R.id.banner_ad_container);
                    container.setVisibility(View.VISIBLE);
                    this.banner.post(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("thread name-->" + Thread.currentThread().getName());
                        }
                    });

                } else {
                    //轮播图
                    ImageView img = view.findViewById(R.id.banner_img_container);
                    GlideUtils.getInstance().loadBnnaerImage((String) item, img);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTool.pointCount("banner_" + (position + 1) + "_" + MyApplication.getMyApplication().getSexFlag(getActivity()));
                            // The offset of one skips the ad slot: position 1 maps to data index
                            // 0. The tracking label still uses position + 1, so the first real
                            // image reports "banner_2_".
                            BannerBean.DataBean dataBean = bannerbean.getData().get(position - 1);
                            jumpByUrl(dataBean.getClickurl());
                        }
                    });
                }
            }

        });
        // Playback settings are applied after every data load, and autoplay restarts with the new
        // content.
        banner.setPageChangeDuration(1000);
        banner.setAutoPlayAble(true);
        banner.setHandLoop(true);
        banner.startAutoPlay();
    }

    private void jumpByUrl(String url) {
        // Only null is ignored; an empty URL is still passed to Tools.openBroActivity.
        if (url == null) return;
        Tools.openBroActivity(getContext(), url);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_home;
    }
}
