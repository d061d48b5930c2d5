/*
 * Serializable result holder for an exam-paper check: two flags, mustAnswer and needAnswer, plus a
 * redistributeUrl string, each read and written through plain getters and setters.
 */
package com.mirito.business.examinationmanagement.bean.result;

import java.io.Serializable;

public class RSExamPagerCount implements Serializable {
    private boolean mustAnswer;
    private boolean needAnswer;
    private String redistributeUrl;

    public boolean isMustAnswer() {
        return mustAnswer;
    }

    public void setMustAnswer(boolean mustAnswer) {
        this.mustAnswer = mustAnswer;
    }

    public boolean isNeedAnswer() {
        return needAnswer;
    }

    public void setNeedAnswer(boolean needAnswer) {
        this.needAnswer = needAnswer;
    }

    public String getRedistributeUrl() {
        return redistributeUrl;
    }

    public void setRedistributeUrl(String redistributeUrl) {
        this.redistributeUrl = redistributeUrl;
    }

    @Override
    public String toString() {
        // The text includes needAnswer and redistributeUrl only, and a null URL prints as the word
        // null inside the quotes.
        return "ExamPagerCountVO{" +
                "needAnswer=" + needAnswer +
                ", redistributeUrl='" + redistributeUrl + '\'' +
                '}';
    }
}
