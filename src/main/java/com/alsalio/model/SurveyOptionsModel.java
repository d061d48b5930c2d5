/*
 * Holds a survey's title, options, remark, type and default option. type starts as "text" and
 * default_option_id as 0. Of these fields, only title and options have setters.
 */
package com.alsalio.model;

import java.util.List;

/**
 * A satisfaction survey: type "text", "expression" or "star".
 */
public class SurveyOptionsModel {
    private String title;
    private List<OptionsModel> options;
    private String remark;
    private String type = "text";
    private int default_option_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<OptionsModel> getOptions() {
        return options;
    }

    public void setOptions(List<OptionsModel> options) {
        this.options = options;
    }

    public String getRemark() {
        return remark;
    }

    public String getType() {
        return type;
    }

    public int getDefault_option_id() {
        return default_option_id;
    }
}
