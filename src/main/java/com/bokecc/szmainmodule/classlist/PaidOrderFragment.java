/*
 * Supplies order status "1" to the inherited order list through orderStatus; loadPaidOrders just
 * calls the inherited loadOrders.
 */
package com.bokecc.szmainmodule.classlist;

/**
 * 已支付订单（状态 1）
 */
public class PaidOrderFragment extends OrderListFragment {

    public static PaidOrderFragment newInstance() {
        return new PaidOrderFragment();
    }

    @Override
    protected String orderStatus() {
        return "1";
    }

    public void loadPaidOrders() {
        loadOrders();
    }
}
