package com.alsalio;

import com.alsalio.muchat.bean.CustomerImConfig;
import com.alsalio.muchat.bean.RQConfig;

/**
 * The state of the current chat: its customer, the IM account and the last session received.
 */
public class InitMode {
    private RQConfig rqConfig;
    private CustomerImConfig customerImConfig;
    private String session;

    public void setRQConfig(RQConfig rqConfig) {
        this.rqConfig = rqConfig;
    }

    public CustomerImConfig getCustomerImConfig() {
        return customerImConfig;
    }

    public void setCustomerImConfig(CustomerImConfig customerImConfig) {
        this.customerImConfig = customerImConfig;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
