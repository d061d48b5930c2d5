/*
 * Shows a long toast whose position, show time and cancel time are set by the caller. One static
 * handler schedules the delayed show and the timed cancel, and any exception is swallowed so a
 * failed toast never reaches the caller.
 */
package com.selrara.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class YToastUtils {
	private static Handler handler = new Handler();

    public static void showToast(Context context, String msg,int dismissDelay,int gravity,int delay) {
        try {
            if (context == null || TextUtils.isEmpty(msg)) {
                return;
            }
            final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            // A gravity of 0 centres the toast, a positive value puts it at the top, and a
            // negative value keeps the system default position.
            if(gravity == 0){
            	toast.setGravity(Gravity.CENTER, 0, 0);
            }else if(gravity > 0){
            	toast.setGravity(Gravity.TOP, 0, 0);
            }
            if(delay > 0){
            	 handler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					toast.show();
    				}
            	 }, delay);
            }else{
            	toast.show();
            }
            // Both timers start when this method is called, so the cancel time is counted from the
            // call and not from when the toast is shown.
            if(dismissDelay > 0 ){
	            handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.cancel();
					}
				}, dismissDelay);
            }
        } catch (Exception e) {

        }

    }
}
