/*
 * Minimal presenter contract: a view is attached, later detached.
 */
package cn.fenlanix.hw01.base;

/**
 * MVP 基础契约
 */
public interface BaseContract {

    interface BasePresenter<T> {
        void attachView(T view);

        void detachView();
    }
}
