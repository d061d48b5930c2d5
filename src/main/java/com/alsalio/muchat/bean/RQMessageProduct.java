/*
 * Snapshots url, name and price from an RQAddProduct into a card tagged with the given type. Later
 * changes to the product do not alter a card that is already built.
 */
package com.alsalio.muchat.bean;

/**
 * A product card.
 */
public class RQMessageProduct extends RQMessageCommon {
    private String url;
    private String name;
    private String price;

    public RQMessageProduct(String type, RQAddProduct product) {
        super(type);
        url = product.getUrl();
        name = product.getName();
        price = product.getPrice();
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
