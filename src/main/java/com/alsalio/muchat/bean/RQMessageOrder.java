/*
 * Builds the order card from an RQAddOrder by fixing the type to "order", copying the product
 * fields in the superclass, and then copying orderNo and state.
 */
package com.alsalio.muchat.bean;

/**
 * An order card.
 */
public class RQMessageOrder extends RQMessageProduct {
    private String orderNo;
    private String state;

    public RQMessageOrder(RQAddOrder order) {
        super("order", order);
        orderNo = order.getOrderNo();
        state = order.getState();
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getState() {
        return state;
    }
}
