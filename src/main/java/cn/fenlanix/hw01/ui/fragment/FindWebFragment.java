/*
 * Gives the web fragment its page address: find.do under Constant.HOST, passed through
 * HttpUtils.buildP30 each time the URL is asked for.
 */
package cn.fenlanix.hw01.ui.fragment;

import cn.fenlanix.hw01.base.Constant;
import cn.fenlanix.hw01.browser.SmartRefreshWebFragment;
import cn.fenlanix.hw01.utils.HttpUtils;

/**
 * "发现"标签：服务器页面 find.do(每次加载带上当前会话参数)
 */
public class FindWebFragment extends SmartRefreshWebFragment {
    @Override
    public String getUrl() {
        return HttpUtils.buildP30(Constant.HOST + "find.do");
    }
}
