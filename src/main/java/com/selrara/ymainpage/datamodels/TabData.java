/*
 * Plain serializable model of one bottom tab: its labels, icons, colours, selection flag and page
 * settings.
 */
package com.selrara.ymainpage.datamodels;

import com.selrara.yrouter.TopBarProps;

import java.io.Serializable;

public class TabData implements Serializable {
    public boolean hideTitle;
    /**
     * topText is the name BottomLayout passes to YJPAgent when this tab is left or entered.
     */
    public String topText;
    public String bottomText;
    /**
     * bottomIcon and bottomIconWhenChecked are names resolved through
     * FileUtil.getCurrentImagePath, used only when the matching URL field is empty.
     */
    public String bottomIcon;
    public String bottomIconWhenChecked;
    public String bottomIconUrl;
    public String bottomIconUrlWhenChecked;
    public String componentName;
    public String bunderName;
    public String jsName;
    /**
     * BottomLayout reads this flag to pick colour and icon; after setSelectViewPage exactly one
     * tab has it set.
     */
    public boolean checked = false;
    /**
     * Both colours go through Color.parseColor, so they must be strings such as "#FF0000"; an
     * unparsable value throws while the bar is drawn.
     */
    public String bottomTextColorNormal;
    public String bottomTextColorChecked;
    public boolean backFinish;
    public boolean resumeRefresh;
    public TopBarProps topBarProps;
    public Object param;

    @Override
    public String toString() {
        return "TabData{" +
                "hideTitle=" + hideTitle +
                ", topText='" + topText + '\'' +
                ", bottomText='" + bottomText + '\'' +
                ", bottomIcon='" + bottomIcon + '\'' +
                ", bottomIconWhenChecked='" + bottomIconWhenChecked + '\'' +
                ", bottomIconUrl='" + bottomIconUrl + '\'' +
                ", bottomIconUrlWhenChecked='" + bottomIconUrlWhenChecked + '\'' +
                ", componentName='" + componentName + '\'' +
                ", bunderName='" + bunderName + '\'' +
                ", jsName='" +jsName+ '\'' +
                ", checked=" + checked +
                ", bottomTextColorNormal='" + bottomTextColorNormal + '\'' +
                ", bottomTextColorChecked='" + bottomTextColorChecked + '\'' +
                ", backFinish=" + backFinish +
                ", resumeRefresh=" + resumeRefresh +
                ", topBarProps=" + topBarProps +
                ", param=" + param +
                '}';
    }
}
