/*
 * Mutable, serializable label data for one box: batch, order, shop and user text, the box position
 * and total count, and bold and text size as format options. String getters turn null into an
 * empty string, and the int and boolean fields read as their defaults until set.
 */
package com.gprinter.data;

import java.io.Serializable;

public class PrintBean implements Serializable {
    private String batchTaskName;
    private String orderNoteno;
    private String shopName;
    private String userName;
    private int boxCode = 0;//现位置
    private int totalboxCode = 0;//总箱数
    private boolean isBold;//是否加粗
    private int textSize = 50;//标题字体大小

    /**
     * The no-argument form leaves all strings null, both box counts 0, isBold false and textSize
     * 50.
     */
    public PrintBean() {
    }

    /**
     * Fills the four texts and the box position only; totalboxCode stays 0, isBold false and
     * textSize 50, so callers must set these separately.
     */
    public PrintBean(String batchTaskName, String orderNoteno, String shopName, String userName, int boxCode) {
        this.batchTaskName = batchTaskName;
        this.orderNoteno = orderNoteno;
        this.shopName = shopName;
        this.userName = userName;
        this.boxCode = boxCode;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getBatchTaskName() {
        return batchTaskName == null ? "" : batchTaskName;
    }

    public void setBatchTaskName(String batchTaskName) {
        this.batchTaskName = batchTaskName;
    }

    public String getOrderNoteno() {
        return orderNoteno == null ? "" : orderNoteno;
    }

    public void setOrderNoteno(String orderNoteno) {
        this.orderNoteno = orderNoteno;
    }

    public String getShopName() {
        return shopName == null ? "" : shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(int boxCode) {
        this.boxCode = boxCode;
    }

    public int getTotalboxCode() {
        return totalboxCode;
    }

    public void setTotalboxCode(int totalboxCode) {
        this.totalboxCode = totalboxCode;
    }

    @Override
    public String toString() {
        // Lists the four texts and both box counts but not isBold or textSize; unset strings print
        // as null here, whereas the getters return an empty string.
        return "PrintBean{" +
                "batchTaskName='" + batchTaskName + '\'' +
                ", orderNoteno='" + orderNoteno + '\'' +
                ", shopName='" + shopName + '\'' +
                ", userName='" + userName + '\'' +
                ", boxCode=" + boxCode +
                ", totalboxCode=" + totalboxCode +
                '}';
    }
}
