/*
 * Carries a page id and a business payload of any type T for page analytics; there are no setters,
 * so the values are fixed once the object is built.
 */
package com.teldalia.analytics;

/**
 * 页面埋点参数
 */
public class PageBaseArg<T> {
    /**
     * 页面id
     */
    private String pageId;
    /**
     * 页面名称
     */
    private String pageName;
    /**
     * 页面业务扩展字段
     */
    private T business;

    public PageBaseArg(String pageId, T business) {
        this.pageId = pageId;
        this.business = business;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public T getBusiness() {
        return business;
    }
}
