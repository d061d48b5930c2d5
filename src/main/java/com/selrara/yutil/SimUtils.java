/*
 * Treats every SIM state except absent and unknown as a card being present, so a locked or
 * not-ready card still returns true.
 */
package com.selrara.yutil;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡状态
 */
public class SimUtils {

    /**
     * 是否插了 SIM 卡（需要 READ_PHONE_STATE 权限）
     */
    public static boolean isHaveSim(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephonyManager.getSimState();
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }
}
