/*
 * Ties a presenter's life to the activity: it is created and attached in onCreate and detached in
 * onDestroy.
 */
package com.bokecc.base;

import android.os.Bundle;

/**
 * MVP 界面基类：onCreate 时创建 Presenter 并绑定界面，onDestroy 时解绑
 */
public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends BaseActivity {

    protected P presenter;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created after super.onCreate, so it does not exist yet during the base
        // class's onCreate.
        presenter = createPresenter();
        // The cast is unchecked, so the subclass must itself implement V.
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
