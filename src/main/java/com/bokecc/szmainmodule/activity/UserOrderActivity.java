/*
 * Shows the user's orders in three swipeable tabs: all, pending and paid, each backed by its own
 * fragment. onCreate builds the pager through setupPager, which also keeps the ScrollableLayout
 * pointed at the fragment on the visible page. All three lists reload together from two triggers:
 * the app-wide stale flag checked in onResume, and a sticky EventBus Payload of kind 8200. The
 * activity registers with the bus in onStart and unregisters only in onDestroy, so events also
 * reach it while it is stopped.
 */
package com.bokecc.szmainmodule.activity;

import android.os.Bundle;
import com.bokecc.szmainmodule.classlist.LazyBaseFragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bokecc.AppCore;
import com.bokecc.Payload;
import com.bokecc.base.BaseNetworkActivity;
import com.bokecc.utils.ScrollableHelper;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.FragmentTitlePagerAdapter;
import com.bokecc.szmainmodule.classlist.OrderListFragment;
import com.bokecc.szmainmodule.classlist.PaidOrderFragment;
import com.bokecc.szmainmodule.classlist.PendingOrderFragment;
import com.bokecc.widget.PagerSlidingTabStrip;
import com.bokecc.widget.SZActionBarView;
import com.bokecc.widget.ScrollableLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户订单列表页面<br>
 */
public class UserOrderActivity extends BaseNetworkActivity {

    /**
     * Set from the default bus in onCreate, before onStart first uses it.
     */
    protected EventBus eventBus;

    private SZActionBarView actionBarView;
    private ScrollableLayout scrollableLayout;
    /**
     * These are kept as fields so onResume and onInteractEvent can reload each list. They are
     * assigned in setupPager during onCreate.
     */
    private OrderListFragment allOrdersFragment;
    private PendingOrderFragment pendingOrdersFragment;
    private PaidOrderFragment paidOrdersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);
        eventBus = EventBus.getDefault();
        initViews();
    }

    private void initViews() {
        actionBarView = (SZActionBarView) findViewById(R.id.actionbar_view);
        actionBarView.setTitle("我的订单");
        actionBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        pagerSlidingTabStrip.setShouldExpand(true);
        pagerSlidingTabStrip.setTextColor(0xFF333333);
        setupPager(viewPager, pagerSlidingTabStrip, scrollableLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, but unregistering happens only in
        // onDestroy. The check stops a second register call, which EventBus rejects with an
        // exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order-list-stale flag is a one-shot trigger. It is cleared after reloading so later
        // resumes don't reload again.
        if (AppCore.getInstance().isOrderListStale()) {
            if (allOrdersFragment != null) {
                allOrdersFragment.loadOrders();
            }
            if (pendingOrdersFragment != null) {
                pendingOrdersFragment.loadPendingOrders();
            }
            if (paidOrdersFragment != null) {
                paidOrdersFragment.loadPaidOrders();
            }
            AppCore.getInstance().setOrderListStale(false);
        }
    }

    /**
     * 设置PagerFragments
     *
     * @param viewPager               ViewPager
     * @param tabStrip                tab分页标签条
     * @param scrollableLayout        可伸缩布局
     */
    public void setupPager(
            final ViewPager viewPager,
            PagerSlidingTabStrip tabStrip,
            final ScrollableLayout scrollableLayout) {
        // The fragment order must match the title order and the pager positions: index 0 is all
        // orders, 1 is pending and 2 is paid. onPageSelected uses the same index to pick the
        // fragment.
        final List<LazyBaseFragment> fragments = new ArrayList<>();
        allOrdersFragment = OrderListFragment.newInstance();
        pendingOrdersFragment = PendingOrderFragment.newInstance();
        paidOrdersFragment = PaidOrderFragment.newInstance();
        fragments.add(allOrdersFragment);
        fragments.add(pendingOrdersFragment);
        fragments.add(paidOrdersFragment);

        List<String> titles = new ArrayList<>();
        titles.add("全部订单");
        titles.add("待支付");
        titles.add("已支付");

        FragmentTitlePagerAdapter adapter = new FragmentTitlePagerAdapter(
                getSupportFragmentManager(),
                fragments,
                titles
        );
        viewPager.setAdapter(adapter);
        // Each fragment is cast to ScrollableHelper.ListRefreshListener, so every fragment in the
        // list must implement it or a ClassCastException is thrown. Page 0 is set here directly so
        // the layout has a container before any page change is reported.
        scrollableLayout.getHelper().setCurrentContainer((ScrollableHelper.ListRefreshListener) fragments.get(0));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching tabs moves the ScrollableLayout's scroll handling to the list now
                // shown. For example, position 2 hands it the paid orders fragment.
                scrollableLayout.getHelper().setCurrentContainer((ScrollableHelper.ListRefreshListener) fragments.get(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager and the tab strip are both put on the first tab explicitly so they start in
        // step.
        viewPager.setCurrentItem(0);
        tabStrip.setTabSelect(0);
    }

    /**
     * Because the subscription is sticky, the last sticky Payload is delivered as soon as register
     * runs in onStart, even if it was posted earlier. It is not removed here, so each new instance
     * of this activity receives it again when it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onInteractEvent(Payload event) {
        // Unlike onResume, this path reloads all three lists without touching the stale flag.
        if (event.kind == 8200) {
            if (allOrdersFragment != null) {
                allOrdersFragment.loadOrders();
            }
            if (pendingOrdersFragment != null) {
                pendingOrdersFragment.loadPendingOrders();
            }
            if (paidOrdersFragment != null) {
                paidOrdersFragment.loadPaidOrders();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onStart, so the bus
        // stops holding this destroyed activity.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.onDestroy();
    }
}
