package com.bokecc.szmainmodule.bean;

/**
 * 分类页尾
 */
public class HomeClassFoot {

}
