/*
 * Holds the result code and result Intent of a finished activity; the Observable forms of
 * AvoidOnResult.startForResult emit it.
 */
package com.selrara.avoidOnResult;

import android.content.Intent;

public class ActivityResultInfo {
    private int resultCode;
    private Intent data;

    public ActivityResultInfo(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
