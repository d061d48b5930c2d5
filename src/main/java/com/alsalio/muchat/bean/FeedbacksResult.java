package com.alsalio.muchat.bean;

/**
 * How a message is left when no agent is on duty.
 */
public class FeedbacksResult extends RSBase {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String leave_message_type;
        private String feedback_url;

        public String getLeave_message_type() {
            return leave_message_type;
        }

        public String getFeedback_url() {
            return feedback_url;
        }
    }
}
