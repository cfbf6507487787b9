/*
 * Renders a mixed feed of section headers, course cards and footers in one RecyclerView. Each item
 * is a plain Object, and its runtime class alone picks both the view type and the binding path.
 * setItems replaces the whole list and refreshes everything. Header rows post an EventBus Payload
 * with code 8196 and a map of the header's menu and three classification ids when their "more"
 * area is tapped. Card rows show cover, type flag, people count and price, and report taps to an
 * optional listener. Footer rows show a divider only when they are the last item.
 */
package com.bokecc.szmainmodule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.Payload;
import com.bokecc.util.TextViewUtils;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.badge.TypeFlagBinder;
import com.bokecc.szmainmodule.bean.HomeClassContent;
import com.bokecc.szmainmodule.bean.HomeClassFoot;
import com.bokecc.szmainmodule.bean.HomeClassHead;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEAD      = 1;
    private static final int TYPE_CONTENT   = 2;
    private static final int TYPE_FOOT      = 3;

    private Context context;
    /**
     * Owned by the adapter; callers pass data in through setItems and never share this list.
     */
    private List<Object> items = new ArrayList<>();

    private LayoutInflater inflater;

    private OnItemClickListener listener;

    public HomeClassAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the caller's elements into the internal list, so later changes to the caller's list
     * do not reach the adapter until setItems is called again.
     */
    public void setItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The three codes come from getItemViewType, which returns only 1, 2 or 3.
        if (viewType == TYPE_HEAD) {
            return new HeadViewHolder(inflater.inflate(R.layout.item_head, parent, false));
        } else if (viewType == TYPE_CONTENT) {
            return new ContentViewHolder(inflater.inflate(R.layout.view_home_class_card, parent, false));
        } else if (viewType == TYPE_FOOT) {
            return new FootViewHolder(inflater.inflate(R.layout.item_foot, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, which matches the type getItemViewType chose for the same
        // position.
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder vh = (HeadViewHolder) holder;
            vh.bind((HomeClassHead) items.get(position));
        } else if (holder instanceof ContentViewHolder) {
            ContentViewHolder vh = (ContentViewHolder) holder;
            vh.bind(context, (HomeClassContent) items.get(position));
            // A click listener is attached only if one was registered before this bind; rows bound
            // earlier get it only after they are rebound.
            if (listener != null)
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time instead of the bound position, so the
                        // reported index stays current after items move.
                        listener.onItemClick(v, holder.getAdapterPosition());
                    }
                });
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder vh = (FootViewHolder) holder;
            // Only a footer in the final slot shows its divider. For example, with 6 items, a
            // footer at index 5 shows it and a footer at index 2 hides it.
            if (position == items.size() - 1) {
                vh.divider.setVisibility(View.VISIBLE);
            } else {
                vh.divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Objects of any other class also map to TYPE_HEAD and are then cast to HomeClassHead
        // during binding, so every item must be one of the three bean classes.
        if (items.get(position) instanceof HomeClassHead) {
            return TYPE_HEAD;
        } else if (items.get(position) instanceof HomeClassContent) {
            return TYPE_CONTENT;
        } else if (items.get(position) instanceof HomeClassFoot) {
            return TYPE_FOOT;
        }
        return TYPE_HEAD;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RelativeLayout moreLayout;

        public HeadViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.head_title_tv);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.more_course_layer);
        }

        public void bind(final HomeClassHead head) {
            titleView.setText(head.getHeadName());
            // Rebuilt on each bind so the captured head is always the one this row currently
            // shows.
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Carries the menu and all three classification ids under fixed keys; whatever
                    // receives Payload 8196 reads them by these names.
                    Map<String, Object> map = new HashMap<>();
                    map.put("menu", head.getMenu());
                    Log.e("DemoApp", "menu = " + head.getMenu());
                    map.put("firstCourseClassificationId", head.getFirstCourseClassificationId());
                    Log.e("DemoApp", "menu = " + head.getFirstCourseClassificationId());
                    map.put("secondCourseClassificationId", head.getSecondCourseClassificationId());
                    Log.e("DemoApp", "menu = " + head.getSecondCourseClassificationId());
                    map.put("thirdCourseClassificationId", head.getThirdCourseClassificationId());
                    Log.e("DemoApp", "menu = " + head.getThirdCourseClassificationId());
                    EventBus.getDefault().post(new Payload(8196, map));
                }
            });
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {

        public View divider;

        public FootViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.view);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView titleText;
        TextView flagText;
        TextView priceText;
        TextView peopleNumText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            titleText    = (TextView)  itemView.findViewById(R.id.tv_class_title);
            coverImage   = (ImageView) itemView.findViewById(R.id.iv_class_cover);
            flagText     = (TextView)  itemView.findViewById(R.id.tv_class_flag);
            peopleNumText= (TextView)  itemView.findViewById(R.id.tv_people_num);
            priceText    = (TextView)  itemView.findViewById(R.id.tv_current_price);
        }

        public void bind(Context context, HomeClassContent content) {
            TextViewUtils.applyStyle(titleText);
            titleText.setText(content.getName());
            // TextUtils.isEmpty treats both null and "" as empty, so either value shows the
            // placeholder.
            if (!TextUtils.isEmpty(content.getImgUrl())) {
                com.bumptech.glide.Glide.with(context).load(content.getImgUrl()).into(coverImage);
            } else {
                coverImage.setImageResource(R.drawable.placeholder_class_loading);
            }

            // The flag, people count and price all come from the nested course item info, which
            // must be non-null.
            TypeFlagBinder.bindFlag(content.getCourseItemInfo().type, flagText);
            peopleNumText.setText(String.valueOf(content.getCourseItemInfo().falseData));
            Double price = Double.valueOf(content.getCourseItemInfo().currentPrice);
            TextViewUtils.applyStyle(priceText);
            // A price equal to zero shows the free label in green. Anything else shows "¥" plus
            // the raw price in orange; for example, 0 shows 免费 and 99 shows ¥99.
            if (price == 0) {
                priceText.setText("免费");
                priceText.setTextColor(0xFF06A414);
            } else {
                priceText.setText("¥" + content.getCourseItemInfo().currentPrice);
                priceText.setTextColor(0xFFFF4C13);
            }
        }
    }

    /**
     * Register this before the list is first bound, because onBindViewHolder checks for the
     * listener at bind time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
