/*
 * Shows the user's expired classes in a RecyclerView and opens the matching detail screen when a
 * row is tapped. setItems copies the given list into the adapter's own list and redraws.
 * onCreateViewHolder inflates a row into a ListenClassViewHolder, and onBindViewHolder fills it
 * from items at the same position, so setItems must run before rows can show anything. The item's
 * type picks the detail activity (1, 2 or 3), and the item's id travels as the "courseId" extra.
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
import com.bokecc.szmainmodule.badge.TypeFlagBinder;
import com.bokecc.szmainmodule.bean.UserClassItemInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ExpiredClassAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter and never replaced; setItems copies into it, so later changes to the
     * caller's list only reach the screen through another setItems call.
     */
    private ArrayList<UserClassItemInfo> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only holder factory here and it ignores
        // viewType.
        bindItem((ListenClassViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    public ExpiredClassAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Clearing first makes repeated calls replace the rows rather than append them;
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void setItems(ArrayList<UserClassItemInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public ListenClassViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_listen_class_item, parent, false);
        ListenClassViewHolder holder = new ListenClassViewHolder(view);
        return holder;
    }

    public void bindItem(ListenClassViewHolder holder, final int position) {
        // The flag view's content for this type is left to TypeFlagBinder.
        TypeFlagBinder.bindFlag(items.get(position).type,holder.flagView);
        holder.titleView.setText(items.get(position).name);
        // A null cover and a blank one such as "  " both get the loading placeholder; the trim is
        // what makes whitespace count as empty, and only a non-blank value is passed to Glide.
        if (items.get(position).coverPicture == null){
            holder.coverView.setImageResource(R.drawable.placeholder_class_loading);

        }else {
            if (TextUtils.isEmpty(items.get(position).coverPicture.trim())){
                holder.coverView.setImageResource(R.drawable.placeholder_class_loading);

            }else {
                Glide.with(context).load(items.get(position).coverPicture).into(holder.coverView);
            }
        }
        // Every row gets the same expired text, whatever the item holds.
        holder.validityView.setText("有效期：已过期");
        // The listener is set again on each bind, so a recycled row never keeps the previous
        // item's click target; a type other than 1, 2 or 3 does nothing on tap.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).type == 1){
                    Intent intent = new Intent(AppCore.getInstance().getAppContext(), VodDetailActivity.class);
                    intent.putExtra("courseId",items.get(position).id);
                    // NEW_TASK lets startActivity succeed even when the adapter was built with a
                    // context that is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else if (items.get(position).type == 2){
                    Intent intent = new Intent(AppCore.getInstance().getAppContext(), LiveDetailActivity.class);
                    intent.putExtra("courseId",items.get(position).id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else if (items.get(position).type == 3){
                    Intent intent = new Intent(AppCore.getInstance().getAppContext(), CloudClassDetailActivity.class);
                    intent.putExtra("courseId",items.get(position).id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so binding only sets their content.
     */
    class ListenClassViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView flagView;
        TextView titleView;
        ImageView coverView;
        TextView validityView;

        ListenClassViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.listen_class_container);
            flagView = (TextView) itemView.findViewById(R.id.tv_class_flag);
            titleView = (TextView) itemView.findViewById(R.id.class_title);
            coverView = (ImageView) itemView.findViewById(R.id.iv_class_cover);
            validityView = (TextView) itemView.findViewById(R.id.validity_period);
        }
    }

}
