/*
 * A ViewGroup that places adapter-made children left to right and starts a new row when the next
 * child, margins included, would pass the available width. Any data change reported by the adapter
 * rebuilds every child through the observer and re-reads each TagItem's checked state. Taps go to
 * onTagClick, which in modes 1 and 2 keeps the selected list, each child's selected flag and each
 * TagItem's checked flag in step, then hands the listener a copy of the list. onMeasure and
 * onLayout use the same wrap test, so the measured size matches the placement.
 */
package com.bokecc.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.bokecc.flowtag.listener.OnTagClickListener;
import com.bokecc.flowtag.listener.OnTagSelectedListener;
import com.bokecc.flowtag.listener.TagSelectFilter;
import com.bokecc.widget.tag.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签布局：标签按行排列，一行放不下时换行。
 * 选择模式 0 只响应点击，1 单选（再点已选中的标签取消选择），2 多选。
 */
public class FlowTagLayout extends ViewGroup {

    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    public static final int FLOW_TAG_CHECKED_MULTI = 2;

    private ListAdapter adapter;
    private int tagCheckedMode = FLOW_TAG_CHECKED_NONE;
    private OnTagClickListener onTagClickListener;
    private OnTagSelectedListener onTagSelectListener;
    /**
     * Positions of the selected children in the order they were added; emptied on every reload.
     */
    private final List<Integer> selected = new ArrayList<>();

    /**
     * Registered only on the current adapter, and each onChanged rebuilds all children and the
     * selection.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setOnTagSelectListener(OnTagSelectedListener listener) {
        this.onTagSelectListener = listener;
    }

    public void setTagCheckedMode(int mode) {
        this.tagCheckedMode = mode;
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so its later changes no longer rebuild this
        // layout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Runs even for a null adapter, which leaves the layout empty with nothing selected.
        reloadData();
    }

    private void reloadData() {
        removeAllViews();
        selected.clear();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passing null as convertView asks the adapter for new views, with no old ones offered
            // for reuse.
            View child = adapter.getView(i, null, this);
            Object item = adapter.getItem(i);
            // Only TagItem entries can start checked; items of any other type always start
            // unselected.
            boolean checked = item instanceof TagItem && ((TagItem) item).isChecked();
            if (checked) {
                selected.add(i);
            }
            child.setSelected(checked);
            addView(child, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(v, position);
                }
            });
        }
    }

    private void onTagClick(View view, int position) {
        // Mode 0 only forwards the click and changes no selection state.
        if (tagCheckedMode == FLOW_TAG_CHECKED_NONE) {
            if (onTagClickListener != null) {
                onTagClickListener.onItemClick(this, view, position);
            }
            return;
        }
        // A TagSelectFilter adapter can refuse a position, and then nothing changes and no
        // listener is called.
        if (adapter instanceof TagSelectFilter && !((TagSelectFilter) adapter).canSelect(position)) {
            return;
        }
        // Read before anything is cleared, so single mode can tell a tap on the selected tag from
        // a new pick.
        boolean wasSelected = selected.contains(position);
        // Single mode clears everything first, so tapping the selected tag leaves nothing selected
        // and tapping another tag moves the selection.
        if (tagCheckedMode == FLOW_TAG_CHECKED_SINGLE) {
            for (int index : selected) {
                setChecked(index, false);
            }
            selected.clear();
        } else if (wasSelected) {
            // Integer.valueOf makes remove drop the matching value rather than the element at that
            // index.
            selected.remove(Integer.valueOf(position));
            setChecked(position, false);
        }
        // Reached for every new pick. In single mode with [2] selected, a tap on 5 gives [5] and a
        // tap on 2 gives [].
        if (!wasSelected) {
            selected.add(position);
            setChecked(position, true);
        }
        if (onTagSelectListener != null) {
            // The listener gets a copy, so changing it does not touch the internal list.
            onTagSelectListener.onItemsSelected(this, new ArrayList<>(selected));
        }
    }

    private void setChecked(int position, boolean checked) {
        // Child index equals adapter position, since reloadData adds exactly one child per
        // position in order.
        getChildAt(position).setSelected(checked);
        Object item = adapter.getItem(position);
        if (item instanceof TagItem) {
            ((TagItem) item).setChecked(checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width nothing wraps, so all children end up on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, totalHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // No width is reserved for earlier children on the row, so each child is measured as
            // if it had the whole content width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wraps only when the row already holds something, so a child wider than
            // maxWidth gets a row of its own. With maxWidth 300 and widths 120, 120, 120, the
            // third would make 360, so it starts row two, and the rows are 240 and 120 wide.
            if (lineWidth + w > maxWidth && lineWidth > 0) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The widest row plus horizontal padding. resolveSize then caps it under an AT_MOST spec
        // or swaps in the exact size under EXACTLY.
        usedWidth = Math.max(usedWidth, lineWidth) + getPaddingLeft() + getPaddingRight();
        totalHeight += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit in the layout's own coordinates, the same bound as maxWidth in onMeasure.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap test as onMeasure, where x > paddingLeft means the row is not empty.
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The child is drawn inside its left and top margins, while the advance below also
            // counts the right margin.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            // Row height is the tallest child including vertical margins, so shorter children sit
            // at the top of their row.
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /**
     * These overrides give children from XML, or added without params, MarginLayoutParams, which
     * onMeasure and onLayout cast to.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
