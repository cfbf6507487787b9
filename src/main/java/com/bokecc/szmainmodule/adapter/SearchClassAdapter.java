/*
 * Shows search results as course cards in a RecyclerView and opens a detail screen when a card is
 * tapped. setItems copies the courses into the adapter's own list and redraws everything.
 * onCreateViewHolder and onBindViewHolder hand off to createCardViewHolder and bindCardViewHolder.
 * Binding fills title, cover, type flag, people count and price from the course at that position.
 * It also sets a click listener that picks the detail activity by course type.
 */
package com.bokecc.szmainmodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.activity.CloudClassDetailActivity;
import com.bokecc.szmainmodule.activity.LiveDetailActivity;
import com.bokecc.szmainmodule.activity.VodDetailActivity;
import com.bokecc.szmainmodule.bean.CourseItemInfo;
import com.bokecc.szmainmodule.badge.TypeFlagBinder;
import com.bokecc.util.TextViewUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 搜索-课程列表适配器
 */

public  class SearchClassAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter and never replaced; getItemCount reads its size.
     */
    private ArrayList<CourseItemInfo> courseItems = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public SearchClassAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears then copies, so later edits to the caller's list show only after another setItems
     * call; tasks must not be null, since addAll rejects null.
     */
    public void setItems(ArrayList<CourseItemInfo> tasks) {
        courseItems.clear();
        courseItems.addAll(tasks);
        notifyDataSetChanged();
    }

    public SearchClassViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_search_class_card, parent, false);
        return new SearchClassViewHolder(view);
    }

    /**
     * Runs for fresh and recycled holders alike, so every view, including cover and price colour,
     * is set on each call to avoid leftovers from the course the holder showed before.
     */
    public void bindCardViewHolder(final SearchClassViewHolder holder, final int position) {
        TextViewUtils.resetView(holder.titleView);
        holder.titleView.setText(courseItems.get(position).name);
        if (!TextUtils.isEmpty(courseItems.get(position).coverPicture)) {
            Glide.with(AppCore.getInstance().getAppContext()).load(courseItems.get(position).coverPicture).into(holder.coverView);
        } else {
            // Loading null still goes through Glide, which clears any earlier request on this
            // recycled ImageView instead of leaving another course's cover in place.
            Glide.with(AppCore.getInstance().getAppContext()).load((String) null).into(holder.coverView);
        }

        TypeFlagBinder.bindFlag(courseItems.get(position).type, holder.flagView);
        // Concatenation produces a String, so the CharSequence overload of setText is used.
        holder.peopleNumView.setText(courseItems.get(position).falseData + "");

        TextViewUtils.resetView(holder.priceView);
        Double price = Double.valueOf(courseItems.get(position).currentPrice);
        // A price equal to zero, such as 0.0, shows the free label in one fixed colour; anything
        // else shows ¥ before currentPrice as stored, in another colour.
        if (price == 0) {
            holder.priceView.setText("免费");
            holder.priceView.setTextColor(0xff06a414);
        } else {
            holder.priceView.setText("¥" + courseItems.get(position).currentPrice);
            holder.priceView.setTextColor(0xffff4c13);
        }

        // Position is captured at bind time and the course at that index is read again on click.
        // Type 1 opens VodDetailActivity, 2 LiveDetailActivity and 3 CloudClassDetailActivity,
        // each with the id under "courseId"; other types do nothing. CLEAR_TOP finishes activities
        // above an existing instance of the target in the task.
        holder.classCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (courseItems.get(position).type == 1) {
                    Intent intent = new Intent(context, VodDetailActivity.class);
                    intent.putExtra("courseId", courseItems.get(position).id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (courseItems.get(position).type == 2) {
                    Intent intent = new Intent(context, LiveDetailActivity.class);
                    intent.putExtra("courseId", courseItems.get(position).id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                } else if (courseItems.get(position).type == 3) {

                    Intent intent = new Intent(context, CloudClassDetailActivity.class);
                    intent.putExtra("courseId", courseItems.get(position).id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                }

            }
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardViewHolder((SearchClassViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return courseItems.size();
    }

    /**
     * Looks up the card's child views once per inflated layout so binding does not repeat
     * findViewById.
     */
    class SearchClassViewHolder extends RecyclerView.ViewHolder {

        LinearLayout classCard;
        TextView flagView;
        TextView titleView;
        TextView peopleNumView;
        TextView priceView;
        ImageView coverView;
        View dividerView;

        public SearchClassViewHolder(View itemView) {
            super(itemView);

            classCard = (LinearLayout) itemView.findViewById(R.id.class_card);
            flagView = (TextView) itemView.findViewById(R.id.tv_class_flag);
            titleView = (TextView) itemView.findViewById(R.id.tv_class_title);
            peopleNumView = (TextView) itemView.findViewById(R.id.tv_people_num);
            coverView = (ImageView) itemView.findViewById(R.id.iv_class_cover);
            priceView = (TextView) itemView.findViewById(R.id.tv_current_price);
            dividerView = itemView.findViewById(R.id.item_divider);

        }
    }

}
