/*
 * Carries one refund record tied to an order and a student, filled by Gson from JSON keys matching
 * the field names.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 退款状态
 */

public class RefundStatsInfo {

    @SerializedName("applyInstructions")
    public String applyInstructions;

    @SerializedName("auditInstructions")
    public String auditInstructions;

    @SerializedName("id")
    public String id;

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("orgId")
    public String orgId;

    /**
     * refundAmount is a double, whereas UserOrderInfo holds its total amount as a String.
     */
    @SerializedName("refundAmount")
    public double refundAmount;

    @SerializedName("status")
    public int status;

    @SerializedName("studentId")
    public String studentId;

}
