/*
 * Serializable pickup-sheet record holding dealer, address, time, totals and product lines, plus
 * preset pickName and notice text that callers may replace.
 */
package com.gprinter.data;

import java.io.Serializable;
import java.util.List;

public class DealerPrintData implements Serializable {
    public List<ProductItem> productData;
    public String dealerName;
    public String pickupAddress;
    public String goodsTotalCount;
    public double costPrice;
    public String pickupTime;
    public String pickName = "\u793a\u4f8b\u5546\u57ce\u53d6\u8d27\u5355";
    public String notice = "\u8bf7\u4ed4\u7ec6\u6838\u5bf9\u5546\u54c1\u548c\u6570\u91cf";
    public String trueName;

    @Override
    public String toString() {
        // Builds JSON-style text from five fields only, leaving out the product list, pickName,
        // notice and trueName; a null string prints as null between the quotes.
        return "{\"dealerName\":\"" + dealerName + "\",\"pickupAddress\":\"" + pickupAddress + "\",\"goodsTotalCount\":\"" + goodsTotalCount + "\",\"costPrice\":" + costPrice + ",\"pickupTime\":\"" + pickupTime + "\",\"data\":16842798}";
    }
}
