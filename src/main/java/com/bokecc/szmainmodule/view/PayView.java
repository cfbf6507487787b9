/*
 * Receives payment results and toasts, plus refresh, load-more and completion events for a list.
 */
package com.bokecc.szmainmodule.view;

public interface PayView {
    public void onResult(boolean isOpenAli,boolean isResult,String describe,String payNo);
    public void makeToast(String message);
    public void onRefresh();
    public void onLoadMore();
    public void onComplete();
}
