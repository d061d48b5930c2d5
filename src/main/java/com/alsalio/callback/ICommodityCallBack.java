package com.alsalio.callback;

import com.alsalio.muchat.bean.RQMessageCommon;

// 发送商品事件
public interface ICommodityCallBack {
    /**
     * @param product 被选中的商品
     */
    void callBackProduct(RQMessageCommon product);
}
