/*
 * Wraps the subclass layout in a FrameLayout with a hidden spinner and error text, attaches the
 * presenter once the view exists, and runs initData at most once per view, only when the view is
 * ready, the user-visible hint is true and the fragment is not hidden. Visibility changes arrive
 * through setUserVisibleHint or onHiddenChanged and both lead to loadIfVisible; onDestroyView
 * clears the flags and drops the presenter, so a recreated view attaches a new presenter and loads
 * again.
 */
package cn.fenlanix.hw01.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.utils.AppUtils;

/**
 * 懒加载 Fragment 基类：视图建好后 initView()，首次对用户可见时 initData()。
 * 布局外包一层 FrameLayout，加载中/失败的遮罩用代码生成。
 */
public abstract class BaseLazyFragment<P extends BaseContract.BasePresenter> extends Fragment {

    protected P mPresenter;
    private View mContentView;
    private ProgressBar mLoadingView;
    private TextView mErrorView;
    private boolean mViewReady;
    /**
     * True once initData has run for the current view; cleared in onDestroyView.
     */
    private boolean mDataLoaded;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // Inflated without attaching and then added first, so in the FrameLayout's drawing order
        // the content lies beneath the spinner and error text added after it.
        mContentView = inflater.inflate(setLayoutId(), root, false);
        root.addView(mContentView);
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mLoadingView = new ProgressBar(inflater.getContext());
        mLoadingView.setVisibility(View.GONE);
        root.addView(mLoadingView, center);
        mErrorView = new TextView(inflater.getContext());
        mErrorView.setText(Tools.convertToCurrentLanguage("加载失败，请检查网络"));
        mErrorView.setVisibility(View.GONE);
        // The error text gets its own copy of the centered params instead of sharing the spinner's
        // object.
        root.addView(mErrorView, new FrameLayout.LayoutParams(center));
        return root;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        initView();
        // Set only after initView has run, so the loadIfVisible call right after is the first
        // point where a load can start for this view.
        mViewReady = true;
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        // Reset so that when the view is created again, the data is loaded again.
        mViewReady = false;
        mDataLoaded = false;
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before onCreateView; loadIfVisible then returns because mViewReady is
        // false, and the load happens later from onViewCreated.
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    /** 视图就绪且可见时加载一次数据 */
    private void loadIfVisible() {
        // Example: a page gets a true hint before its view exists and nothing happens;
        // onViewCreated later finds all four conditions true and runs initData once.
        if (mViewReady && !mDataLoaded && getUserVisibleHint() && !isHidden()) {
            mDataLoaded = true;
            initData();
        }
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V getView(int id) {
        View root = getView();
        // Returns null before the view is created or after it is destroyed; the unchecked cast
        // throws at the caller if the found view is of another type.
        return root == null ? null : (V) root.findViewById(id);
    }

    protected abstract int setLayoutId();

    protected abstract P initPresenter();

    protected void initView() {
    }

    protected void initData() {
    }

    /** 变为可见：视图未就绪时不做事，就绪后触发首次加载 */
    protected void onVisible() {
        loadIfVisible();
    }

    protected void onInvisible() {
    }

    /** type 1：内容上方转圈；其他：只显示转圈 */
    protected void showLoadView(int type) {
        AppUtils.runOnUI(() -> {
            // The null check skips calls made before onCreateView has built the overlay views.
            if (mLoadingView == null) return;
            mErrorView.setVisibility(View.GONE);
            // Type 1 keeps the content visible under the spinner; any other type makes it
            // INVISIBLE, which keeps its layout space but stops drawing it.
            mContentView.setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
            mLoadingView.setVisibility(View.VISIBLE);
        });
    }

    protected void showContextView() {
        AppUtils.runOnUI(() -> {
            if (mLoadingView == null) return;
            mLoadingView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
        });
    }

    protected void showloadErrorView() {
        AppUtils.runOnUI(() -> {
            if (mLoadingView == null) return;
            mLoadingView.setVisibility(View.GONE);
            // The content view's visibility is left as it was, so after a type 1 load the old
            // content stays under the error text.
            mErrorView.setVisibility(View.VISIBLE);
        });
    }
}
