/*
 * Sets up the shared store index page for the "nan" channel: a ListmodulesPresenter requests the
 * "index" modules with that channel, and the cache key is the one the presenter forms for a
 * non-"nv" sex.
 */
package cn.fenlanix.hw01.ui.fragment;

import cn.fenlanix.hw01.ui.presenter.ListmodulesPresenter;

/**
 * 书城男生页（"index"，频道 nan）：栏目，排行、分类
 */
public class BookStoreIndexBoyFragment extends StoreIndexBaseFragment<ListmodulesPresenter> {

    @Override
    protected ListmodulesPresenter initPresenter() {
        return new ListmodulesPresenter();
    }

    @Override
    protected String sex() {
        return "nan";
    }

    /** ListmodulesPresenter 的键："store_"+type+("nv"?"false":"true") */
    @Override
    protected String cacheKey() {
        // Fixed string equal to "store_" + "index" + "true".
        return "store_indextrue";
    }

    @Override
    protected void request() {
        mPresenter.getlistmodulesWithSex("index", sex());
    }
}
