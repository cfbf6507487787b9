package com.bokecc.szmainmodule.bean;

import com.d.b.a.c_2;

/**
 * 用户产品信息
 */

public class UserClassItemInfo {

    /**
     * actualAmount is a String here but a double in UserOrderInfo. Moving it between the two needs
     * parsing.
     */
    @c_2(a = "actualAmount")
    public String actualAmount;

    @c_2(a = "coverPicture")
    public String coverPicture;

    @c_2(a = "id")
    public String id;

    @c_2(a = "isRecommend")
    public int isRecommend;

    @c_2(a = "name")
    public String name;

    @c_2(a = "orgId")
    public String orgId;

    @c_2(a = "top")
    public int top;

    @c_2(a = "type")
    public int type;

    @c_2(a = "validTime")
    public long validTime;

    @c_2(a = "validType")
    public int validType;

}
