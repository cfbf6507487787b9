/*
 * Callback for a click on one tag view, given its position in the layout.
 */
package com.bokecc.flowtag.listener;

import android.view.View;

import com.bokecc.widget.FlowTagLayout;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
