/*
 * Callback that receives the layout and a list of selected tag positions.
 */
package com.bokecc.flowtag.listener;

import com.bokecc.widget.FlowTagLayout;

import java.util.List;

public interface OnTagSelectedListener {
    void onItemsSelected(FlowTagLayout parent, List<Integer> selected);
}
