/*
 * Adds an order number and state to the product fields; RQMessageOrder copies all five into the
 * order card.
 */
package com.alsalio.muchat.bean;

/**
 * An order the chat opens with.
 */
public class RQAddOrder extends RQAddProduct {
    private String orderNo;
    private String state;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
