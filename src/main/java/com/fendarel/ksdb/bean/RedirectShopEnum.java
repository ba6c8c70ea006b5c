/*
 * Fixed set of three shop targets whose constant names are stored as strings in product data.
 */
package com.fendarel.ksdb.bean;

/**
 * 商品跳转的店铺：淘宝、天猫、京东（CommodityBean.redirect 的取值）。
 */
public enum RedirectShopEnum {
    TAOBAO, TIANMAO, JD
}
