// Stands in for the React Native runtime, whose JavaScript engine can't run here: the view a React
// component is mounted in; it shows a plain placeholder naming the component and its props.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TreeSet;

public class ReactRootView extends FrameLayout {
    private final TextView placeholder;
    private String moduleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        this(context, null);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        placeholder = new TextView(context);
        addView(placeholder);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
            Bundle initialProperties) {
        reactInstanceManager.attachRootView(this);
        this.moduleName = moduleName;
        this.appProperties = initialProperties;
        show();
    }

    public void setAppProperties(Bundle appProperties) {
        this.appProperties = appProperties;
        show();
    }

    /**
     * Unlike React Native, whose unmount also detaches the view from its instance manager, this
     * stub only clears the component name and props, so the placeholder shows empty text.
     */
    public void unmountReactApplication() {
        moduleName = null;
        appProperties = null;
        show();
    }

    private void show() {
        placeholder.setText(moduleName == null ? ""
                : "React component " + moduleName + "\nprops " + props(appProperties));
    }

    private static Object props(Bundle bundle) {
        if (bundle == null) {
            return JSONObject.NULL;
        }
        JSONObject props = new JSONObject();
        try {
            for (String key : new TreeSet<>(bundle.keySet())) {
                Object value = bundle.get(key);
                props.put(key, value == null ? JSONObject.NULL : value instanceof Bundle ? props((Bundle) value)
                        : value instanceof Boolean || value instanceof Number ? value : String.valueOf(value));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return props;
    }
}
