/*
 * Application class that prepares process-wide services at startup and supplies the React Native
 * host settings the base class asks for. onCreate() sets up the config centre, device id and voice
 * prompts, loads native code, then keeps the React instance manager that YWelcomeActivity later
 * mounts its root view with. getmJSBundleFile() prefers a downloaded bundle and falls back to the
 * packaged asset.
 */
package com.zenderix.ejpscancode;

import android.content.Context;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import cn.reactnative.modules.update.UpdateContext;

import com.zenderix.ejpscancode.common.widgets.MyLifecycleHandler;
import com.facebook.react.PackageList;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.mirito.deviceid2.lib.DeviceIdUtil;
import com.mirito.deviceid2.lib.bean.AppParam;
import com.reactlibrary.yjp.voice.utils.VoiceManager;
import com.rn.PdaJsReactPackage;
import com.selrara.config.AbstractConfig;
import com.selrara.config.RNConfigBaseManager;
import com.selrara.yrouter.YApplication;
import com.selrara.ystorage.YStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainApplication extends YApplication {
    private static MainApplication instance;

    public static MainApplication getContextInstance(){
        return instance;
    }


    @Override
    public void onCreate() {
        // Assigned before the superclass onCreate() runs, so anything it reads there already sees
        // true.
        isYJPDialog = true;

        super.onCreate();
        instance=this;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // An empty builder enables no detections or penalties, so this replaces the VM policy
            // with one that checks nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        //μ神-配置中心-初始化
        RNConfigBaseManager.getInstance().initialization(getApplicationContext(),BuildConfig.DEBUG, new AbstractConfig() {
            @Override
            public List<String> getAppCode() {
                // Built fresh on each call and holds two app codes.
                List<String> list=new ArrayList<>();
                list.add("PDA");
                list.add("ERPInventory");
                return  list;
            }

            @Override
            public String getElkAppType() {
                return "android-pda";
            }
        });
        // A failure here is only printed, so startup continues without the device id setup.
        try {
            DeviceIdUtil.init(getApplicationContext(), new AppParam("PDA", YStorage.getLocalVersion(this)));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        //speech toast
        VoiceManager.getInstance().initialization(getApplicationContext());


        // Native libraries must be loadable before the React instance manager is created on the
        // next line.
        SoLoader.init(this, /* native exopackage */ false);
        mReactInstanceManager = mReactNativeHost.getReactInstanceManager();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files at the earliest hook, before classes from them are needed.
        MultiDex.install(base);
    }
    @Override
    public boolean getmUseDeveloperSupport() {
        // False in this build, so developer support stays off.
        return BuildConfig.DEBUG;
    }

    @Override
    public List<ReactPackage> getmPackages() {
        @SuppressWarnings("UnnecessaryLocalVariable")
        List<ReactPackage> packages = new PackageList(this).getPackages();
        packages.add(new PdaJsReactPackage());//pda 要调用的js
        return packages;
    }

    @Override
    public String getmJSBundleFile() {
        String mJSBundleFile = bundleAssetName;
        // Example: a stored bundle url whose file was deleted leads to the per-asset path from
        // UpdateContext, then to bundleAssetName if that file is missing too; an empty or
        // whitespace url skips all checks and uses the asset.
        if (UpdateContext.getBundleUrl(this) != null && UpdateContext.getBundleUrl(this).trim().length() > 0) {
            mJSBundleFile = UpdateContext.getBundleUrl(this);
            if(!new File(mJSBundleFile).exists()){
                mJSBundleFile = UpdateContext.getBundleUrl(this, bundleAssetName);
                if(!new File(mJSBundleFile).exists()){
                    mJSBundleFile = bundleAssetName;
                }
                //版本回退，patchVersion置为0
                YStorage.saveString(this, "patchVersion", "0");
            }
        }
        return mJSBundleFile;
    }

    private static void initializeFlipper(Context context) {

    }
}
