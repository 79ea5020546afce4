/*
 * Opens the server's search.do page in BrowserActivity, building the address from Constant.HOST
 * and passing it through HttpUtils.buildP30.
 */
package cn.fenlanix.hw01.ui.activity;

import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.browser.BrowserActivity;
import cn.fenlanix.hw01.utils.HttpUtils;

/**
 * 服务器页面 search.do
 */
public class SearchActivity extends BrowserActivity {
    @Override
    protected String pageUrl() {
        return HttpUtils.buildP30(Constant.HOST + "search.do");
    }
}
