/*
 * Hooks for taps on product and order messages and on a shop, where the shop tap gives the seller
 * id and website.
 */
package com.alsalio.callback;

import com.alsalio.muchat.bean.RQMessageOrder;
import com.alsalio.muchat.bean.RQMessageProduct;

public interface IYJPClickCallback {
    void onClickProduct(RQMessageProduct product);

    void onClickOrder(RQMessageOrder order);

    void onClickShop(String sellerId, String website);
}
