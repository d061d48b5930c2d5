/*
 * Supplies a custom batch API address as a BatchApiUrlDTO.
 */
package com.mirito.network;

import com.mirito.network.model.BatchApiUrlDTO;

public interface IBatchApiUrl {
    /**
     * 自定义的批量接口地址
     */
    BatchApiUrlDTO getBatchApiUrl();
}
