// Stand-in for SmartRefreshLayout (not the real library): a view shown above the content while refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    void setRefreshing(boolean refreshing);
}
