/*
 * Holds the attached view and collects subscriptions in a CompositeDisposable; detachView drops
 * the view and disposes every added subscription.
 */
package cn.fenlanix.hw01.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 持有 View 与订阅的 Presenter 基类；detachView 时取消全部订阅
 */
public class RxPresenter<T> implements BaseContract.BasePresenter<T> {

    protected T mView;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    protected void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    @Override
    public void attachView(T view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
        // clear, unlike dispose, leaves the container usable, so addDisposable still works if a
        // view is attached again later.
        mDisposables.clear();
    }
}
