/*
 * Carries one tracked event: its id, display name, time, the page it belongs to and a typed
 * payload of extra fields. The constructors differ only in which of these they set, and the rest
 * stay null. YJPAgent.onEvent gives the event the current page when it has none, then reads
 * getPageID, getPageName and getPageArgMap. Those three prefer the page object's values and fall
 * back to the event's own pageID or to empty values.
 */
package com.teldalia.analytics;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * CustomArg may be a Map, which YJPAgent.onEvent passes on unchanged, or any object Gson can
 * serialize, whose fields onEvent turns into map entries.
 */
public class EvenBaseArg<CustomArg> {
    /**
     * Page the event happened on; when present, its id, name and business data take priority over
     * the event's own page fields.
     */
    private PageBaseArg<?> pageBaseArg;
    /**
     * 当前点击事件对应的页面id
     */
    private String pageID;
    /**
     * 最终用于埋点的事件id 一定不能为空
     */
    private String eventID;
    /**
     * 点击的事件名字 用于测试和译 ，建议用文字描述不要用缩写
     */
    private String evenName;
    /**
     * 事件产生的事件 用于埋点的发生的时间点和后台提供的时间对其
     */
    private Long eventTime;
    /**
     * 事件扩展字段
     */
    private CustomArg customArg;

    public PageBaseArg<?> getPageBaseArg() {
        return pageBaseArg;
    }

    public void setPageBaseArg(PageBaseArg<?> pageBaseArg) {
        this.pageBaseArg = pageBaseArg;
    }

    public EvenBaseArg(String eventID) {

        this.eventID = eventID;

    }

    public EvenBaseArg(String eventID, CustomArg customArg) {
        this.eventID = eventID;
        this.customArg = customArg;

    }

    public EvenBaseArg(String eventID, String evenName) {
        this.eventID = eventID;
        this.evenName = evenName;
    }

    public EvenBaseArg(String eventID, String evenName, CustomArg customArg) {
        this.eventID = eventID;
        this.evenName = evenName;
        this.customArg = customArg;
    }

    public EvenBaseArg(String eventID, String evenName, Long eventTime) {
        this.eventID = eventID;
        this.evenName = evenName;
        this.eventTime = eventTime;
    }

    public EvenBaseArg(String eventID, String evenName, Long eventTime, CustomArg customArg) {
        this.eventID = eventID;
        this.evenName = evenName;
        this.eventTime = eventTime;
        this.customArg = customArg;
    }

    public EvenBaseArg(String eventID, String evenName, String pageID) {
        this.eventID = eventID;
        this.evenName = evenName;
        this.pageID = pageID;
    }

    public EvenBaseArg(String eventID, String evenName, String pageID, CustomArg customArg) {
        this.eventID = eventID;
        this.evenName = evenName;
        this.pageID = pageID;
        this.customArg = customArg;
    }

    public EvenBaseArg(String eventID, String evenName, Long eventTime, String pageID) {
        this.eventID = eventID;
        this.evenName = evenName;
        this.eventTime = eventTime;
        this.pageID = pageID;
    }

    public EvenBaseArg(String eventID, String evenName, Long eventTime, String pageID, CustomArg customArg) {
        this.eventID = eventID;
        this.evenName = evenName;
        this.eventTime = eventTime;
        this.pageID = pageID;
        this.customArg = customArg;
    }


    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getEvenName() {
        return evenName;
    }

    public void setEvenName(String evenName) {
        this.evenName = evenName;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }


    public CustomArg getCustomArg() {
        return customArg;
    }

    public void setCustomArg(CustomArg customArg) {
        this.customArg = customArg;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    /**
     * Round-trips the page's business object through Gson JSON to get a plain Map of its fields.
     * For example, fields a=1 and b="x" give {a=1.0, b=x}, because Gson reads untyped JSON numbers
     * as Double. Returns a new empty map when there is no page or no business data.
     */
    public Map getPageArgMap() {

        if (getPageBaseArg() == null || getPageBaseArg().getBusiness() == null) {
            return new HashMap();
        }
        return new Gson().fromJson(new Gson().toJson(getPageBaseArg().getBusiness()), Map.class);
    }

    /**
     * Returns an empty string, not null, when there is no page or the page has no name.
     */
    public String getPageName() {

        if (getPageBaseArg() != null && getPageBaseArg().getPageName() != null) {

            return getPageBaseArg().getPageName();
        }
        return "";
    }

    /**
     * A page id that is blank after trimming counts as missing, so an id of "  " falls back to the
     * event's own pageID, and a null pageID yields "".
     */
    public String getPageID() {
        if (getPageBaseArg() != null && getPageBaseArg().getPageId() != null && getPageBaseArg().getPageId().trim().length() > 0) {
            return getPageBaseArg().getPageId();
        }
        return pageID == null ? "" : pageID;
    }
}
