/*
 * Hosts a web page inside a pull-to-refresh layout, connects it to page JavaScript and, for
 * task-center pages, fills a banner slot from an ordered list of ad networks. getWebLayout builds
 * the SmartRefreshWebLayout that onViewCreated then reads for the refresh layout, WebView and ad
 * containers, so it must run first. Each page-finished callback ends the running refresh and
 * installs a pull listener tied to that page's url. Ad loading takes the head of bannerQuDao,
 * removes it and loads that network. Every failure callback then calls reloadAdView, which takes
 * the next entry until the list is empty.
 */
package cn.fenlanix.hw01.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.adview.AdUtils;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.utils.ACache;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.HttpUtils;
import cn.fenlanix.hw01.utils.RxBus;

import com.facebook.CallbackManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.just.agentweb.IWebLayout;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.functions.Consumer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SmartRefreshWebFragment extends BounceWebFragment {

    private SmartRefreshLayout mSmartRefreshLayout;
    private SmartRefreshWebLayout mSmartRefreshWebLayout = null;
    /**
     * Created with the fragment; the same instance goes to JSHandler and is fed every
     * onActivityResult, so results of activities started through it come back to it.
     */
    private  CallbackManager mCallBackManager = CallbackManager.Factory.create();
    /**
     * Set true when a page finishes loading, and back to false when the user pulls to refresh.
     */
    private boolean completed = false;
    private AdView mAdView;
    private MoPubView moPubView;

    private RelativeLayout ad_view_group;
    private LinearLayout facebookadView;



    private NativeBannerAd nativeBannerAd;
    /**
     * Incremented by the native banner error callback and reset to 0 by reloadAdView.
     */
    private int loadadViewFailcount = 0;//webview中的广告加载失败次数
    NativeAdLayout nativeAdLayout;



    /**
     * Appended to the preference key for the native banner id, so the value 1 reads
     * "taskcenter_banner_facebook_id1".
     */
    private int adnum = 1;//facebook广告id的序号

    private JSHandler jsHandler;


    /**
     * Returns a new fragment carrying the given bundle as its arguments.
     */
    public static SmartRefreshWebFragment getInstance(Bundle bundle) {
        SmartRefreshWebFragment smartRefreshWebFragment = new cn.fenlanix.hw01.browser.SmartRefreshWebFragment();
        if (smartRefreshWebFragment != null) {
            smartRefreshWebFragment.setArguments(bundle);
        }
        return smartRefreshWebFragment;
    }


    @Override
    public String getUrl() {
        return super.getUrl();
    }


    /**
     * 覆写 自定义的 webLayout
     *
     * @return
     */
    @Override
    protected IWebLayout getWebLayout() {
        // Stores the layout in mSmartRefreshWebLayout as well as returning it; onViewCreated
        // dereferences that field without a null check, so this must have run by then.
        return this.mSmartRefreshWebLayout = new SmartRefreshWebLayout(getActivity());
    }


    @Override
    protected void addBGChild(FrameLayout bgLayout) {
        // Only makes the background container transparent; no child is added to it.
        bgLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    String taskcenter_mopubid;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSmartRefreshLayout = (SmartRefreshLayout) mSmartRefreshWebLayout.getLayout();



        nativeAdLayout = mSmartRefreshWebLayout.getNativeAdLayoutView();
        ad_view_group = mSmartRefreshWebLayout.getAdViewGroup();








        WebView webView = mSmartRefreshWebLayout.getWebView();
        // Exposes JSHandler to page scripts as HongshuJs through AgentWeb, and keeps it in
        // jsHandler so onDestroyView can release it.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("HongshuJs",
                jsHandler = new JSHandler(getActivity(),mAgentWeb,paramKey, sex,online_url, mCallBackManager));

        //AndroidWebView实现webview与javascript的交互
        webView.addJavascriptInterface(new AndroidJavaScript(getActivity()), "AndroidWebView");
        // file:// pages get no access to other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // The same setting is applied again through reflection; any exception from the lookup or
        // the call is only printed, so view creation goes on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = webView.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // The subscription joins the fragment's other disposables, and each event is posted to the
        // UI thread before its url is compared.
        disposables.add(RxBus.getInstance().toObservable(Event.WebLoadSuccess.class).subscribe(new Consumer<Event.WebLoadSuccess>() {
            @Override
            public void accept(Event.WebLoadSuccess webLoadSuccess) throws Exception {
                AppUtils.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if(getUrl().equals(webLoadSuccess.getUrl())){
                        }
                    }
                });
            }
        }));

        // Starts the refresh animation at once; smartRefreshLayoutRefreshdone is what finishes it
        // when the page is done.
        mSmartRefreshLayout.autoRefresh();

        // Runs after the ad containers were fetched above, since loadAdView returns early when
        // ad_view_group is null.
        loadAdView();
    }

    @Override
    public void onDestroyView() {
        // Releases the JavaScript handler and both banner views before the superclass tears down
        // the view; either banner field is null when no ad of that kind was created.
        jsHandler.release();
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (moPubView != null) {
            moPubView.destroy();
        }
        super.onDestroyView();
    }





    @Override
    public void smartRefreshLayoutRefreshdone(String url) {//页面加载完成
        super.smartRefreshLayoutRefreshdone(url);
        // An exception from the url check, such as getUrl returning null, still ends the refresh
        // in the catch block.
        try {
            completed = true;
            if(getUrl().equals(url)) {
                Log.i(TAG, "smartRefreshLayoutRefreshdone: 刷新完成");
                Log.i(TAG, "smartRefreshLayoutRefreshdone: " + mSmartRefreshLayout.getState());

                if (mSmartRefreshLayout.getState() == RefreshState.RefreshReleased) {
                    mSmartRefreshLayout.finishRefresh(300);
                } else {
                    mSmartRefreshLayout.finishRefresh(300);
                }
            }
        }catch (Exception e){
            mSmartRefreshLayout.finishRefresh(300);
        }
        // Replaces the pull listener on every finished page, so a later pull uses the url of the
        // most recently finished page.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if(url.startsWith("http")){
                    mSmartRefreshLayout.finishRefresh(5000, true, true);
                }else {
                    mSmartRefreshLayout.finishRefresh(1000, true, true);
                }
                // The WebView is reloaded only while isFirstload is false; the flag is then set to
                // true and completed cleared until the next page finishes.
                if (!isFirstload){
                    mAgentWeb.getWebCreator().getWebView().reload();
                }
                isFirstload = true;
                completed = false;

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.e("SmartRefreshWebFragment", "onActivityResult");
        // Hands the result to the Facebook callback manager before the superclass sees it.
        if(mCallBackManager!=null)
            mCallBackManager.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);

    }


    private void loadAdView() {

        // Banners appear only on urls containing "taskcenter"; a null url also returns here.
        if (getUrl()==null||!getUrl().contains("taskcenter")){

            return;
        }



        if (ad_view_group == null )
            return;

        ad_view_group.setVisibility(View.VISIBLE); //显示出来

        // bannerQuDao holds network names in try order; each attempt removes its entry, so every
        // network is tried at most once per loadAdView call.
        bannerQuDao = AdUtils.getAdQuDao("taskcenter");

        if (bannerQuDao==null || bannerQuDao.size()==0 ) return;

        SharedPreferences adsetshare= MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        // Falls back to 3 when the preference is missing.
        taskcenter_trycount = adsetshare.getInt("taskcenter_trycount",3);


        // Only "moPub" and "google" start a load; any other head entry stays in the list and
        // nothing is shown.
        if (bannerQuDao.get(0).equals("moPub")){//移除加载过的
            bannerQuDao.remove(0);
            loadMopubBanner();
        }else if(bannerQuDao.get(0).equals("google")){
            bannerQuDao.remove(0);
            loadGoogleBanner();
        }
    }
    /**
     * 重新加载广告
     */
    private void reloadAdView(){

        // Called from every failure callback. Example: with ["moPub", "google"], loadAdView
        // removes moPub and loads it; a MoPub failure lands here, removes google and loads it; a
        // second failure finds the list empty and stops.
        if (getUrl()==null||!getUrl().contains("taskcenter")){

            return;
        }

        if ( bannerQuDao==null || bannerQuDao.size()==0 ) return;
        loadadViewFailcount = 0;//重置为0
        if (bannerQuDao.get(0).equals("moPub")){//移除加载过的
            bannerQuDao.remove(0);
            loadMopubBanner();
        }else if(bannerQuDao.get(0).equals("google")){
            bannerQuDao.remove(0);
            loadGoogleBanner();
        }


    }
    /**
     * 加载谷歌广告
     */
    private void loadGoogleBanner() {
        Log.i(TAG, "loadGoogleBanner: ");
        SharedPreferences adsetshare= MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        String bannerUnitId =adsetshare.getString("taskcenter_adid", "");
        // When Constant.HOST contains "mcdn", a fixed unit id replaces the stored one.
        if (Constant.HOST.contains("mcdn")){
            bannerUnitId = "ca-app-pub-3940256099942544/6300978111";
        }

        if (ad_view_group == null)
            return;
        ad_view_group.setVisibility(View.VISIBLE); //显示出来
        // Without a unit id no request is made and no other network is tried.
        if (null != bannerUnitId && (!TextUtils.isEmpty(bannerUnitId))) {

            MobileAds.initialize(MyApplication.getMyApplication(), "YOUR_ADMOB_APP_ID");
            mAdView = new AdView(MyApplication.getMyApplication());
            // Built on the application context with full width and automatic height.
            mAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
            mAdView.setAdUnitId(bannerUnitId);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();


            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Moves on to the next network in bannerQuDao.
                    reloadAdView();//重新加载广告
                    Log.e("谷歌广告加载失败" , "错误码："+errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("谷歌广告加载成功" , "谷歌广告加载成功");
                    try {
                        ad_view_group.setVisibility(View.VISIBLE); //显示出来!!!
                        // Replaces whatever the container held, such as an earlier banner, with
                        // the loaded AdView, then adds the bordered background.
                        ad_view_group.removeAllViews();//去除掉所有控件
                        ad_view_group.addView(mAdView); //添加加载好的广告
                        ad_view_group.setBackgroundResource(R.drawable.gd_bg_shape);//广告边框
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });

        }
    }
    /**
     * 加载faceBook广告
     */
    private void loadFaceBookBanner(){
        Log.i(TAG, "loadFaceBookBanner: ");
        // Needs both containers; the native layout is shown and ad_view_group hidden before any
        // request, so an empty id below leaves the native layout visible but empty.
        if (ad_view_group == null )
            return;
        if (nativeAdLayout == null )
            return;

        nativeAdLayout.setVisibility(View.VISIBLE); //显示出来!!!
        ad_view_group.setVisibility(View.GONE); //隐藏

        SharedPreferences adsetshare= MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        String bannerUnitId =adsetshare.getString("taskcenter_banner_facebook_id"+adnum, "");

        if (Constant.HOST.contains("mcdn")){
            bannerUnitId = "YOUR_PLACEMENT_ID";
        }

        if (TextUtils.isEmpty(bannerUnitId))return;//facebook广告id 为空



        nativeBannerAd = new NativeBannerAd(MyApplication.getMyApplication(), bannerUnitId);
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(TAG, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
                // Counts the failure; reloadAdView then resets the count to 0 and tries the next
                // network.
                loadadViewFailcount++;
                reloadAdView();//加载新的广告重试
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d(TAG, "Native ad is loaded and ready to be displayed!");
                // Only show the ad that belongs to the latest request
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(TAG, "Native ad impression logged!");
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();

    }


    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Detaches views registered by an earlier load before new ones are inflated.
        nativeBannerAd.unregisterView();

        // Inflate the Ad view and add it into the ad container.
        LayoutInflater inflater = LayoutInflater.from(MyApplication.getMyApplication());
        // Inflated with attachToRoot false so its layout params come from nativeAdLayout, while
        // the view itself is added explicitly below.
        facebookadView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_banner, nativeAdLayout, false);
        if(nativeAdLayout == null) {return;}
        nativeAdLayout.addView(facebookadView);

        // Create a AdOptionsView
        RelativeLayout adChoicesContainer = facebookadView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(MyApplication.getMyApplication(),nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        // The options view goes in at index 0 of the cleared container.
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = facebookadView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = facebookadView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = facebookadView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = facebookadView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = facebookadView.findViewById(R.id.native_ad_call_to_action);


        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and call-to-action button are registered as clickable; the icon is passed
        // as its own argument.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                facebookadView,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Remaining ad network names in try order, filled by loadAdView and consumed from the front by
     * loadAdView and reloadAdView.
     */
    List<String> bannerQuDao;

    /**
     * Read from the "taskcenter_trycount" preference, 3 by default.
     */
    int taskcenter_trycount;//加载次数广告成功前


    /**
     * Shared MoPub listener: success swaps moPubView into ad_view_group in place of any earlier
     * content, failure moves on to the next network.
     */
    MoPubView.BannerAdListener bannerAdListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            if (ad_view_group != null && moPubView!=null) {
                ad_view_group.removeAllViews();
                ad_view_group.addView(moPubView);
            }
            Log.i(TAG, "mopub  onBannerLoaded: Mopub Banner LoadSuccessed");
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            Log.i(TAG, "mopub   onBannerFailed: "+ errorCode);
            SmartRefreshWebFragment.this.reloadAdView();//加载新的广告重试
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
        }
    };



    private void loadMopubBanner(){




        SharedPreferences adsetshare= MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        // Kept in a field because the initialization callback reads it later to create the banner.
        taskcenter_mopubid = adsetshare.getString("taskcenter_mopubid", "");



        if (Constant.HOST.contains("mcdn")){
            taskcenter_mopubid = "b195f8dd8ded45fe847ad89ed1d016da";
        }
        // An empty id ends the attempt here without trying another network.
        if (TextUtils.isEmpty(taskcenter_mopubid))return;

        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(taskcenter_mopubid).build();
        SdkInitializationListener initSdkListener = new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                /* MoPub SDK initialized */

                try {

                    // The banner is created only after MoPub reports that initialization finished;
                    // any exception while creating or loading it moves on to the next network.
                    moPubView = new MoPubView(MyApplication.getMyApplication());
                    moPubView.setAdUnitId(taskcenter_mopubid);
                    moPubView.loadAd();
                    moPubView.setBannerAdListener(bannerAdListener); //加载广告结果

                } catch (Exception e) {
                    reloadAdView();//加载新的广告重试
                }




            }
        };


        // Loading goes on in initSdkListener once this initialization completes.
        MoPub.initializeSdk(MyApplication.getMyApplication(), sdkConfiguration, initSdkListener);







    }






    /**
     * Its JavascriptInterface methods are callable from page scripts as AndroidWebView; each
     * returns an empty string or does nothing unless the page url starts with Constant.HOST.
     */
    private class AndroidJavaScript {
        Context mContxt;

        public AndroidJavaScript(Context c) {
            mContxt = c;
        }

        @JavascriptInterface
        public String getP30(){
            if (!fromHost()) return "";
            Log.i(TAG, "getP30: "+HttpUtils.buildP30(""));
            // The pattern is a character class, so the string splits at every apostrophe or
            // question mark; element 1 is the text after the first one, e.g. "p?a=1&b=2" gives
            // "a=1&b=2".
            String[] urlarr = HttpUtils.buildP30("").split("['?']");
           return urlarr[1]==null? "":urlarr[1];
        }
        @JavascriptInterface
        public String getLocalCacheData(String key) {
            if (TextUtils.isEmpty(key) || !fromHost()) return "";
            // A missing entry reaches the script as an empty string.
            String history = ACache.get(mContxt).getAsString(key);//获取缓存
            Log.e("params", "getLocalHistory: " + history);
            return history == null ? "" : history;
        }

        @JavascriptInterface
        public void setLocalCacheData(String key, String value) {
            // Empty keys or values are ignored, so a script cannot store an empty string through
            // this method.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || !fromHost()) return;
            Log.e("params", key + "-------: " + value);
            ACache.get(mContxt).put(key, value);//写入缓存
        }

        /** 只回应本站(Constant.HOST)的页面 */
        private boolean fromHost() {
            // pageUrl comes from the superclass; a null url, or one not beginning with
            // Constant.HOST, fails the prefix test.
            String page = pageUrl;
            return page != null && page.startsWith(Constant.HOST);
        }

    }


}
