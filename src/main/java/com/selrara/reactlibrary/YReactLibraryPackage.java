/*
 * Builds the seven native modules below afresh on each createNativeModules call, each bound to the
 * same React application context. React Native registers them under the names the modules report
 * themselves, so the list order only sets the order of construction. Adding a module means
 * constructing it here with reactContext.
 */
package com.selrara.reactlibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.selrara.ydevice.YDeviceModule;
import com.selrara.yhttp.jsAndroid.YHttpModule;
import com.selrara.ymainpage.bridge.YMainPageModule;
import com.selrara.yrouter.ARouterModule;
import com.selrara.ystorage.YStorageModule;
import com.selrara.yupdate.YUpdate;
import com.selrara.yutil.YUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The native modules of the selrara React Native library.
 */
public class YReactLibraryPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new YStorageModule(reactContext));
        modules.add(new YDeviceModule(reactContext));
        modules.add(new YHttpModule(reactContext));
        modules.add(new YUpdate(reactContext));
        modules.add(new ARouterModule(reactContext));
        modules.add(new YMainPageModule(reactContext));
        modules.add(new YUtil(reactContext));
        return modules;
    }
}
