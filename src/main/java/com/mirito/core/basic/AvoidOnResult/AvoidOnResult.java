package com.mirito.core.basic.AvoidOnResult;

import android.app.Activity;

/**
 * The core library's name for com.selrara.avoidOnResult.AvoidOnResult (same fragment, same Callback).
 */
public class AvoidOnResult extends com.selrara.avoidOnResult.AvoidOnResult {
    public AvoidOnResult(Activity activity) {
        super(activity);
    }
}
