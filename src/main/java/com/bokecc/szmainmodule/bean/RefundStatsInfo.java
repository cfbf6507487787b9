package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

/**
 * 退款状态
 */

public class RefundStatsInfo {

    @c_2(a = "applyInstructions")
    public String applyInstructions;

    @c_2(a = "auditInstructions")
    public String auditInstructions;

    @c_2(a = "id")
    public String id;

    @c_2(a = "orderId")
    public String orderId;

    @c_2(a = "orgId")
    public String orgId;

    /**
     * refundAmount is a double. Most price fields elsewhere are Strings.
     */
    @c_2(a = "refundAmount")
    public double refundAmount;

    @c_2(a = "status")
    public int status;

    @c_2(a = "studentId")
    public String studentId;

}
