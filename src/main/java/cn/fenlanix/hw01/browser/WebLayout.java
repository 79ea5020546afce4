/*
 * Supplies AgentWeb with a layout whose root is the TwinklingRefreshLayout inflated from
 * fragment_twk_web, wrapping the WebView found inside it.
 */
package cn.fenlanix.hw01.browser;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.fenlanix.hw01.R;

import com.just.agentweb.IWebLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class WebLayout implements IWebLayout {
    private WebView mWebView = null;
    private final TwinklingRefreshLayout mTwinklingRefreshLayout;
    private Activity mActivity;

    public WebLayout(Activity activity) {

        this.mActivity = activity;
        // The cast relies on the layout's root being a TwinklingRefreshLayout; it is inflated
        // without a parent.
        this.mTwinklingRefreshLayout = (TwinklingRefreshLayout) LayoutInflater.from(activity).inflate(R.layout.fragment_twk_web, null);

        // Pure scroll mode turns off refresh and load-more while keeping the overscroll bounce, so
        // this wrapper only adds elastic scrolling.
        this.mTwinklingRefreshLayout.setPureScrollModeOn();

        this.mWebView = this.mTwinklingRefreshLayout.findViewById(R.id.webView);

    }


    @Override
    @NonNull
    public ViewGroup getLayout() {
        return mTwinklingRefreshLayout;

    }

    @Nullable
    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
