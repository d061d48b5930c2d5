/*
 * Holds the push-receive permission name as a string constant.
 */
package com.zenderix.ejpscancode;

public final class Manifest {
    public static final class permission {
        public static final String XGPUSH_RECEIVE = "com.zenderix.ejpscancode.permission.XGPUSH_RECEIVE";
    }
}
