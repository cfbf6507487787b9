/*
 * Supplies order status "0" to the inherited order list through orderStatus; loadPendingOrders
 * just calls the inherited loadOrders.
 */
package com.bokecc.szmainmodule.classlist;

/**
 * 待支付订单（状态 0）
 */
public class PendingOrderFragment extends OrderListFragment {

    public static PendingOrderFragment newInstance() {
        return new PendingOrderFragment();
    }

    @Override
    protected String orderStatus() {
        return "0";
    }

    public void loadPendingOrders() {
        loadOrders();
    }
}
