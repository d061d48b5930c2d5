/*
 * Single-method hook that receives a RecordModel through onRecord.
 */
package com.mirito.network;

import com.mirito.network.model.RecordModel;

public interface IDevelopMode {
    void onRecord(RecordModel recordModel);
}
