package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

/**
 * 订单信息
 */

public class UserOrderInfo {

    /**
     * actualAmount is a double while totalAmount is a String. Comparing them requires parsing
     * totalAmount first.
     */
    @c_2(a = "actualAmount")
    public double actualAmount;

    @c_2(a = "applyStatus\u00ac")
    public String applyStatus;

    @c_2(a = "coverPicture")
    public String coverPicture;

    @c_2(a = "createTime")
    public long createTime;

    @c_2(a = "createUser")
    public String createUser;

    @c_2(a = "id")
    public String id;

    /**
     * modifyTime is a String, while createTime and payTime are longs.
     */
    @c_2(a = "modifyTime")
    public String modifyTime;

    @c_2(a = "modifyUser")
    public String modifyUser;

    @c_2(a = "number")
    public String number;

    @c_2(a = "orgId")
    public String orgId;

    @c_2(a = "payTime")
    public long payTime;

    @c_2(a = "payType")
    public int payType;

    @c_2(a = "phone")
    public String phone;

    @c_2(a = "productId")
    public String productId;

    @c_2(a = "productName")
    public String productName;

    @c_2(a = "refundStatus")
    public int refundStatus;

    @c_2(a = "source")
    public int source;

    @c_2(a = "status")
    public int status;

    @c_2(a = "studentId")
    public String studentId;

    @c_2(a = "studentName")
    public String studentName;

    @c_2(a = "teacherName")
    public String teacherName;

    @c_2(a = "totalAmount")
    public String totalAmount;

    @c_2(a = "type")
    public int type;

    /**
     * validDate and validTime are both Strings here.
     */
    @c_2(a = "validDate")
    public String validDate;

    @c_2(a = "validPeriod")
    public int validPeriod;

    @c_2(a = "validTime")
    public String validTime;

    @c_2(a = "validType")
    public int validType;

}
