/*
 * Opens the server's setting.do page in BrowserActivity, building the address from Constant.HOST
 * and passing it through HttpUtils.buildP30.
 */
package cn.fenlanix.hw01.ui.activity;

import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.browser.BrowserActivity;
import cn.fenlanix.hw01.utils.HttpUtils;

/**
 * 服务器页面 setting.do
 */
public class SettingActivity extends BrowserActivity {
    @Override
    protected String pageUrl() {
        return HttpUtils.buildP30(Constant.HOST + "setting.do");
    }
}
