/*
 * JSON body for a refund request: studentId, orderId and applyInstructions, plus the inherited
 * time and hash.
 */
package com.bokecc.network.bean;

import com.google.gson.annotations.SerializedName;

public class UserRefundBean extends BaseRequestBean {

    @SerializedName("studentId")
    public String studentId;

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("applyInstructions")
    public String applyInstructions;
}
