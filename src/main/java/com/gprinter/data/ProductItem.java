/*
 * Serializable product line with name, spec, price, units, delivery count, goods count as text,
 * and max and min item counts.
 */
package com.gprinter.data;

import java.io.Serializable;

public class ProductItem implements Serializable {
    public String productName;
    public String productSaleSpec;
    public double sellPrice;
    public String sellUnit;
    public int deliveryCount;
    public String deliverySellUnit;
    public String goodsCount;
    public int itemCountMax;
    public int itemCountMin;

    public ProductItem() {
    }

    /**
     * Sets the name, spec, goods count and the max and min counts; sellPrice stays 0.0,
     * deliveryCount 0 and both unit strings null.
     */
    public ProductItem(String productName, String productSaleSpec, String goodsCount, int itemCountMax, int itemCountMin) {
        this.productName = productName;
        this.productSaleSpec = productSaleSpec;
        this.goodsCount = goodsCount;
        this.itemCountMax = itemCountMax;
        this.itemCountMin = itemCountMin;
    }

    @Override
    public String toString() {
        // The JSON-style text omits itemCountMax and itemCountMin; goodsCount is quoted as text,
        // while sellPrice and deliveryCount appear as bare numbers.
        return "{\"productName\":\"" + productName + "\",\"sellPrice\":" + sellPrice + ",\"sellUnit\":\"" + sellUnit + "\",\"deliveryCount\":" + deliveryCount + ",\"deliverySellUnit\":\"" + deliverySellUnit + "\",\"goodsCount\":\"" + goodsCount + "\",\"productSaleSpec\":\"" + productSaleSpec + "\"}";
    }
}
