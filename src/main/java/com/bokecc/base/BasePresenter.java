package com.bokecc.base;

import java.lang.ref.WeakReference;

/**
 * MVP 中 Presenter 的基类：持有界面的弱引用，界面销毁后 viewRef.get() 返回 null
 */
public class BasePresenter<T> {

    protected WeakReference<T> viewRef = new WeakReference<>(null);

    public void attachView(T view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        viewRef.clear();
    }
}
