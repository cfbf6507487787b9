/*
 * Carries one user order as Gson fills it from JSON. It holds the amounts, payment, refund and
 * validity fields, plus the product, student and teacher it belongs to.
 */
package com.bokecc.szmainmodule.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 订单信息
 */

public class UserOrderInfo {

    /**
     * actualAmount is a double while totalAmount is a String. The two can't be compared or
     * subtracted without parsing totalAmount first.
     */
    @SerializedName("actualAmount")
    public double actualAmount;

    @SerializedName("applyStatus\u00ac")
    public String applyStatus;

    @SerializedName("coverPicture")
    public String coverPicture;

    /**
     * createTime and payTime are longs.
     */
    @SerializedName("createTime")
    public long createTime;

    @SerializedName("createUser")
    public String createUser;

    @SerializedName("id")
    public String id;

    /**
     * modifyTime is a String, unlike createTime, so the two timestamps need different handling.
     */
    @SerializedName("modifyTime")
    public String modifyTime;

    @SerializedName("modifyUser")
    public String modifyUser;

    @SerializedName("number")
    public String number;

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("payTime")
    public long payTime;

    @SerializedName("payType")
    public int payType;

    @SerializedName("phone")
    public String phone;

    @SerializedName("productId")
    public String productId;

    @SerializedName("productName")
    public String productName;

    /**
     * refundStatus is an int.
     */
    @SerializedName("refundStatus")
    public int refundStatus;

    @SerializedName("source")
    public int source;

    @SerializedName("status")
    public int status;

    @SerializedName("studentId")
    public String studentId;

    @SerializedName("studentName")
    public String studentName;

    @SerializedName("teacherName")
    public String teacherName;

    @SerializedName("totalAmount")
    public String totalAmount;

    @SerializedName("type")
    public int type;

    /**
     * validDate and validTime are both Strings here, while validPeriod and validType are ints.
     */
    @SerializedName("validDate")
    public String validDate;

    @SerializedName("validPeriod")
    public int validPeriod;

    @SerializedName("validTime")
    public String validTime;

    @SerializedName("validType")
    public int validType;

}
