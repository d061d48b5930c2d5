/*
 * Reads the lines of watermark text from a JavaScript array and draws them onto the image at the
 * given path. The promise is then resolved with an empty map.
 */
package com.reactlibrary.watermaker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

public class YjpComWatermarkModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;
    public YjpComWatermarkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void addWaterMark(final String path, final ReadableArray contexts, final Promise promise) {
        WaterMasker.WaterMaskParam param = new WaterMasker.WaterMaskParam();
        // Each array element is read as a string and appended in order to the parameter's text
        // list.
        for (int i=0; i<contexts.size(); i++) {
            param.txt.add(contexts.getString(i));
        }
        // Drawing runs before the promise is resolved, so the caller is notified only after draw
        // returns. This method has no reject path.
        WaterMasker.draw(reactContext, path, param);
        WritableMap map = Arguments.createMap();
        promise.resolve(map);
    }

    @Override
    public String getName() {
        return "YjpComWatermark";
    }
}
