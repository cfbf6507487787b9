/*
 * Gson fills code, name and children from the matching JSON keys, and the picker shows name as
 * each row's text. A node whose JSON lacks children keeps a null list rather than an empty one, so
 * code walking the tree must check for null.
 */
package com.bokecc.szmainmodule.bean;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 省市区（province.json）：省的 children 是市，市的 children 是区县
 */
public class ProvinceBean implements IPickerViewData {

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    @SerializedName("children")
    private List<ProvinceBean> children;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<ProvinceBean> getChildren() {
        return children;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
