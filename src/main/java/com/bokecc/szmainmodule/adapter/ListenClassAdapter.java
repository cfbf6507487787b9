/*
 * Lists the user's own courses, one row per UserClassItemInfo, with type flag, title, cover image
 * and validity period. Tapping a row opens the detail screen that matches the course type (1
 * video, 2 live, 3 cloud class) and passes the course id as "courseId". A long press hands the row
 * position to an optional listener. setItems replaces the data and refreshes every row.
 */
package com.bokecc.szmainmodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.util.DateUtils;
import com.bokecc.util.TextViewUtils;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.activity.CloudClassDetailActivity;
import com.bokecc.szmainmodule.activity.LiveDetailActivity;
import com.bokecc.szmainmodule.activity.VodDetailActivity;
import com.bokecc.szmainmodule.badge.TypeFlagBinder;
import com.bokecc.szmainmodule.bean.UserClassItemInfo;
import com.shehuan.niv.NiceImageView;

import java.util.ArrayList;
import java.util.Date;

public class ListenClassAdapter extends RecyclerView.Adapter<ListenClassAdapter.ListenClassViewHolder> {

    private ArrayList<UserClassItemInfo> items = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;

    /**
     * Optional; when it is null, long presses are still consumed but nothing is reported.
     */
    OnItemLongClickListener listener;

    public ListenClassAdapter(Context context) {
        this.context   = context;
        this.inflater  = LayoutInflater.from(context);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the elements into the adapter's own list, then refreshes all rows.
     */
    public void setItems(ArrayList<UserClassItemInfo> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public ListenClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_listen_class_item, parent, false);
        return new ListenClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ListenClassViewHolder holder, final int position) {
        TypeFlagBinder.bindFlag(items.get(position).type, holder.flagText);
        TextViewUtils.applyStyle(holder.titleText);
        holder.titleText.setText(items.get(position).name);
        // Null or empty cover URLs fall back to the loading placeholder.
        if (!TextUtils.isEmpty(items.get(position).coverPicture)) {
            com.bumptech.glide.Glide.with(context).load(items.get(position).coverPicture).into(holder.coverImage);
        } else {
            holder.coverImage.setImageResource(R.drawable.placeholder_class_loading);
        }
        // validType 3 prints a permanent-validity label. Any other value formats validTime as
        // epoch milliseconds through java.util.Date.
        if (items.get(position).validType == 3) {
            holder.validityText.setText("有效期： 永久有效");
        } else {
            holder.validityText.setText("有效期： " + DateUtils.formatDate(new Date(items.get(position).validTime)));
        }

        // Both listeners capture the position from this bind and look up the item when the event
        // fires.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Types other than 1, 2 and 3 fall through, so the tap does nothing.
                if (items.get(position).type == 1) {
                    Intent intent = new Intent(AppCore.getInstance().getAppContext(), VodDetailActivity.class);
                    intent.putExtra("courseId", items.get(position).id);
                    // NEW_TASK is needed for startActivity from a context that is not an Activity.
                    // The intent targets the activity class through the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else if (items.get(position).type == 2) {
                    Intent intent = new Intent(AppCore.getInstance().getAppContext(), LiveDetailActivity.class);
                    intent.putExtra("courseId", items.get(position).id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else if (items.get(position).type == 3) {
                    Intent intent = new Intent(AppCore.getInstance().getAppContext(), CloudClassDetailActivity.class);
                    intent.putExtra("courseId", items.get(position).id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long press whether or not a listener is set, so a
                // normal click does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ListenClassViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView flagText;
        TextView titleText;
        NiceImageView coverImage;
        TextView validityText;

        ListenClassViewHolder(View itemView) {
            super(itemView);
            this.container  = (LinearLayout) itemView.findViewById(R.id.listen_class_container);
            this.flagText   = (TextView)     itemView.findViewById(R.id.tv_class_flag);
            this.titleText  = (TextView)     itemView.findViewById(R.id.class_title);
            this.coverImage = (NiceImageView)itemView.findViewById(R.id.iv_class_cover);
            this.validityText= (TextView)     itemView.findViewById(R.id.validity_period);
        }
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
