/*
 * Inflates the refresh_web layout once and keeps its parts: the SmartRefreshLayout returned by
 * getLayout, the WebView found inside it and two ad containers. The fragment gets it from
 * getWebLayout and reads all four through the getters.
 */
package cn.fenlanix.hw01.browser;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.fenlanix.hw01.R;

import com.facebook.ads.NativeAdLayout;
import com.just.agentweb.IWebLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SmartRefreshWebLayout implements IWebLayout {
    private final WebView mWebView;
    private final SmartRefreshLayout mSmartRefreshLayout;
    private NativeAdLayout mNativeAdLayout;//自己加的广告控件
    private RelativeLayout adViewGroup;//自己加的谷歌广告容器

    public NativeAdLayout getNativeAdLayoutView(){
        return mNativeAdLayout;
    }
    public RelativeLayout getAdViewGroup(){
        return adViewGroup;
    }

    public SmartRefreshWebLayout(Activity activity) {
        // Inflated without a parent; the WebView is looked up inside the refresh layout, while the
        // ad containers are looked up from the inflated root.
        View v = activity.getLayoutInflater().inflate(R.layout.refresh_web, null);

        this.mSmartRefreshLayout = v.findViewById(R.id.smarkLayout);//自定义的

        mNativeAdLayout =  v.findViewById(R.id.native_banner_ad_container);//自己加的




        this.mWebView = this.mSmartRefreshLayout.findViewById(R.id.webView);


        adViewGroup =  v.findViewById(R.id.ad_view_group);//自己加的

    }


    @Override
    @NonNull
    public ViewGroup getLayout() {
        return this.mSmartRefreshLayout;
    }

    @Override
    @Nullable
    public WebView getWebView() {
        return this.mWebView;
    }


    public interface errorClick{
        void click();
    }

}
