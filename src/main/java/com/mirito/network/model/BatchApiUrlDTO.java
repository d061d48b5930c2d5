/*
 * Serializable holder for a list of AppInfoDTO entries, read and replaced whole through its
 * accessors.
 */
package com.mirito.network.model;

import java.io.Serializable;
import java.util.List;

public class BatchApiUrlDTO implements Serializable {
    private List<AppInfoDTO> params;

    public List<AppInfoDTO> getParams() {
        return params;
    }

    public void setParams(List<AppInfoDTO> params) {
        this.params = params;
    }
}
