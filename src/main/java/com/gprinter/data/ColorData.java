/*
 * Holds four colors as strings, for the title and button backgrounds and text; each is set on its
 * own, and nothing here checks the color format.
 */
package com.gprinter.data;

public class ColorData {
    private String titleBgColor;//title背景颜色
    private String buttonBgColor;//button背景颜色
    private String titleTextColor;//title字体颜色
    private String buttonTextColor;//button字体颜色

    /**
     * Each getter returns an empty string for an unset or null color, so callers never get null;
     * setters store null as given, and the fallback happens only on read.
     */
    public String getTitleBgColor() {
        return titleBgColor == null ? "" : titleBgColor;
    }

    public void setTitleBgColor(String titleBgColor) {
        this.titleBgColor = titleBgColor;
    }

    public String getButtonBgColor() {
        return buttonBgColor == null ? "" : buttonBgColor;
    }

    public void setButtonBgColor(String buttonBgColor) {
        this.buttonBgColor = buttonBgColor;
    }

    public String getTitleTextColor() {
        return titleTextColor == null ? "" : titleTextColor;
    }

    public void setTitleTextColor(String titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor == null ? "" : buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }
}
