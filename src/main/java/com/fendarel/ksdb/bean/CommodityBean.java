/*
 * Plain data holder for one shop product, set and read through accessors, with no validation: any
 * string field may be null and sales may be zero.
 */
package com.fendarel.ksdb.bean;

/**
 * 商城商品。redirect 为 RedirectShopEnum 的名字，redirectId 为该店铺中的商品 id。
 */
public class CommodityBean {
    private String name;
    /**
     * Both prices are kept as text exactly as supplied; nothing here parses or compares them, so
     * currency signs or formatting pass through unchanged.
     */
    private String discountPrice;
    private String price;
    private int sales;
    private String imgUrl;
    /**
     * Holds the enum constant's name as a string rather than the enum itself;
     * RedirectShopEnum.valueOf would throw for any value other than TAOBAO, TIANMAO or JD.
     */
    private String redirect;
    private String redirectId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getRedirectId() {
        return redirectId;
    }

    public void setRedirectId(String redirectId) {
        this.redirectId = redirectId;
    }

    /**
     * Prints every field for logging; string fields are wrapped in single quotes, and null ones
     * print as null.
     */
    @Override
    public String toString() {
        return "CommodityBean{" +
                "name='" + name + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                ", price='" + price + '\'' +
                ", sales=" + sales +
                ", imgUrl='" + imgUrl + '\'' +
                ", redirect='" + redirect + '\'' +
                ", redirectId='" + redirectId + '\'' +
                '}';
    }
}
