/*
 * Receives a pairing result and drives the enabled and loading state.
 */
package com.bokecc.szmainmodule.view;

public interface PairView {
    public void onPair(String uniqueCode,String courseId);
    public void setEnabledState(boolean enabled);
    public void showLoading();
    public void hideLoading();
}
