/*
 * Does for fragments what the MVP activity base does: it creates and attaches the presenter in
 * onCreate and detaches it in onDestroy.
 */
package com.bokecc.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * MVP Fragment 基类：onCreate 时创建 Presenter 并绑定，onDestroy 时解绑
 */
public abstract class BaseMvpFragment<V, P extends BasePresenter<V>> extends Fragment {

    protected P presenter;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter is called once per onCreate, so a recreated fragment gets a new
        // presenter.
        presenter = createPresenter();
        // The cast is unchecked, so the fragment subclass must implement V.
        presenter.attachView((V) this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
