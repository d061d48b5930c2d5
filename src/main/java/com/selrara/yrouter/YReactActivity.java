/*
 * React activity whose main component and soft keyboard handling come from the IntentDataVo that
 * DataHolder holds when the activity is constructed; its launch options come from the intent
 * extras.
 */
package com.selrara.yrouter;

import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import javax.annotation.Nullable;

public class YReactActivity extends ReactActivity implements DefaultHardwareBackBtnHandler {
    /**
     * Read at construction, before onCreate, so DataHolder must hold the value before the activity
     * is created. When it is null, getMainComponentName returns null.
     */
    public IntentDataVo intentData = DataHolder.getInstance().getIntentData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 影响软键盘的显示和隐藏
        if (intentData != null && intentData.isHideSoftKeyboard) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    protected String getMainComponentName() {
        return intentData != null ? intentData.componentName : null;
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The delegate receives the component name at this point. Its override falls back to the
        // activity's value when the base returns null, and launch options come from
        // getmLaunchOptions, so subclasses can replace the intent extras.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Nullable
            @Override
            protected Bundle getLaunchOptions() {
                return getmLaunchOptions();
            }

            @Override
            public String getMainComponentName() {
                String componentName = super.getMainComponentName();
                return componentName == null ? YReactActivity.this.getMainComponentName() : componentName;
            }
        };
    }

    protected Bundle getmLaunchOptions() {
        return getIntent().getExtras();
    }

}
