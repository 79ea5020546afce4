/*
 * Fixes the setup order for activities: inflate the layout, create and attach the presenter, then
 * configViews and initData; onDestroy detaches the presenter before the activity is torn down.
 */
package cn.fenlanix.hw01.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Activity 基类：布局 -> Presenter -> configViews -> initData
 */
public abstract class BaseActivity<T extends BaseContract.BasePresenter> extends FragmentActivity {

    protected T mPresenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mPresenter = initPresenter();
        // initPresenter may return null, in which case nothing is attached here or detached in
        // onDestroy.
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        configViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    protected <V extends View> V getView(int id) {
        return findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract T initPresenter();

    protected abstract void configViews();

    protected abstract void initData();
}
