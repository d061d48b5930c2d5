/*
 * createNativeModules returns an immutable one-element list holding a new YjpComPrintModule built
 * from the given context, so the list can't be extended.
 */
package com.reactlibrary.print;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the printing module with React Native.
 */
public class YjpComPrintPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new YjpComPrintModule(reactContext));
    }
}
