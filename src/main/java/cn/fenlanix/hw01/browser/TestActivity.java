/*
 * Shows the WebView from the refresh_web layout with JavaScript enabled and loads the url passed
 * as the "go_url" extra. Urls that do not contain Constant.API_BASE_URL are first passed through
 * HttpUtils.buildP30.
 */
package cn.fenlanix.hw01.browser;

import android.webkit.WebView;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.base.BaseActivity;
import cn.fenlanix.hw01.base.BaseContract;
import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.utils.HttpUtils;

public class TestActivity extends BaseActivity {
    @Override
    protected void initData() {

    }

    @Override
    protected void configViews() {
        WebView view =  (WebView) getView(R.id.webView);
        view.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("go_url");
        if(!url.contains(Constant.API_BASE_URL)){
            url = HttpUtils.buildP30(url);
        }
        view.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_web;
    }

    @Override
    protected BaseContract.BasePresenter initPresenter() {
        // Returns null, so the base activity gets no presenter.
        return null;
    }
}
