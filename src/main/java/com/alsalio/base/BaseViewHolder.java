/*
 * Base holder type with a public Activity field that subclasses or callers fill in.
 */
package com.alsalio.base;

import android.app.Activity;

public class BaseViewHolder {
    public Activity mActivity;

}
