/*
 * Shows a vertical list of labels in a PopupWindow placed over its anchor. setItems rebuilds the
 * rows, each with a fixed pixel height, and colours the row at selectedIndex blue and the others
 * white. A tap stores the new index, recolours every row, dismisses the popup and then reports the
 * index to the listener. show has to follow setItems, because the upward offset depends on the
 * current row count.
 */
package com.bokecc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 清晰度选择弹窗：在锚点上方列出清晰度，选中项高亮，点选后回调其下标
 */
public class DefinitionPopup {

    public interface OnSelectListener {
        void onSelect(int selectedIndex);
    }

    private final Context context;
    private final PopupWindow popupWindow;
    private final LinearLayout itemContainer;
    private final int height;
    /**
     * May be out of range, in which case no row is highlighted.
     */
    private int selectedIndex;
    private OnSelectListener onSelectListener;

    public DefinitionPopup(Context context, int backgroundRes, int selectedIndex, int height) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.height = height;
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        itemContainer.setBackgroundResource(backgroundRes);
        popupWindow = new PopupWindow(itemContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    public void setItems(String[] items) {
        itemContainer.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            // Copied into a final local so each row's listener keeps its own position.
            final int index = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, 0, padding, 0);
            item.setTextColor(i == selectedIndex ? 0xFF0780EC : Color.WHITE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = index;
                    setItemColors();
                    popupWindow.dismiss();
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(index);
                    }
                }
            });
            // The row height is the constructor's height in pixels, and show uses it again to
            // compute the offset.
            itemContainer.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    private void setItemColors() {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            ((TextView) itemContainer.getChildAt(i)).setTextColor(i == selectedIndex ? 0xFF0780EC : Color.WHITE);
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void show(View anchor) {
        // The offset lifts the popup by the anchor's height plus all rows. For example, a 100 px
        // anchor with 3 rows of 80 px gives -340, so the rows end at the anchor's top.
        popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight() - height * itemContainer.getChildCount());
    }
}
