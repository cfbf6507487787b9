// Stand-in for SmartRefreshLayout (not the real library): a view shown below the content while loading more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    void setLoading(boolean loading, boolean noMoreData);
}
